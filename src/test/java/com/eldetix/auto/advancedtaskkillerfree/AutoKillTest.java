/*
 * Robolectric tests of the automatic kills. Each test launches the main screen, sends a screen-off
 * or charger broadcast, and checks the packages that KillRecorder collected. Switches are turned
 * on through SharedPrefUtil, which TaskKillReceiver reads. setUp marks Alpha, Beta, the home app
 * and this app as used an hour ago, so the assertions also show that home and this app are never
 * among the killed packages.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldetix.auto.advancedtaskkillerfree.util.Constants;
import com.eldetix.auto.advancedtaskkillerfree.util.SharedPrefUtil;
import com.eldetix.auto.advancedtaskkillerfree.util.TaskKillUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillRecorder.class, qualifiers = "w411dp-h891dp")
public class AutoKillTest {

    @Before
    public void setUp() {
        // The list is static and lives for the whole JVM, so it is cleared before each test.
        KillRecorder.killed.clear();
        FakeDevice.setUp();
        // One hour ago is recent enough to be listed; MainScreenTest shows that an app used a week
        // ago is left out.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000;
        FakeDevice.installApp("com.example.alpha", "Alpha", true, false);
        FakeDevice.installApp("com.example.beta", "Beta", true, false);
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta", FakeDevice.HOME,
                FakeDevice.context().getPackageName()}) {
            FakeDevice.useApp(pkg, hourAgo);
        }
    }

    private static void switchOn(String key) {
        SharedPrefUtil.getInstance(FakeDevice.context()).setValue(key, true);
    }

    private static void broadcast(String action) {
        FakeDevice.context().sendBroadcast(new Intent(action));
        // Robolectric queues broadcast delivery on the main looper, so idling it delivers the
        // intent before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffKillsTheUsedAppsButThisAndHomeWhenItsSwitchIsOn() {
        // With the switch still off, the first screen-off broadcast kills nothing.
        MainApplistActivity main = MainScreenTest.launch();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(KillRecorder.killed.isEmpty());

        switchOn(Constants.KEY_TK_SCR_OFF);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Compared as sets, because this test does not depend on kill order.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.beta")),
                new HashSet<>(KillRecorder.killed));

        // Refreshed, the list keeps only the apps used since that kill.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The clock moves a minute past the kill so that Beta's new use is stamped after it.
        // Alpha's last use is before the kill, so Alpha drops out of the refreshed list.
        FakeDevice.useApp("com.example.beta", System.currentTimeMillis());
        // onResume is called directly, and run() then finishes the list reload that it queues.
        main.onResume();
        FakeDevice.run();
        assertEquals(Collections.singletonList("Beta"), MainScreenTest.rows(main));
    }

    @Test
    public void chargerConnectedAndDisconnectedKillOnlyWithTheirSwitch() {
        MainScreenTest.launch();
        broadcast(Intent.ACTION_POWER_CONNECTED);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(KillRecorder.killed.isEmpty());

        switchOn(Constants.KEY_TK_CH_DISCONN);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // Only the disconnect switch is on, so connecting the charger still kills nothing.
        assertTrue(KillRecorder.killed.isEmpty());
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        // The two kills are Alpha and Beta.
        assertEquals(2, KillRecorder.killed.size());

        switchOn(Constants.KEY_TK_CH_CONN);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        FakeDevice.useApp("com.example.alpha", System.currentTimeMillis());
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // Entries 0 and 1 come from the disconnect kill. The next entry is Alpha, the only app
        // used after that kill.
        assertEquals("com.example.alpha", KillRecorder.killed.get(2));
    }

    @Test
    public void aPreventedAppIsKilledByNoKillWhileThePreventSwitchIsOn() {
        // Alpha is saved as prevented before the screen launches.
        TaskKillUtil.savePreventedPackages(FakeDevice.context(), Collections.singletonList("com.example.alpha"));
        switchOn(Constants.KEY_TK_SCR_OFF);
        switchOn(Constants.KEY_TK_PREVENT);
        MainApplistActivity main = MainScreenTest.launch();
        // Row 0 is Alpha. Its kill button, the kill-all button and then screen off together record
        // Beta twice and Alpha never.
        MainScreenTest.clickInRow(main, 0, R.id.btn_kill);
        main.findViewById(R.id.btnShow).performClick();
        FakeDevice.run();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Arrays.asList("com.example.beta", "com.example.beta"), KillRecorder.killed);

        // The prevented list is still stored, yet with the switch off Alpha's kill button reaches
        // it, so the list only takes effect while the switch is on.
        SharedPrefUtil.getInstance(FakeDevice.context()).setValue(Constants.KEY_TK_PREVENT, false);
        KillRecorder.killed.clear();
        MainScreenTest.clickInRow(main, 0, R.id.btn_kill);
        assertEquals(Collections.singletonList("com.example.alpha"), KillRecorder.killed);
    }
}
