/*
 * Runs every collage layout fragment under Robolectric, hosting each in a bare Activity with one
 * to five generated JPEG photos, and checks the image slots, the blurred background, the
 * tap-to-edit round trip, drag-and-drop swaps and the background setters. The fragments take their
 * photos from the static ImagePickerActivity.selectedImageUris and keep editing and background
 * state in static fields of CollageEditingActivity, so that state is reset before each layout is
 * hosted. host writes the photos and builds the Activity before any slot lookup. slot finds the
 * nth image view by its resource name. The background setters are looked up by reflection on each
 * fragment class.
 */
package com.ralviria.pipcollagemaker.layouts;

import static com.ralviria.pipcollagemaker.Waits.bitmapOf;
import static com.ralviria.pipcollagemaker.Waits.blendedPixels;
import static com.ralviria.pipcollagemaker.Waits.showsColour;
import static com.ralviria.pipcollagemaker.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.widget.ImageView;

import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.Activities.ImageEditingActivity;
import com.ralviria.pipcollagemaker.DecodingMediaStore;
import com.ralviria.pipcollagemaker.DragRecorder;
import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.TestPhotos;
import com.ralviria.pipcollagemaker.ThrowingRenderScript;
import com.ralviria.pipcollagemaker.collage.CollageSingleFragment;
import com.ralviria.pipcollagemaker.collage2.CollageThreeOneFragment;
import com.ralviria.pipcollagemaker.collage3.Collage4Fragment1;
import com.ralviria.pipcollagemaker.collage4.CollageLayoutOneFragment;
import com.ralviria.pipcollagemaker.fragments.CollageLayout12Fragment;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** Each layout hosted in a plain Activity, the picked photos being JPEG files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThrowingRenderScript.class, DragRecorder.class, DecodingMediaStore.class})
public class CollageLayoutsTest {

    // Photo i is written with COLOURS[i], so a slot's colour shows which photo it holds; five
    // entries cap host at five photos.
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    // Row count-1 lists the layouts for count photos, so a layout's photo count is one more than
    // its row index.
    static final Class<?>[][] LAYOUTS = CollageEditingActivity.LAYOUTS;

    /** One layout of each package, for 1 to 5 photos. */
    static final Class<?>[] ONE_OF_EACH = {CollageLayout12Fragment.class, CollageSingleFragment.class,
            CollageThreeOneFragment.class, Collage4Fragment1.class, CollageLayoutOneFragment.class};

    // A fresh folder for each test method, so the photo files written by one test never reach the
    // next.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private ArrayList<Uri> photos;

    // These statics outlive a hosted fragment, and a swap or an edit leaves them changed, so loops
    // over layouts call this again before each layout.
    @Before
    public void resetSharedState() {
        CollageEditingActivity.useFirstImageBackground = true;
        CollageEditingActivity.backgroundUri = null;
        CollageEditingActivity.backgroundResId = 0;
        CollageEditingActivity.editingImageUri = null;
        CollageEditingActivity.editingImageKey = "";
        CollageEditingActivity.isImageEdited = false;
    }

