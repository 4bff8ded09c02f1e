/*
 * Uses the same fake device and launch path as MainScreenTest. It prints the toolbar title, both
 * rings and the row names, then draws the window's decor view into a bitmap and writes it out as a
 * PNG. NATIVE graphics mode makes Robolectric render real pixels instead of an empty bitmap. The
 * screen size comes from the 411 × 891 dp qualifiers.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.eldetix.auto.advancedtaskkillerfree.widget.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as the launcher does, on a device with a home app and three used apps, prints
 * what the main screen shows and saves it as target/main-screen.png. Not a test: run it with
 * mvn test -Dtest=LaunchMainScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LaunchMainScreen {

    @Test
    public void start() throws IOException {
        // setUp must come before launch so that the executor that launch drains exists.
        FakeDevice.setUp();
        String[][] apps = {{"com.example.mail", "Mail"}, {"com.example.camera", "Camera"},
                {"com.example.notes", "Notes"}};
        for (String[] app : apps) {
            FakeDevice.installApp(app[0], app[1], true, false);
            // Each app is used an hour ago, which is recent enough to appear as a row.
            FakeDevice.useApp(app[0], System.currentTimeMillis() - 3600 * 1000);
        }
        MainApplistActivity activity = MainScreenTest.launch();

        RoundProgressBar ram = activity.findViewById(R.id.ram_usage_progress);
        RoundProgressBar cpu = activity.findViewById(R.id.cpu_usage_progress);
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("RAM ring: " + ram.getProgress() + "% " + ram.getSecondLine());
        System.out.println("CPU ring: " + cpu.getProgress() + "% " + cpu.getSecondLine());
        System.out.println("Rows: " + MainScreenTest.rows(activity));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the 411 × 891 dp
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
