/*
 * Gives tests one number per typeface: the measured width of a fixed sample at text size 40 that
 * mixes wide and narrow letters.
 */
package com.ralviria.pipcollagemaker;

import android.graphics.Paint;
import android.graphics.Typeface;

/** Tells typefaces apart by the width they give a sample text. */
public class Fonts {

    public static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Wiiiii MMM lll");
    }
}
