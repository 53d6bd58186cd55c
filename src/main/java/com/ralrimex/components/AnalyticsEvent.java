/*
 * Lists the analytics events the app can report, each carrying a category, an action and a label.
 * Button events share the "ui_action" category and the "button_press" action and differ only by
 * label. View and screen events leave category and action null and carry only a label, so whatever
 * reports them has to cope with null fields. The two gender toggles start with an empty label,
 * which getLabel(Settings) fills from the stored gender using the four label constants below.
 */
package com.ralrimex.components;

public enum AnalyticsEvent {
    SPIN_PRESS       ("ui_action", "button_press", "genius_spin"),
    /**
     * Its label stays empty until getLabel(Settings) runs; the male or female label is then picked
     * from the settings. TOGGLE_GENDER_TODAY below works the same way.
     */
    TOGGLE_GENDER_GENIUS ("ui_action", "button_press", ""),
    TOGGLE_GENDER_TODAY ("ui_action", "button_press", ""),
    CIRCLE_PRESSED   ("ui_action", "button_press", "today_search_dial"),
    DATE_TAPPED      ("ui_action", "button_press", "today_TapDateMenu"),
    ADD_PRESSED      ("ui_action", "button_press", "favourite_addname"),
    SHARE_PRESSED    ("ui_action", "button_press", "favourite_share"),
    BROWSE_SEARCH    ("ui_action", "button_press", "browse_search"),
    BROWSE_FILTER_GENDER ("ui_action", "button_press", "browse_filter_gender"),
    TOGGLE_SURNAME ("ui_action", "button_press", "browse_gender_surname"),
    BROWSE_COUNTRY_PICKER    ("ui_action", "button_press", "browse_filter_country"),
    BROWSE_FILTER_ORIGIN    ("ui_action", "button_press", "browse_filter_origin"),
    BROWSE_FILTER_CHART    ("ui_action", "button_press", "browse_filter_chart"),
    BROWSE_FILTER_RELIGION    ("ui_action", "button_press", "browse_filter_religion"),
    BROWSE_FILTER_BEGIN_WITH    ("ui_action", "button_press", "browse_filter_beginswith"),
    BROWSE_FILTER_LENGTH   ("ui_action", "button_press", "browse_filter_length"),
    BROWSE_FILTER_LETTERS   ("ui_action", "button_press", "browse_filter_letters"),
    BROWSE_FILTER_GLOBAL   ("ui_action", "button_press", "browse_filter_global"),
    PROFILE_SIGNUP   ("ui_action", "button_press", "profile_signup"),

    /**
     * Screen and view events: only the label is set, and category and action are null.
     */
    GENIUS_VIEW      (null,        null,           "Genius View"),
    TODAY_VIEW       (null,        null,           "Today View"),
    FAVORITE_VIEW    (null,        null,           "Favorite View"),
    BROWSE_VIEW      (null,        null,           "Browse View"),
    PROFILE_LOGIN_SIGN_UP (null, null, "Profile Login/Signup"),


    ABOUT_US_SCREEN (null, null, "About Us"),
    ADD_NAME_SCREEN (null, null, "Add Name Screen"),
    CALCULATE_DUE_SCREEN(null, null, "Calculate due date"),
    FAVORITES_SCREEN (null, null, "Favourite Screen"),
    GENIUS_SCREEN (null, null, "Genius Screen"),
    BROWSE_SCREEN (null, null, "Browse Screen"),
    LANDING_SCREEN (null, null, "Landing Screen"),
    LOGIN_SCREEN (null, null, "Login Screen"),
    MORE_ACCOUNT_SETTINGS_SCREEN (null, null, "More Account Settings Screen"),
    MORE_SCREEN (null, null, "More Screen"),
    MORE_SETTINGS_SCREEN (null, null, "More Settings Screen"),
    OTHER_APPS_SCREEN (null, null, "Other Apps"),
    PROFILE_SCREEN (null, null, "Profile Screen"),
    QUIZ_SCREEN (null, null, "Quiz Screen"),
    RATE_US_SCREEN (null, null, "Rate Us"),
    RESET_PASSWORD_SCREEN (null, null, "Reset Password Screen"),
    SEARCH_SCREEN (null, null, "Search Screen"),
    SETTINGS_DUE_DATE_SCREEN (null, null, "Settings Due Date Screen"),
    SIGNUP_SCREEN (null, null, "Signup screen"),
    TELL_A_FRIEND_SCREEN (null, null, "Tell a friend screen"),
    TODAY_SCREEN (null, null, "Today Screen"),
    TUTORIAL_1_SCREEN (null, null, "Tutorial 1 Screen"),
    TUTORIAL_2_SCREEN (null, null, "Tutorial 2 Screen"),
    TUTORIAL_3_SCREEN (null, null, "Tutorial 3 Screen"),
    TUTORIAL_4_SCREEN (null, null, "Tutorial 4 Screen");
    ;
    /**
     * Labels the two gender toggles can take; getLabel(Settings) chooses among them.
     */
    public static final String TOGGLE_MALE_GENIUS = "genius_male_selection";
    public static final String TOGGLE_FEMALE_GENIUS = "genius_female_selection";
    public static final String TOGGLE_MALE_TODAY = "today_male_selection";
    public static final String TOGGLE_FEMALE_TODAY = "today_female_selection";

    private String category;
    private String action;
    /**
     * Not final: getLabel(Settings) overwrites it. Each enum constant is a single shared instance,
     * so the new label stays in place for every later getLabel() call anywhere in the app.
     */
    private String label;

    AnalyticsEvent(String category, String action, String label){
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory(){
        return category;
    }


    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    /**
     * For the two toggle events the label is rebuilt from the stored "gender" value. For example,
     * "Male" on TOGGLE_GENDER_TODAY gives "today_male_selection", and any other value, such as
     * "Female", gives the female label. Every other event returns its fixed label unchanged. A
     * gender value must be stored, since equals is called on it.
     */
    public String getLabel(Settings mSettings) {
        String gender = mSettings.getString("gender");
        switch (this) {
            case TOGGLE_GENDER_TODAY:
                label = gender.equals("Male") ? 
                   TOGGLE_MALE_TODAY : TOGGLE_FEMALE_TODAY;
                break;
            case TOGGLE_GENDER_GENIUS:
                label = gender.equals("Male") ? 
                   TOGGLE_MALE_GENIUS : TOGGLE_FEMALE_GENIUS;
                break;
        }
        return label;
    }
}
