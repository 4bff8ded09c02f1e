/*
 * Robolectric tests of the main screen: which apps are listed, the usage-access dialog, search,
 * the row buttons, kill all, cache cleaning, the rings, ring-thread shutdown and the settings menu
 * item. The static launch, rows and clickInRow helpers are also used by AutoKillTest and
 * LaunchMainScreen. setUp installs four launchable apps and one without a launcher entry, then
 * marks them and this app as used. Old is marked as used a week ago and the rest an hour ago, so
 * the expected rows are Alpha, Beta and Gamma.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.eldetix.auto.advancedtaskkillerfree.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillRecorder.class, qualifiers = "w411dp-h891dp")
public class MainScreenTest {

    @Before
    public void setUp() {
        // KillRecorder's list is static, so it is cleared before each test.
        KillRecorder.killed.clear();
        FakeDevice.setUp();
        long now = System.currentTimeMillis();
        FakeDevice.installApp("com.example.gamma", "Gamma", true, false);
        FakeDevice.installApp("com.example.alpha", "Alpha", true, false);
        FakeDevice.installApp("com.example.beta", "Beta", true, false);
        // Old has a launcher entry but its last use is seven days old; Hidden is recent but not
        // launchable. Neither is listed.
        FakeDevice.installApp("com.example.old", "Old", true, false);
        FakeDevice.installApp("com.example.hidden", "Hidden", false, false);
        for (String pkg : new String[]{"com.example.gamma", "com.example.alpha", "com.example.beta",
                "com.example.hidden", FakeDevice.context().getPackageName()}) {
            FakeDevice.useApp(pkg, now - 3600 * 1000);
        }
        FakeDevice.useApp("com.example.old", now - 7 * FakeDevice.DAY);
    }

    /** Starts the main screen from the launch intent that the launcher uses. */
    static MainApplistActivity launch() {
        Intent launch = FakeDevice.context().getPackageManager()
                .getLaunchIntentForPackage(FakeDevice.context().getPackageName());
        // Confirms that the launcher's intent resolves to MainApplistActivity before starting it.
        assertEquals(MainApplistActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        MainApplistActivity activity = Robolectric.buildActivity(MainApplistActivity.class, launch).setup().get();
        // The rows appear only after the queued load task and its main-thread result have run.
        FakeDevice.run();
        return activity;
    }

    static List<String> rows(MainApplistActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // getChildCount counts only rows laid out on screen, which here includes every row because
        // there are few apps and the screen is tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    static void clickInRow(MainApplistActivity activity, int row, int viewId) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // row is a child index, which matches the adapter position only while the list is not
        // scrolled.
        list.getChildAt(row).findViewById(viewId).performClick();
        // Runs anything the click queued, such as the kill-all task.
        FakeDevice.run();
    }

    @Test
    public void startListsRecentlyUsedLaunchableAppsByNameWithoutItself() {
        MainApplistActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Running Apps", toolbar.getTitle().toString());
        // Sorted by name, although Gamma was installed first.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(activity));
    }

    @Test
    public void withoutUsageAccessAFixedDialogOpensTheUsageAccessSettings() {
        FakeDevice.setUsageAccess(false);
        MainApplistActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, and no rows are loaded behind it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(rows(activity).isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchNarrowsTheRowsAndBackClosesItFirst() throws InterruptedException {
        MainApplistActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // With submit false, only the text changes; the adapter lowercases "BE", so only Beta
        // matches.
        search.setQuery("BE", false);
        awaitRows(activity, 1);
        assertEquals(Arrays.asList("Beta"), rows(activity));

        // Back empties the field, then closes it; the screen stays.
        activity.onBackPressed();
        // The first back press clears the query, which brings back all three rows.
        awaitRows(activity, 3);
        activity.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(activity.isFinishing());
    }

    /** The filter works on a thread of its own, then posts to the main thread. */
    private static void awaitRows(MainApplistActivity activity, int count) throws InterruptedException {
        // Waits at most 100 × 20 ms, about two seconds, and returns quietly on timeout; the next
        // assertion then reports the failure.
        for (int i = 0; i < 100 && rows(activity).size() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRowsKillControlKillsThatPackage() {
        MainApplistActivity activity = launch();
        // Row 1 is Beta.
        clickInRow(activity, 1, R.id.btn_kill);
        assertEquals(Arrays.asList("com.example.beta"), KillRecorder.killed);
    }

    @Test
    public void aRowsDetailsControlOpensThatPackagesDetails() {
        MainApplistActivity activity = launch();
        // Row 2 is Gamma.
        clickInRow(activity, 2, R.id.btn_manage);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.gamma"), details.getData());
    }

    @Test
    public void killAllKillsEveryRowBehindAProgressDialogAndToastsTheFreedMemory() {
        MainApplistActivity activity = launch();
        activity.findViewById(R.id.btnShow).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Free memory rises from 1536 to 2048 MB between the click and the queued work. The toast
        // reports the difference, 512MB.
        FakeDevice.setMemory(4096, 2048);
        FakeDevice.run();
        assertFalse(progress.isShowing());
        // Every row is killed, in row order.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.gamma"),
                KillRecorder.killed);
        assertEquals("512MB is freed", ShadowToast.getTextOfLatestToast());
        // Used memory is total minus free: 4096 − 2048 = 2048.
        assertEquals("2048MB/4096MB", ((RoundProgressBar) activity.findViewById(R.id.ram_usage_progress)).getSecondLine());

        // Memory has not changed since the last kill, so this second kill frees nothing.
        activity.findViewById(R.id.btnShow).performClick();
        FakeDevice.run();
        assertEquals("Memory is already optimized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheToastsThenOpensTheStorageSettings() {
        MainApplistActivity activity = launch();
        activity.findViewById(R.id.btn_cache_clean).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Opening system UI"));
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void ringsShowRamUseAndCpuUseWithItsClock() {
        MainApplistActivity activity = launch();
        RoundProgressBar ram = activity.findViewById(R.id.ram_usage_progress);
        // Used memory is 4096 − 1536 = 2560 MB, and 2560 / 4096 is 62.5%, shown as 62.
        assertEquals(62, ram.getProgress());
        assertEquals("2560MB/4096MB", ram.getSecondLine());
        // The host's /proc/stat gives a first reading above zero.
        RoundProgressBar cpu = activity.findViewById(R.id.cpu_usage_progress);
        // The second line starts with "@ ", followed by the clock reading if there is one.
        assertTrue(cpu.getSecondLine().startsWith("@ "));
        assertTrue(cpu.getProgress() >= 0 && cpu.getProgress() <= 100);
    }

    @Test
    public void closingTheScreenEndsItsRingUpdates() throws InterruptedException {
        // A snapshot of the threads taken before the screen starts, so the threads it starts can
        // be picked out afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainApplistActivity> controller =
                Robolectric.buildActivity(MainApplistActivity.class).setup();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        controller.pause().stop().destroy();
        int rings = 0;
        for (Thread thread : started) {
            // A thread whose class is nested in MainApplistActivity counts as a ring updater.
            // Exactly one must be found, and each must end within two seconds of destroy.
            if (thread.getClass().getName().startsWith(MainApplistActivity.class.getName() + "$")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
                rings++;
            }
        }
        assertEquals(1, rings);
    }

    @Test
    public void theSettingsItemOpensTheSettingsScreen() {
        MainApplistActivity activity = launch();
        // Clicking the menu item must start SettingsActivity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
