/*
 * Keeps the local state of the last drag any view starts in a static field, which a test reads to
 * build its own drop event.
 */
package com.ralviria.pipcollagemaker;

import android.content.ClipData;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Test shadow: Robolectric's window has no surface to drag on, so a started drag is only recorded;
 * the test drops its local state on a view itself.
 */
@Implements(View.class)
public class DragRecorder extends ShadowView {

    /**
     * Static and only ever overwritten here, so it keeps the last drag's state until the next drag
     * replaces it.
     */
    public static Object localState;

    @Implementation
    protected boolean startDragAndDrop(ClipData data, View.DragShadowBuilder builder, Object state, int flags) {
        localState = state;
        return true;
    }
}
