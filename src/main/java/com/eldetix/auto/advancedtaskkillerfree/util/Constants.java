/*
 * Shared keys for stored settings, plus the sort codes used by AppCache and SortByAppName.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

public class Constants {
    public static final String APP_PACKAGE_NAME = "APP_PACKAGE_NAME";
    /**
     * Holds the same text as KEY_TASK_KILL_TIME, so both names address one stored value.
     */
    public static final String KEY_TK_SCR_OFF =  "KEY_TASK_KILL_TIME";
    public static final String KEY_TK_PREVENT = "KEY_TK_PREVENT";
    public static final String KEY_TK_CH_CONN = "KEY_TK_CH_CONN";
    public static final String KEY_TK_CH_DISCONN = "KEY_TK_CH_DISCONN";
    public static final int SORT_BY_NAME = 0;
    public static final String KEY_SHELL_COMMAND = "KEY_SHELL_COMMAND";
    public static final String KEY_TASK_KILL_TIME = "KEY_TASK_KILL_TIME";
    /**
     * Used as a multiplier on comparator results. The sign sets the order, and the size only
     * scales the returned numbers.
     */
    public static final int SORT_ORDER_DESC = -100;
    public static final int SORT_ORDER_ASC = 100;
}
