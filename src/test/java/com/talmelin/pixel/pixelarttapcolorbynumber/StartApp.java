/*
 * Follows the app's launch path under Robolectric. The launcher activity is built with the launch
 * intent and set up, then the test waits until it finishes. The intent it started names the next
 * screen, which is built from that same intent. That screen's category list is then read item by
 * item, and its decor view is drawn into a bitmap written to disk.
 */
package com.talmelin.pixel.pixelarttapcolorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: does the host's part under Robolectric. It launches the app through
 * the manifest's launcher intent, lets the splash hand over, prints the screen that shows and what
 * it lists, and saves a screenshot of it as target/screenshot.png.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Polls until the splash has finished, which it does only after starting the next screen.
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is resolved from the intent by reflection, so the test follows whatever screen
        // the splash chose.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the main looper's pending work, so the list is bound and laid out before its items
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getSimpleName() + " (the splash has finished)");
        RecyclerView list = activity.findViewById(R.id.rv_category);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + (i + 1) + ". " + ((TextView) item(list, i).findViewById(R.id.item_title)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // Takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory the tests run in.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
