package com.ralviria.pipcollagemaker.Activities;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

/**
 * The collage screen. Its static fields are shared with the layouts and the photo editor.
 */
public class CollageEditingActivity extends AppCompatActivity {

    /** The background is the first picked photo. */
    public static boolean useFirstImageBackground = true;
    /** The background photo chosen from the gallery. */
    public static Uri backgroundUri;
    /** The background pattern's drawable id, 0 for none. */
    public static int backgroundResId;
    /** The photo being edited, then the edited file. */
    public static Uri editingImageUri;
    /** The slot being edited ("img1", "img2", ...). */
    public static String editingImageKey = "";
    /** An edited photo is waiting for its slot. */
    public static boolean isImageEdited;
}
