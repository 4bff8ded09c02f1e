package com.eldetix.auto.advancedtaskkillerfree;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/** Keeps every package that the app asks ActivityManager to kill, in order. */
@Implements(ActivityManager.class)
public class KillRecorder extends ShadowActivityManager {
    static final List<String> killed = new ArrayList<>();

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
    }
}
