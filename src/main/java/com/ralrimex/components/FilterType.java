/*
 * Lists the browse filter kinds, each with a fixed title string resource and a default icon
 * drawable, plus mutable currentIcon and currentText that FilterInfo updates. Because each
 * constant is a single shared instance, this state is global. reset restores every constant's icon
 * to its default and sets its text to null.
 */
package com.ralrimex.components;

import com.ralrimex.R;

public enum FilterType {
    GENDER(R.string.gender, R.drawable.btn_gender_boy_browse), CHART(R.string.chart, R.drawable.btn_ranking_browse),
    RELIGION(R.string.religion, R.drawable.btn_religion_browse), COUNTRY(R.string.country, R.drawable.btn_country_browse),
    ORIGIN(R.string.origin_browse, R.drawable.btn_origin_browse), SURNAME(R.string.surname, R.drawable.btn_surname_browse),
    BEGINS(R.string.begins, R.drawable.btn_begins_browse), LETTERS(R.string.letters, R.drawable.btn_letters_browse), LENGTH(R.string.length, R.drawable.btn_length_browse),
    GLOBAL(R.string.global, R.drawable.btn_global_browse);

    /**
     * Until reset runs or FilterInfo assigns it, currentIcon holds the int default 0.
     */
    public int currentIcon, title;
    public int defaultIcon;
    public String currentText;

    private FilterType(int iTitle, int icon) {
        title = iTitle;
        defaultIcon = icon;
    }

    public static void reset() {
        for (FilterType filterType: FilterType.values()) {
            filterType.currentIcon = filterType.defaultIcon;
            filterType.currentText = null;
        }
    }
}
