/*
 * Tests two image helpers on plain bitmaps and views: BlurHelper.blur on a black-and-white edge,
 * and TouchImageView telling a tap from a two-finger pinch. The event helper builds multi-pointer
 * MotionEvents by hand. The main looper is idled after each gesture so that posted click callbacks
 * run before the count is read.
 */
package com.ralviria.pipcollagemaker.ImageViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {

    @Test
    public void blurSpreadsASharpEdgeAndLeavesTheSourceAlone() {
        Bitmap source = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        // The first argument is null here, and a radius of 5 is used; the result must be a new
        // bitmap of the source's size.
        Bitmap blurred = BlurHelper.blur(null, source, 5);

        assertNotSame(source, blurred);
        assertEquals(40, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // The source must stay unchanged: column 19 is still pure black after the blur.
        assertEquals(Color.BLACK, source.getPixel(19, 5));
        // Column 19 is the last black column, next to the white half that starts at 20. A radius-5
        // blur mixes the two, so its red channel should land between 80 and 175 of 255 rather than
        // at 0 or 255.
        int nearEdge = Color.red(blurred.getPixel(19, 5));
        assertTrue(nearEdge > 80 && nearEdge < 175);
        // Columns 0 and 39 are 19 pixels from the edge, far beyond the radius, so they must stay
        // pure black and pure white.
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
        // A null source gives null instead of an exception.
        assertNull(BlurHelper.blur(null, null, 25));
    }

    /**
     * Builds one pointer per x,y pair in xy, with ids 0, 1 and so on in order; an odd trailing
     * value is dropped. The trailing obtain arguments are metaState 0, buttonState 0, x and y
     * precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
     */
    private static MotionEvent event(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsThePictureWhileATapStillClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView view = new TouchImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.setContentView(view, new FrameLayout.LayoutParams(800, 800));
        // Layout is called by hand so the view has its 800 by 800 size before any touch arrives.
        view.layout(0, 0, 800, 800);
        AtomicInteger clicks = new AtomicInteger();
        view.setOnClickListener(v -> clicks.incrementAndGet());

        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 200, 200));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 200));
        // A view posts its click when ACTION_UP arrives, and idling the main looper runs that
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.get());

        float before = scaleOf(view);
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 250, 400));
        // Pointer index 1 is packed into the action's upper bits, marking the second finger going
        // down.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 400, 550, 400));
        for (int step = 1; step <= 5; step++) {
            // Each step widens the gap between the fingers by 80 pixels, from 300 to 700 after
            // five steps, about 2.3 times the starting span.
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 250 - 40 * step, 400, 550 + 40 * step, 400));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 400, 750, 400));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 50, 400));
        shadowOf(Looper.getMainLooper()).idle();

        // The scale must have grown by more than half, and the pinch must not count as a second
        // click.
        assertTrue(scaleOf(view) > before * 1.5f);
        assertEquals(1, clicks.get());
    }

    private static float scaleOf(TouchImageView view) {
        // getValues fills the 3 by 3 matrix in row order, and MSCALE_X picks the horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
