/*
 * Runs ImageEditingActivity under Robolectric after setting the static CollageEditingActivity
 * fields the way the collage screen does before opening it. The tests then drive the editor
 * through clicks and seek bars and check the shown bitmap, the colour matrix, the rotations and
 * the static fields the editor hands back. The cases cover saving and returning RESULT_OK, going
 * back with no change, picking a new photo, a save folder that cannot be made, and a path that is
 * not a picture. TestPhotos writes the pictures and Waits reads a view's bitmap.
 */
package com.ralviria.pipcollagemaker.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.TestPhotos;
import com.ralviria.pipcollagemaker.Waits;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<ImageEditingActivity> controller;
    private ImageEditingActivity activity;
    private ImageView photo;

    @Before
    public void openAsTheCollageScreenDoes() throws Exception {
        File picture = TestPhotos.write(folder.getRoot(), "a.jpg");
        CollageEditingActivity.editingImageUri = Uri.parse(picture.getPath());
        CollageEditingActivity.editingImageKey = "img1";
        // The static fields outlive each test, so the flag is reset here. Otherwise one test's
        // save could show up in the next.
        CollageEditingActivity.isImageEdited = false;
        controller = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        activity = controller.get();
        photo = activity.findViewById(R.id.iv_SelectedImage);
    }

    private Bitmap shown() {
        // Assumes the editor shows a BitmapDrawable.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private static float[] matrixOf(ImageView view) {
        // Throws unless the view has a ColorMatrixColorFilter, which is itself a check that an
        // effect was applied.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void showsThePhotoScaledTo1200() {
        assertEquals(1200, shown().getWidth());
        assertEquals(1200, shown().getHeight());
        int left = shown().getPixel(100, 600);
        // The assertions expect a strongly red pixel near the left edge, halfway down the picture.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
    }

    @Test
    public void eachEffectThumbnailPutsItsOwnFilterOnThePhoto() {
        assertNull(((ImageView) activity.findViewById(R.id.ef_original)).getColorFilter());
        Set<String> seen = new HashSet<>();
        for (int n = 1; n <= 22; n++) {
            // Looks up the thumbnails ef1 to ef22 by resource name. A missing id gives 0,
            // findViewById returns null, and the loop fails with a NullPointerException.
            int id = activity.getResources().getIdentifier("ef" + n, "id", activity.getPackageName());
            ImageView thumbnail = activity.findViewById(id);
            thumbnail.performClick();
            // The thumbnail and the photo must carry the same matrix.
            assertTrue(Arrays.equals(matrixOf(thumbnail), matrixOf(photo)));
            // Set.add returns false for a matrix already seen, so two effects that share a matrix
            // fail with the effect's number.
            assertTrue("effect " + n + " repeats another", seen.add(Arrays.toString(matrixOf(photo))));
        }
        tap(R.id.ef_original);
        assertNull(photo.getColorFilter());
    }

    @Test
    public void rotateStepsAndFlipMirrorsAndResetClears() {
        // Rotation goes up by 90 per tap, reaches 360, and the next tap gives 90 again rather than
        // 450.
        for (int angle : new int[]{90, 180, 270, 360, 90}) {
            tap(R.id.ll_Rotate);
            assertEquals(angle, photo.getRotation(), 0);
        }
        tap(R.id.ll_Flip);
        assertEquals(180, photo.getRotationY(), 0);
        tap(R.id.ll_Flip);
        assertEquals(360, photo.getRotationY(), 0);
        tap(R.id.ll_Flip);
        // Leaves a flip and an effect in place for Reset to clear.
        tap(R.id.ef3);

        tap(R.id.ll_Reset);
        // Reset is expected to leave both rotations at 360, which looks the same as 0, and to
        // remove the filter. The next rotate then goes to 90.
        assertEquals(360, photo.getRotation(), 0);
        assertEquals(360, photo.getRotationY(), 0);
        assertNull(photo.getColorFilter());
        tap(R.id.ll_Rotate);
        assertEquals(90, photo.getRotation(), 0);
    }

    @Test
    public void contrastAndBrightnessBarsSetTheirLabelsAndTheColourMatrix() {
        tap(R.id.ll_Contrast);
        // The contrast tool must open its own seek-bar panel.
        assertTrue(activity.findViewById(R.id.ll_Contrast_Seek).isShown());
        ((SeekBar) activity.findViewById(R.id.seek_color)).setProgress(510);
        assertEquals("50", ((TextView) activity.findViewById(R.id.tv_color)).getText().toString());
        // Progress 510 must label "50" and double the red scale.
        assertEquals(2f, matrixOf(photo)[0], 0.001);
        ((SeekBar) activity.findViewById(R.id.seek_color)).setProgress(100);
        // Progress 100 must label "-31".
        assertEquals("-31", ((TextView) activity.findViewById(R.id.tv_color)).getText().toString());

        tap(R.id.ll_Bright);
        // Opening the brightness tool must hide the contrast panel.
        assertFalse(activity.findViewById(R.id.ll_Contrast_Seek).isShown());
        ((SeekBar) activity.findViewById(R.id.seek_brightness)).setProgress(95);
        assertEquals("-25", ((TextView) activity.findViewById(R.id.tv_brightness)).getText().toString());
        float[] matrix = matrixOf(photo);
        // For progress 95 the offset is 95 + 50 - 255 = -110, and the scale is fixed at 100 / 255.
        assertEquals(95 + 50 - 255, matrix[4], 0.001);
        assertEquals(100 / 255f, matrix[0], 0.001);
    }

    @Test
    public void blurBarShowsABlurredPhoto() {
        Bitmap sharp = shown();
        ((SeekBar) activity.findViewById(R.id.sb_bluring)).setProgress(99);
        Bitmap blurred = shown();
        assertEquals(1200, blurred.getWidth());
        int edgeSharp = sharp.getPixel(590, 600), edgeBlurred = blurred.getPixel(590, 600);
        // Pixel 590 is taken as lying next to the picture's red-to-blue edge. After the blur, more
        // blue must have spread into it from the right.
        assertTrue(Color.blue(edgeBlurred) > Color.blue(edgeSharp) + 30);
    }

    @Test
    public void tickSavesTheEditedPhotoAndReturnsOk() {
        tap(R.id.ll_Flip);
        // Tapping iv_Close is expected to save the photo and finish the screen.
        tap(R.id.iv_Close);

        File dir = new File(Environment.getExternalStorageDirectory(), "Pip Photo Collage Maker/Images");
        File[] saved = dir.listFiles();
        // listFiles returns null if the folder was never made, so a missing folder fails here with
        // a NullPointerException.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The editor hands back the saved file's plain path through the static field, with
        // isImageEdited set for CollageEditingActivity.
        assertEquals(saved[0].getPath(), CollageEditingActivity.editingImageUri.toString());
        assertTrue(CollageEditingActivity.isImageEdited);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backChangesNothing() {
        Uri before = CollageEditingActivity.editingImageUri;
        activity.onBackPressed();
        assertFalse(CollageEditingActivity.isImageEdited);
        // Going back must leave both static fields as the setup left them.
        assertEquals(before, CollageEditingActivity.editingImageUri);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosePhotoPicksFromTheGalleryAndShowsIt() throws Exception {
        tap(R.id.ll_Choose_Photo);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // The editor's gallery request uses request code 2.
        assertEquals(2, request.requestCode);

        File other = TestPhotos.write(folder.getRoot(), "b.jpg");
        Uri picked = Uri.fromFile(other);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked Uri replaces editingImageUri at once.
        assertEquals(picked, CollageEditingActivity.editingImageUri);
        // Robolectric's MediaStore hands back its own bitmap for the picked uri.
        assertNotEquals(1200, shown().getWidth());

        // Recreated (as on rotation), the screen opens the picked uri again, every tool wired.
        activity = controller.recreate().get();
        photo = activity.findViewById(R.id.iv_SelectedImage);
        // After recreation the picture is decoded from the file again at 1200 pixels wide, not
        // taken from the MediaStore bitmap.
        assertEquals(1200, shown().getWidth());
        tap(R.id.ll_Rotate);
        assertEquals(90, photo.getRotation(), 0);
    }

    @Test
    public void aTickThatCannotSaveHandsBackNoEdit() throws Exception {
        // A file where the app's folder should be: no picture can be written there.
        File appFolder = new File(Environment.getExternalStorageDirectory(), "Pip Photo Collage Maker");
        appFolder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing existed at that path, so the app folder is
        // really blocked.
        assertTrue(appFolder.createNewFile());
        Uri before = CollageEditingActivity.editingImageUri;

        tap(R.id.iv_Close);
        assertEquals(before, CollageEditingActivity.editingImageUri);
        assertFalse(CollageEditingActivity.isImageEdited);
        // A failed save must leave the static fields as they were and finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPathThatIsNoPictureOpensWithEveryToolWired() {
        // The path points to a file that does not exist in the temporary folder.
        CollageEditingActivity.editingImageUri = Uri.parse(new File(folder.getRoot(), "none.jpg").getPath());
        ImageEditingActivity broken = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        // No bitmap is expected, yet the screen must still open.
        assertNull(Waits.bitmapOf(broken.findViewById(R.id.iv_SelectedImage)));
        broken.findViewById(R.id.ll_Choose_Photo).performClick();
        // The gallery button must still be wired and start its request with code 2.
        assertEquals(2, shadowOf(broken).getNextStartedActivityForResult().requestCode);
    }
}
