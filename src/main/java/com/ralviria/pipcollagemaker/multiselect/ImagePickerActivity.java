package com.ralviria.pipcollagemaker.multiselect;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The photo picker.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /** The picked photos, as Uris that hold plain file paths, in tap order. */
    public static ArrayList<Uri> selectedImageUris = new ArrayList<>();
}