    // Files are written only when absent, so all layouts in one test share the same p0.jpg, p1.jpg
    // and so on. The picker list gets a copy, so photos keeps the picked order while the fragment
    // may rewrite the static list. Idling the main looper runs the commit, so the fragment's views
    // exist on return.
    private Fragment host(Class<?> type, int count) throws Exception {
        photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File photo = new File(folder.getRoot(), "p" + i + ".jpg");
            if (!photo.exists()) {
                TestPhotos.write(folder.getRoot(), photo.getName(), COLOURS[i], Color.BLACK);
            }
            photos.add(Uri.parse(photo.getPath()));
        }
        ImagePickerActivity.selectedImageUris = new ArrayList<>(photos);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    // One photo uses iv_Image; otherwise ids count from 1, so index 2 of 3 resolves iv_Image3.
    private ImageView slot(int index, int count) {
        String name = count == 1 ? "iv_Image" : "iv_Image" + (index + 1);
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void everyLayoutShowsItsPhotosOverTheFirstPhotoBlurred() throws Exception {
        int total = 0;
        for (Class<?>[] layouts : LAYOUTS) {
            total += layouts.length;
        }
        // Guards against a layout being added to or dropped from the table without this test
        // noticing.
        assertEquals(41, total);
        for (int count = 1; count <= 5; count++) {
            for (Class<?> type : LAYOUTS[count - 1]) {
                resetSharedState();
                host(type, count);
                for (int i = 0; i < count; i++) {
                    ImageView slot = slot(i, count);
                    // The slot's tag must be the uri picked at the same index, which later tests
                    // compare after edits and swaps.
                    assertEquals(type.getSimpleName(), photos.get(i), slot.getTag());
                    // Copied into a local because the lambda needs an effectively final value and
                    // i changes.
                    int colour = COLOURS[i];
                    until(() -> showsColour(slot, colour));
                }
                Bitmap blurred = bitmapOf(activity.findViewById(R.id.iv_blur));
                assertEquals(type.getSimpleName(), 200, blurred.getWidth());
                assertTrue(type.getSimpleName(), blendedPixels(blurred, 16) > 20);
                assertNotNull(((ImageView) activity.findViewById(R.id.iv_blur_dm)).getDrawable());
            }
        }
    }

    @Test
    public void aTappedSlotOpensTheEditorAndTakesBackTheEditedPhoto() throws Exception {
        for (Class<?> type : ONE_OF_EACH) {
            // Only the photo count is needed, so countOf finds the row this class sits in.
            int count = countOf(type);
            host(type, count);
            // The last slot is used, so its key is "img" plus count: with three photos the tap
            // must set "img3" and start the editor with request code 20.
            ImageView target = slot(count - 1, count);

            target.performClick();
            assertEquals("img" + count, CollageEditingActivity.editingImageKey);
            assertEquals(photos.get(count - 1), CollageEditingActivity.editingImageUri);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ImageEditingActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(20, started.requestCode);

            // Back in the editor: a cancelled result changes nothing.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            // After the cancelled result, the tag and the picker list must still hold the original
            // photo.
            assertEquals(photos.get(count - 1), target.getTag());
            assertEquals(photos, ImagePickerActivity.selectedImageUris);

            target.performClick();
            started = shadowOf(activity).getNextStartedActivityForResult();
            // The edited file is written in white, so the later colour check can tell it apart
            // from every picked photo.
            File edited = TestPhotos.write(folder.getRoot(), "edited" + count + ".jpeg", Color.WHITE, Color.BLACK);
            // The test plays the editor: it sets the statics the fragment reads back on RESULT_OK,
            // since the editor itself never runs.
            CollageEditingActivity.editingImageUri = Uri.parse(edited.getPath());
            CollageEditingActivity.isImageEdited = true;
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

            assertEquals(type.getSimpleName(), Uri.parse(edited.getPath()), target.getTag());
            assertEquals(Uri.parse(edited.getPath()), ImagePickerActivity.selectedImageUris.get(count - 1));
            // The fragment must clear the flag and the key after taking the result, so a later
            // result cannot apply to the same slot twice.
            assertFalse(CollageEditingActivity.isImageEdited);
            assertEquals("", CollageEditingActivity.editingImageKey);
            until(() -> showsColour(target, Color.WHITE));
        }
    }

    @Test
    public void aDropSwapsTwoSlots() throws Exception {
        for (Class<?> type : ONE_OF_EACH) {
            int count = countOf(type);
            // A one-photo layout has no second slot to drop on.
            if (count == 1) {
                continue;
            }
            host(type, count);
            ImageView first = slot(0, count), second = slot(1, count);
            until(() -> showsColour(first, COLOURS[0]) && showsColour(second, COLOURS[1]));

            // The long click must start a drag; DragRecorder keeps its local state, which the
            // built drop event carries to the second slot.
            assertTrue(first.performLongClick());
            second.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                    .setLocalState(DragRecorder.localState).build());

            assertEquals(type.getSimpleName(), photos.get(1), first.getTag());
            assertEquals(photos.get(0), second.getTag());
            // Checked at once, without waiting, so a swap must repaint both slots by the time the
            // drop returns.
            assertTrue(showsColour(first, COLOURS[1]));
            assertTrue(showsColour(second, COLOURS[0]));
        }
    }

