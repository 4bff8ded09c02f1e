/*
 * Set-up helpers that fill Robolectric's shadowed PackageManager, UsageStatsManager, AppOpsManager
 * and ActivityManager for tests. setUp must run first in each test: it installs a new paused
 * executor that later run() calls drain. installApp, useApp, setUsageAccess and setMemory can then
 * change the fake device before or between the app's steps. For example, a test can change memory
 * between a click and the work that click queued.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The device's part under Robolectric: a home app, installed apps with their use, usage access
 * and memory. AsyncTasks wait in an executor that run() empties.
 */
final class FakeDevice {
    /**
     * 86,400,000 ms.
     */
    static final long DAY = 24L * 3600 * 1000;
    static final String HOME = "com.example.home";
    /**
     * Replaced by each setUp; run() drains the executor installed most recently.
     */
    private static PausedExecutorService executor;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home app, usage access and memory: 4096 MB in all, 1536 MB free. */
    static void setUp() {
        executor = new PausedExecutorService();
        // AsyncTasks wait here instead of running, so a test can check state in between, such as
        // the progress dialog in MainScreenTest.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        installApp(HOME, "Home", false, false);
        // MAIN with HOME and DEFAULT lets the home package resolve as a home activity. It has no
        // launcher entry of its own.
        addActivity(HOME, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
        setUsageAccess(true);
        setMemory(4096, 1536);
    }

    static void installApp(String pkg, CharSequence label, boolean launcher, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).installPackage(info);
        if (launcher) {
            addActivity(pkg, Intent.CATEGORY_LAUNCHER);
        }
    }

    private static void addActivity(String pkg, String... categories) {
        // pkg + ".Main" is used as the activity name; it only has to be unique per package.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            filter.addCategory(category);
        }
        // The activity is registered first so the intent filter has a component to attach to.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static void useApp(String pkg, long lastTimeUsed) {
        UsageStatsManager usm = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        // The record covers a day before the use up to now. INTERVAL_BEST is the bucket the stats
        // are stored under.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(lastTimeUsed - DAY).setLastTimeStamp(System.currentTimeMillis())
                        .setLastTimeUsed(lastTimeUsed).build());
    }

    static void setUsageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        // Denied access is set as MODE_IGNORED for this app's own uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static void setMemory(long totalMb, long freeMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // MB to bytes; for example, 1536 MB is 1,610,612,736 bytes.
        memory.totalMem = totalMb * 1048576L;
        memory.availMem = freeMb * 1048576L;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Runs the waiting AsyncTasks, then what they posted to the main thread. */
    static void run() {
        // Order matters: the tasks run first, and idling the looper then delivers the results they
        // posted, such as onPostExecute.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
