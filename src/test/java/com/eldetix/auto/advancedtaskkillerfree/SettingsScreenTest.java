/*
 * Robolectric tests of the settings screen, which is opened from the main screen's settings menu
 * item by building the activity from the intent that click starts. One test turns on each of the
 * four switches and checks they are still on in a freshly opened screen. The other turns on the
 * prevent switch, ticks app rows, saves, and checks the same rows come back ticked. Before each
 * test, setUp installs three apps, and the helpers read the visible rows of the list by their
 * displayed names.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsScreenTest {
    /**
     * Every switch starts unchecked, and the first test clicks each one once.
     */
    private static final int[] SWITCHES = {R.id.sw_tk_scr_off, R.id.sw_tk_ch_connected,
            R.id.sw_tk_ch_disconnected, R.id.sw_tk_prevent};

    @Before
    public void setUp() {
        FakeDevice.setUp();
        FakeDevice.installApp("com.example.alpha", "Alpha", true, false);
        FakeDevice.installApp("com.example.phone", "Phone", true, true);
        // The name is styled text, but rows and rowOf compare getText().toString(), so the row is
        // found by the plain key "Styled".
        FakeDevice.installApp("com.example.styled", Html.fromHtml("<b>Styled</b>"), true, false);
    }

    /** Opens the settings screen from the main screen's settings item. */
    private static ActivityController<SettingsActivity> open() {
        // The main screen is launched anew on each call, so open can be called more than once in a
        // test.
        MainApplistActivity main = MainScreenTest.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Called after setup so the checks that follow see the screen's state once the device work
        // has run.
        FakeDevice.run();
        return controller;
    }

    /** Each row's name, with its second line and check state. */
    private static Map<String, String> rows(SettingsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Map<String, String> rows = new HashMap<>();
        // Only children the list has laid out are read, not every item the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The value joins the second line and the check state with a space, for example
            // "System app true"; rows with the same name overwrite each other.
            rows.put(((TextView) row.findViewById(R.id.app_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.app_info)).getText() + " "
                            + ((CheckBox) row.findViewById(R.id.app_selection)).isChecked());
        }
        return rows;
    }

    private static View rowOf(SettingsActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Throwing fails the test here instead of handing null to a later performClick.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void eachSwitchIsKeptWhenTheScreenReopens() {
        ActivityController<SettingsActivity> first = open();
        for (int id : SWITCHES) {
            SwitchCompat sw = first.get().findViewById(id);
            assertFalse(sw.isChecked());
            sw.performClick();
        }
        // The first screen is fully torn down, so the second open builds new views and reads the
        // switch states back.
        first.pause().stop().destroy();

        SettingsActivity again = open().get();
        for (int id : SWITCHES) {
            assertTrue(((SwitchCompat) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void preventedAppsAreCheckedSavedAndCheckedAgainOnReopening() {
        SettingsActivity activity = open().get();
        // With the prevent switch off, both the app list and the save button are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());

        ((SwitchCompat) activity.findViewById(R.id.sw_tk_prevent)).performClick();
        FakeDevice.run();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
        assertEquals("Non system app false", rows(activity).get("Alpha"));
        assertEquals("System app false", rows(activity).get("Phone"));
        assertEquals("Non system app false", rows(activity).get("Styled"));
        // Clicking the whole row, not its checkbox, is what later shows Alpha and Phone as ticked.
        rowOf(activity, "Alpha").performClick();
        rowOf(activity, "Phone").performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Settings saved!", ShadowToast.getTextOfLatestToast());
        // Saving shows the toast and also closes the screen.
        assertTrue(activity.isFinishing());

        // Opened with the prevent switch saved on, the list shows at once.
        SettingsActivity again = open().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.recycler_view).getVisibility());
        assertEquals("Non system app true", rows(again).get("Alpha"));
        assertEquals("System app true", rows(again).get("Phone"));
    }
}
