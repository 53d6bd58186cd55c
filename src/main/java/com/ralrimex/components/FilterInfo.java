/*
 * Pairs one filter type with the filter object chosen for it, and copies that filter's selection
 * into the FilterType constant so the type's current text or icon tracks it. Enum constants are
 * single shared instances, so every FilterInfo holding the same type writes to the same state.
 * setFilterType must run before setFilter, because setFilter writes into filterType. disable
 * clears the filter and restores the type's defaults, except for the gender type, which is never
 * cleared. The static helpers build a fresh filter for a type and collect the filters that are set
 * across a list of infos.
 */
package com.ralrimex.components;

import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.components.name_filters.BeginsFilter;
import com.ralrimex.components.name_filters.ChartFilter;
import com.ralrimex.components.name_filters.CountryFilter;
import com.ralrimex.components.name_filters.GenderFilter;
import com.ralrimex.components.name_filters.GlobalFilter;
import com.ralrimex.components.name_filters.LengthFilter;
import com.ralrimex.components.name_filters.LettersFilter;
import com.ralrimex.components.name_filters.OriginFilter;
import com.ralrimex.components.name_filters.ReligionFilter;
import com.ralrimex.components.name_filters.SurnameFakeFilter;

import java.util.ArrayList;

public class FilterInfo {

    public BaseNameFilter filter;
    public FilterType filterType;
    /**
     * Starts at Integer.MAX_VALUE, and disable puts it back to that value; nothing in this class
     * reads it.
     */
    public int order = Integer.MAX_VALUE;

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setFilter(BaseNameFilter filter) {
        this.filter = filter;
        // Text filters copy their selected value into currentText, and the others copy their
        // selected resource id into currentIcon; the other field keeps its old value. A null
        // filter throws here.
        if (filter.isText()) {
            filterType.currentText = filter.getSelectedValue();
        }  else {
            filterType.currentIcon = filter.getSelectedResource();
        }
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public boolean isEnabled() {
        return filter != null && filter.isEnabled();
    }

    public void disable() {
        // The gender filter is never cleared this way, and neither is an info with no type.
        if (filterType == null || filterType.equals(FilterType.GENDER))
            return;
        if (this.filter != null)
            this.filter.reset();
        this.filter = null;
        this.filterType.currentIcon = filterType.defaultIcon;
        // Cleared to an empty string, whereas FilterType.reset sets currentText to null.
        this.filterType.currentText = "";
        order = Integer.MAX_VALUE;
    }

    public static BaseNameFilter newFilterByType(FilterType filterType) {
        BaseNameFilter baseNameFilter;
        switch (filterType) {
            case GENDER:
                baseNameFilter = new GenderFilter();
                break;
            case BEGINS:
                baseNameFilter = new BeginsFilter();
                break;
            case GLOBAL:
                baseNameFilter = new GlobalFilter();
                break;
            case LENGTH:
                baseNameFilter = new LengthFilter();
                break;
            case LETTERS:
                baseNameFilter = new LettersFilter();
                break;
            case CHART:
                baseNameFilter = new ChartFilter();
                break;
            case RELIGION:
                baseNameFilter = new ReligionFilter();
                break;
            case COUNTRY:
                baseNameFilter = new CountryFilter();
                break;
            case ORIGIN:
                baseNameFilter = new OriginFilter();
                break;
            case SURNAME:
                baseNameFilter = new SurnameFakeFilter();
                break;
            // All ten constants have a case, so no constant reaches this branch; a null filterType
            // throws a NullPointerException at the switch instead.
            default:
                baseNameFilter = null;
        }

        return baseNameFilter;
    }

    /**
     * Keeps an info only when its filter is non-null, not when isEnabled is true, so a filter that
     * is set but disabled is still returned. List order is kept: for infos A (filter set), B
     * (null), C (filter set) the result is [A.filter, C.filter].
     */
    public static BaseNameFilter[] enabledFilters(ArrayList<FilterInfo> filterInfos) {
        ArrayList<FilterInfo> enabledFilters = new ArrayList<>();

        for (FilterInfo filterInfo: filterInfos) {
            if (filterInfo.filter != null)
                enabledFilters.add(filterInfo);
        }

        BaseNameFilter []ret = new BaseNameFilter[enabledFilters.size()];
        for (int i = 0; i < enabledFilters.size(); ++i) {
            FilterInfo filterInfo = enabledFilters.get(i);
            ret[i] = filterInfo.filter;
        }
        return ret;
    }
}
