/*
 * Makes 200 by 100 JPEG files with columns 0 to 99 in the first colour and 100 to 199 in the
 * second. Quality 95 keeps the colours close to, but not exactly, the given values.
 */
package com.ralviria.pipcollagemaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small JPEG photos for the tests: two colour halves, so blurs and mirrors show. */
public class TestPhotos {

    public static File write(File dir, String name, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        canvas.drawRect(100, 0, 200, 100, paint);
        // Creates the folder and any missing parents; a file with the same name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Uses red and blue when no colours are given.
     */
    public static File write(File dir, String name) throws IOException {
        return write(dir, name, Color.RED, Color.BLUE);
    }
}
