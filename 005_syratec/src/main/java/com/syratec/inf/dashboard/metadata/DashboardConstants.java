/*
 * String keys shared by dashboard code: the id filter values for all and for total, and the keys
 * that name a widget, its filter, and the filter's fields and ids.
 */
package com.syratec.inf.dashboard.metadata;

public interface DashboardConstants {

    public static final String ID_FILTER_ALL = "all";
    public static final String ID_FILTER_TOTAL = "total";

    public static final String WIDGET_ID = "widget_id";
    public static final String WIDGET_FILTER = "filter";
    public static final String WIDGET_FILTER_FIELDS = "fields";
    public static final String WIDGET_FILTER_IDS = "ids";
}
