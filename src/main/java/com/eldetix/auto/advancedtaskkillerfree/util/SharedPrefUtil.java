package com.eldetix.auto.advancedtaskkillerfree.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings screen's switches, kept in a preferences file of their own. PreferenceUtil uses
 * the default file, where "KEY_TASK_KILL_TIME" is a long, not this boolean.
 */
public class SharedPrefUtil {
    private static final String PREF_FILE = "task_kill_settings";
    private final SharedPreferences preferences;

    private SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPrefUtil getInstance(Context context) {
        return new SharedPrefUtil(context);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        TaskKillUtil.commitOrApplyPrefs(preferences.edit().putBoolean(key, value));
    }
}
