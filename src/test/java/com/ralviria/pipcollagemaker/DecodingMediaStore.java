/*
 * Replaces MediaStore.Images.Media.getBitmap in test classes that install this shadow, so a
 * picture loads only from bytes its content resolver can actually open.
 */
package com.ralviria.pipcollagemaker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Test shadow: getBitmap reads the uri's bytes as the device does, so a missing file throws
 * (Robolectric's own hands back a blank bitmap for any uri).
 */
@Implements(MediaStore.Images.Media.class)
public class DecodingMediaStore {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // A failure to open a missing file propagates as IOException, and the stream is closed
        // once decoding ends.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
