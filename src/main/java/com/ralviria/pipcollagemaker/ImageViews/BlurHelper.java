/*
 * Blurs a bitmap with two one-dimensional box-blur passes that share one routine. The pixels are
 * read into a row-major array, the first pass blurs each row into a scratch array, and the second
 * blurs each column of that scratch array back into the first array, which then fills a new
 * ARGB_8888 bitmap. The line direction is set only by the step arguments, so the same code walks
 * both rows and columns.
 */
package com.ralviria.pipcollagemaker.ImageViews;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur across the rows, then down the columns, each pixel
 * taking the mean of the 2 * radius + 1 pixels around it (edges repeat their last pixel).
 */
public class BlurHelper {

    /**
     * Returns a new blurred bitmap of the same size; the source is left as it is. Null gives null.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Radius 0 or below is raised to 1, so even the bar's lowest position blurs over three
        // pixels.
        int r = Math.max(1, radius);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // Rows: a line is width long, the next pixel is 1 ahead, and the next row is width ahead.
        boxBlur(pixels, pass, width, height, 1, width, r);
        // Columns: a line is height long, the next pixel is width ahead, and the next column is 1
        // ahead. The result is written back into pixels.
        boxBlur(pass, pixels, height, width, width, 1, r);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs every line of length {@code length}; {@code step} moves along a line and
     * {@code lineStep} from one line to the next.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int r) {
        // Window size: r = 2 averages 5 pixels.
        int span = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the window for position 0. Out-of-range indices are clamped, so for r = 2 the
            // indices -2..2 read pixels 0, 0, 0, 1, 2, which repeats the edge pixel.
            for (int k = -r; k <= r; k++) {
                int p = in[start + clamp(k, length) * step];
                // The unsigned shift keeps alpha in 0–255 instead of letting the sign bit make it
                // negative.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each mean down. The window sum is written before it
                // slides on to the next position.
                out[start + i * step] = (a / span) << 24 | (red / span) << 16 | (green / span) << 8 | blue / span;
                // The window slides by one: the pixel at i - r leaves and the one at i + r + 1
                // enters, both clamped. This keeps each line at O(length) whatever the radius.
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
