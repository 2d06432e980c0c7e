/*
 * Polls a condition while advancing both real time and the main looper's clock. Background threads
 * need real time to work, and the results they post need the looper to run. bitmapOf and
 * showsColour read what an ImageView shows, for use as such conditions.
 */
package com.ralviria.pipcollagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for Picasso and Blurry, whose work runs on their own threads. */
public class Waits {

    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline of 10 seconds. The condition is checked before each sleep, so a
        // condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short real sleep lets the other threads progress, and then 50 ms of looper
                // time runs whatever they posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Gives null both for no drawable and for a drawable that is not a bitmap, so callers
        // treat both as nothing shown yet.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** True when the view shows a picture whose left part has about this colour. */
    public static boolean showsColour(ImageView view, int colour) {
        Bitmap bitmap = bitmapOf(view);
        if (bitmap == null || bitmap.getWidth() < 10) {
            return false;
        }
        // Samples at x = width / 8, for example 25 of 200, well inside the left half. Each channel
        // may differ by up to 39 to allow for JPEG and scaling.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 8, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    /** How many pixels of the middle row lie between the dark and the bright side of an edge. */
    public static int blendedPixels(Bitmap bitmap, int channel) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // channel is the bit shift of the colour channel: 16 for red, 8 for green, 0 for blue.
            // Values from 41 to 214 count as blended.
            int value = (bitmap.getPixel(x, bitmap.getHeight() / 2) >> channel) & 0xff;
            if (value > 40 && value < 215) {
                count++;
            }
        }
        return count;
    }
}
