/*
 * Thin wrappers over the default SharedPreferences. Writes go through
 * TaskKillUtil.commitOrApplyPrefs, and only longs can be read back. Each call looks up the
 * preferences again; nothing is held between calls.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the default shared preferences: the last kill time and the shell-command flag.
 */
public class PreferenceUtil {

    public static void saveIntoPreference(Context context, String key, boolean value) {
        TaskKillUtil.commitOrApplyPrefs(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value));
    }

    public static void saveIntoPreference(Context context, String key, long value) {
        TaskKillUtil.commitOrApplyPrefs(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, value));
    }

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a value of another type.
     */
    public static long retrieveFromPreferenceLn(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }
}
