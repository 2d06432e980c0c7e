/*
 * Lets the user zoom and pan an ImageView's picture by changing its image matrix. A
 * ScaleGestureDetector sees every event and handles two-finger zoom, while onTouchEvent handles
 * one-finger drags once they pass the touch slop. The first zoom or drag of a touch switches the
 * view to the MATRIX scale type, starting from the matrix it was already drawing with, and sends
 * the base ImageView a cancel so it fires no click for that touch. A new drawable resets the zoom
 * and the original scale type.
 */
package com.ralviria.pipcollagemaker.ImageViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers and moved with one, through its image
 * matrix. A touch that neither zooms nor moves past the touch slop stays an ordinary touch, so taps
 * reach the click listener and long presses the long-click listener.
 */
public class TouchImageView extends ImageView {

    /**
     * Limits on the total zoom since the last setImageDrawable, where 1 is the picture as first
     * fitted.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private ScaleType baseScaleType;
    private int touchSlop;
    /**
     * The total zoom so far. It is kept in step with the scale factors put on matrix, so the
     * limits can be enforced.
     */
    private float zoom = 1f;
    private float lastX, lastY, downX, downY;
    /**
     * True once the current touch has zoomed or moved. It is cleared on each ACTION_DOWN.
     */
    private boolean gesture;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Read after super() has run. When an XML source makes the super constructor call
        // setImageDrawable, this field is still null at that point, which is why setImageDrawable
        // checks it.
        baseScaleType = getScaleType();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays within the limits. At zoom 4, a pinch factor
                // of 1.5 is cut to 5 / 4 = 1.25, which brings the zoom to exactly 5.
                float factor = Math.max(MIN_ZOOM / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                startGesture();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** A new picture starts unzoomed, in the view's own scale type. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseScaleType != null) {
            zoom = 1f;
            // The matrix field is not cleared here. It is copied again from getImageMatrix on the
            // next gesture, because the scale type is no longer MATRIX.
            setScaleType(baseScaleType);
        }
    }

    private void startGesture() {
        // The view's current drawn matrix is copied before switching to MATRIX, so the picture
        // does not jump on the first zoom or move.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        if (!gesture) {
            gesture = true;
            // Ends the plain touch, so no click or long click follows a zoom or a move.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = false;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Assumes two fingers: if pointer 0 lifts, pointer 1 remains. Taking its position
                // as the last point stops the next one-finger move from jumping.
                int remaining = index == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with a single finger and no pinch in progress, so a pinch does not
                // also pan the picture.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float x = event.getX(), y = event.getY();
                    // Once a gesture has started, every move pans. Before that, a drag must first
                    // move more than the slop away from where the touch went down.
                    if (gesture || Math.hypot(x - downX, y - downY) > touchSlop) {
                        startGesture();
                        matrix.postTranslate(x - lastX, y - lastY);
                        setImageMatrix(matrix);
                    }
                    // Updated even below the slop, so the first pan step is measured from the
                    // previous event, not from the touch-down point.
                    lastX = x;
                    lastY = y;
                }
                break;
        }
        if (!gesture) {
            // Only plain touches reach ImageView's own handling, which is where clicks and long
            // clicks are detected.
            super.onTouchEvent(event);
        }
        // Always consumes the event so the view keeps getting the rest of the touch stream.
        return true;
    }
}