    @Test
    public void anEditAfterASwapReplacesOnlyTheEditedPhoto() throws Exception {
        // This file is never written, since only the list is checked here.
        Uri edited = Uri.parse(new File(folder.getRoot(), "edited.jpeg").getPath());
        for (int count = 2; count <= 5; count++) {
            for (Class<?> type : LAYOUTS[count - 1]) {
                resetSharedState();
                host(type, count);
                ImageView first = slot(0, count);
                first.performLongClick();
                slot(1, count).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                        .setLocalState(DragRecorder.localState).build());

                first.performClick();
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                CollageEditingActivity.editingImageUri = edited;
                CollageEditingActivity.isImageEdited = true;
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

                // The list follows the slots: the edited photo first, the other one second.
                ArrayList<Uri> expected = new ArrayList<>(photos);
                expected.set(0, edited);
                expected.set(1, photos.get(0));
                assertEquals(type.getSimpleName(), expected, ImagePickerActivity.selectedImageUris);
            }
        }
    }

    @Test
    public void anUnreadableBackgroundPhotoLeavesNoOldBlurBehind() throws Exception {
        Uri readable = Uri.fromFile(TestPhotos.write(folder.getRoot(), "bg.jpg", Color.BLUE, Color.WHITE));
        // Never written, so the setter gets a uri it cannot read.
        Uri missing = Uri.fromFile(new File(folder.getRoot(), "gone.jpg"));
        for (int count = 1; count <= 5; count++) {
            for (Class<?> type : LAYOUTS[count - 1]) {
                Method setter;
                try {
                    // Layouts without a public setImageFromUri are skipped, not failed.
                    setter = type.getMethod("setImageFromUri", Uri.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                resetSharedState();
                Fragment fragment = host(type, count);
                ImageView blur = activity.findViewById(R.id.iv_blur);
                // A readable picture first, so the blur view holds a bitmap that the failing call
                // must then clear.
                setter.invoke(fragment, readable);
                assertNotNull(type.getSimpleName(), bitmapOf(blur));
                setter.invoke(fragment, missing);
                assertNull(type.getSimpleName(), bitmapOf(blur));
            }
        }
    }

    @Test
    public void backgroundSettersRecordAndShowTheBackground() throws Exception {
        for (Class<?> type : ONE_OF_EACH) {
            resetSharedState();
            Fragment fragment = host(type, countOf(type));
            ImageView blur = activity.findViewById(R.id.iv_blur);

            type.getMethod("setBlurRadius", int.class).invoke(fragment, 20);
            until(() -> blur.getDrawable() != null);
            // The threshold here is 12, not the 20 used for the first-photo blur.
            assertTrue(type.getSimpleName(), blendedPixels(bitmapOf(blur), 16) > 12);

            // Written again on each pass, replacing the file left by the previous layout.
            Uri picked = Uri.fromFile(TestPhotos.write(folder.getRoot(), "bg.jpg", Color.BLUE, Color.WHITE));
            type.getMethod("setImageFromUri", Uri.class).invoke(fragment, picked);
            // Picking a uri must switch off the first-photo background and record the uri.
            assertFalse(CollageEditingActivity.useFirstImageBackground);
            assertEquals(picked, CollageEditingActivity.backgroundUri);
            assertNotNull(((ImageView) activity.findViewById(R.id.iv_blur_dm)).getDrawable());

            Bitmap before = bitmapOf(blur);
            type.getMethod("setImageFromResource", int.class).invoke(fragment, R.drawable.flower);
            assertEquals(R.drawable.flower, CollageEditingActivity.backgroundResId);
            assertNull(CollageEditingActivity.backgroundUri);
            // Compares references, so the resource setter must put a new bitmap on the view, not
            // just change the old one.
            assertTrue(before != bitmapOf(blur));
            assertTrue(showsFlowerColour(bitmapOf(blur)));
        }
    }

    private static boolean showsFlowerColour(Bitmap bitmap) {
        // Only the centre pixel is sampled; it must have red above 150 and green below 120.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 150 && Color.green(pixel) < 120;
    }

    // Searches rows in order and returns the row number plus one; a class in no row throws rather
    // than returning a count.
    private static int countOf(Class<?> type) {
        for (int count = 1; count <= 5; count++) {
            for (Class<?> layout : LAYOUTS[count - 1]) {
                if (layout == type) {
                    return count;
                }
            }
        }
        throw new IllegalArgumentException(type.getName());
    }
}
