/*
 * Mutable record for one app row: its name, package, pid, running and selected flags, icon and the
 * platform ApplicationInfo it came from.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public int id;
    public String appName;
    public String packageName;
    public String isSystem;
    public int pid;
    public boolean isRunning;
    public Drawable icon;
    public ApplicationInfo appInfo;
    public boolean isSelected=false;

    /**
     * Two entries are equal when their ApplicationInfo package names match, whatever the other
     * fields hold. appInfo must be non-null on both objects, or a NullPointerException is thrown.
     */
    public boolean equals(Object o) {
        if (o instanceof AppInfo) {
            AppInfo that = (AppInfo) o;
            return appInfo.packageName.equals(that.appInfo.packageName);
        }
        return false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
    public String getName() {
        return appName;
    }


    public Drawable getImage() {
        return icon;
    }
}
