/*
 * Starts the app the way a user would and writes a picture of the first screen; it asserts
 * nothing. The launcher activity is found from the package manager's launch intent and loaded by
 * class name, so it follows whichever activity the manifest marks as the launcher.
 */
package com.ralviria.pipcollagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import media.FolderMediaStore;

/**
 * The start example (README): Robolectric as the host starts the app's launcher activity, with the
 * stand-in media store over a folder of photos (-Dphotos=FOLDER, else a few photos written here),
 * and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String given = System.getProperty("photos");
        File photos = given != null ? new File(given) : new File("target/start-photos");
        // Sample photos are written only when no folder was given, each with a different left
        // colour on a dark grey right half.
        if (given == null) {
            int[] colours = {Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN};
            for (int i = 0; i < colours.length; i++) {
                TestPhotos.write(photos, "photo" + i + ".jpg", colours[i], Color.DKGRAY);
            }
        }
        FolderMediaStore.folder = photos.getAbsoluteFile();
        // Registers the provider under the authority "media", the one MediaStore uris use, so the
        // app's media queries reach the folder.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Thirty rounds of a 10 ms real sleep plus 50 ms of looper time, the same pattern
        // Waits.until uses. This gives loads on other threads time to finish and post their
        // results, but nothing checks that they did.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the picture size, and draw renders the whole window
        // hierarchy into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }
}
