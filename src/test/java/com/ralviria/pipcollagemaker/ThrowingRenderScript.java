/*
 * Makes every RenderScript creation throw RSRuntimeException in test classes that list this
 * shadow.
 */
package com.ralviria.pipcollagemaker;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: RenderScript cannot start, so Blurry takes its own Java blur and hands back real
 * blurred pixels (Robolectric's RenderScript does nothing).
 */
@Implements(RenderScript.class)
public class ThrowingRenderScript {

    /**
     * The public create methods lead to internalCreate, so throwing here stops all of them.
     */
    @Implementation
    protected static RenderScript internalCreate(Context context, int sdkVersion, RenderScript.ContextType type, int flags) {
        throw new RSRuntimeException("no RenderScript under Robolectric");
    }
}
