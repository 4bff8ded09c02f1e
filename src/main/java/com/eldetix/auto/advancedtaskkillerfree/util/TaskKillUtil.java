/*
 * Static helpers for a task-killer app: reading its own version, finding the default launcher,
 * checking usage access, measuring per-package storage on API 26+, listing recently used apps,
 * flattening app icons to a fixed size, and storing a comma-separated list of protected packages.
 * getUsedApplications combines a time window with the last-kill timestamp kept in preferences
 * under Constants.KEY_TASK_KILL_TIME. savePreventedPackages writes the "selected_apps" file in the
 * cache directory, and getSavedPreventedApps reads that same file back. Apart from the public
 * USAGE_STATS_TIME field, nothing is kept in memory between calls.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TaskKillUtil {
    /**
     * 1000 * 3600 * 24 * 4 = 345,600,000 ms, computed in int arithmetic, which still fits before
     * widening to long. The field is public and non-final, so any caller can change the window
     * that is passed to getUsedApplications.
     */
    public static long USAGE_STATS_TIME = 1000 * 3600 * 24 * 4; // 4 days;

    public static void commitOrApplyPrefs(SharedPreferences.Editor editor) {
        // use "apply" when available (fast)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            // otherwise use "commit"  (which is slow)
            editor.commit();
        }
    }


    /**
     * Returns "(unknown)" when the lookup of this app's own package fails. It can return null when
     * the manifest sets no versionName.
     */
    public static String getAppVersion(Context context) {
        String versionName = "(unknown)";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }

        return versionName;
    }

    /**
     * Returns 0 when the lookup of this app's own package fails, so 0 also means "unknown".
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            versionCode = pInfo.versionCode;
        }

        return versionCode;
    }

    /**
     * With MATCH_DEFAULT_ONLY and no default launcher chosen, resolution can return the system
     * chooser's activity, so the package may belong to the platform rather than to a launcher.
     */
    public static String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean hasUsageStatsPermission(Context context) {
        // Stays false below Lollipop, because AppOpsManager and this op are not available there.
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            // MODE_DEFAULT means the op defers to the manifest permission grant, so the runtime
            // permission check decides. Any other mode counts as granted only if it is
            // MODE_ALLOWED.
            if(mode == AppOpsManager.MODE_DEFAULT) {
                hasPermission = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            }
        }

        return hasPermission;
    }


    /**
     * Reads the cache bytes of the package for the current user on the default internal volume. A
     * missing package or an I/O error yields 0, which looks the same as an empty cache. Querying
     * another package needs the usage access that hasUsageStatsPermission reports.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static long getCacheSize(Context context, String appPackageName) {
        long cacheSize = 0;
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageStats storageStats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, appPackageName, android.os.Process.myUserHandle());
            cacheSize= storageStats.getCacheBytes();
        } catch (PackageManager.NameNotFoundException | IOException ex) {
        }
        return cacheSize;
    }

    /**
     * Adds code, cache and data bytes from the same StorageStats query. It returns 0 on the same
     * failures as getCacheSize.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static long getAppSize(Context context, String appPackageName){
        long totalSize = 0;
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageStats storageStats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, appPackageName, android.os.Process.myUserHandle());
            long appSize = storageStats.getAppBytes();
            long cacheSize = storageStats.getCacheBytes();
            long dataSize = storageStats.getDataBytes();
            totalSize = appSize + cacheSize + dataSize;
        } catch (PackageManager.NameNotFoundException | IOException ex) {
        }
        return totalSize;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static List<UsageStats> getUsedApplications(Context context, long reduceTime) {
        UsageStatsManager usm = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Window is [now - reduceTime, now]; with USAGE_STATS_TIME it spans the last four days.
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - reduceTime;
        // Without usage access this query returns an empty list. With INTERVAL_BEST the system may
        // return several buckets for one package.
        List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, timeDiff, currentTime);
        // A stored value of 0 means no kill has been recorded, so the second filter then removes
        // nothing.
        long lastKilledTime = PreferenceUtil.retrieveFromPreferenceLn(context, Constants.KEY_TASK_KILL_TIME, 0L);

        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during iteration. For example, with now = T and a last kill at T
        // - 1h, an entry last used at T - 2h lies inside the window but is dropped. An entry last
        // used at T - 5 min is kept.
        for(Iterator<UsageStats> iterator = usageStatsList.iterator(); iterator.hasNext();){
            UsageStats stats = iterator.next();
            if(stats.getLastTimeUsed() < timeDiff) {
                iterator.remove();
            } else {
                if(stats.getLastTimeUsed() < lastKilledTime) {
                    iterator.remove();
                }
            }
        }

        return usageStatsList;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Drawable getResizedAppIcon(Context context, Drawable d, float scaleImage) {
        try {
            if (d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaleImage, (int) scaleImage, true);
                d = new BitmapDrawable(context.getResources(), bitmap);
            } else if (d instanceof AdaptiveIconDrawable) {
                Drawable backgroundDr = ((AdaptiveIconDrawable) d).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) d).getForeground();

                Drawable[] drr=new Drawable[2];
                drr[0] = backgroundDr;
                drr[1] = foregroundDr;

                // The full background and foreground layers are drawn with no launcher mask,
                // giving a square image that includes the normally hidden edges.
                LayerDrawable layerDrawable = new LayerDrawable(drr);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                // If the intrinsic size is 0 or -1, createBitmap throws. The catch below then
                // returns the original drawable, because d is reassigned only after every step
                // succeeds.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaleImage, (int) scaleImage, true);
                d = new BitmapDrawable(context.getResources(), bitmap);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return d;
    }

    public static String[] getSavedPreventedApps(Context context) {
        File tempFile = new File(context.getCacheDir(), "selected_apps");
        // String.split drops trailing empty strings, so the "a,b," written by
        // savePreventedPackages reads back as ["a","b"]. An empty file gives [""], one empty
        // entry.
        return FileUtils.readFromFile(context, tempFile).split(",");
    }

    public static void savePreventedPackages(Context context, List<String> pkgList) {
        File tempFile = new File(context.getCacheDir(), "selected_apps");
        // The old file is removed first so that no earlier list remains before the new contents
        // are written.
        tempFile.delete();
        StringBuilder strBuilder = new StringBuilder();
        // Each name is followed by a comma, including the last one. An empty list therefore writes
        // an empty string.
        for (String pkg : pkgList) {
            Log.d("TaskKill", "Saving package = " + pkg);
            strBuilder.append(pkg);
            strBuilder.append(",");
        }
        FileUtils.writeToFile(strBuilder.toString(), context, tempFile);
    }
}
