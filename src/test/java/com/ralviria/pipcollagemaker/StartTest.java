/*
 * Drives the app through its real screens. Photos written to a temporary folder are served by
 * FolderMediaStore, the picker starts fresh before each test, and done() follows the picker's
 * started intent into a real CollageEditingActivity. Image loads and blurs finish on other
 * threads, so picture checks go through Waits.until. The two shadows make drags recordable and
 * make the blur take its Java path. CollageEditingActivity keeps its choices in static fields, and
 * setup resets them so that one test's background or edit does not leak into the next.
 */
package com.ralviria.pipcollagemaker;

import static com.ralviria.pipcollagemaker.Waits.bitmapOf;
import static com.ralviria.pipcollagemaker.Waits.showsColour;
import static com.ralviria.pipcollagemaker.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.Activities.ImageEditingActivity;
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
import org.robolectric.shadows.ShadowToast;

import media.FolderMediaStore;

/** The app from its start: the picker over the stand-in media store, then the collage screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DragRecorder.class, ThrowingRenderScript.class})
public class StartTest {

    // Left-half colour of each test photo, so p0.jpg is red and p4.jpg is magenta; every right
    // half is black.
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImagePickerActivity picker;
    private CollageEditingActivity collage;

    @Before
    public void startThePicker() throws Exception {
        CollageEditingActivity.useFirstImageBackground = true;
        CollageEditingActivity.backgroundUri = null;
        CollageEditingActivity.backgroundResId = 0;
        CollageEditingActivity.editingImageKey = "";
        CollageEditingActivity.isImageEdited = false;
        for (int i = 0; i < COLOURS.length; i++) {
            TestPhotos.write(folder.getRoot(), "p" + i + ".jpg", COLOURS[i], Color.BLACK);
        }
        FolderMediaStore.folder = folder.getRoot();
        // Registered before the picker starts, so that its first query can list all five photos.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
        picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    private void tapPhotos(int... positions) {
        GridView grid = picker.findViewById(R.id.gv_photos);
        for (int position : positions) {
            // Clicks the adapter's own view for each position, as a user tap would. Tapping the
            // same position again deselects it, as the tests below rely on.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
    }

    /** Taps Done and opens the collage screen it starts. */
    private void done() {
        picker.findViewById(R.id.btn_done).performClick();
        // Robolectric does not start the next activity by itself, so the intent is taken from the
        // picker's shadow and the collage screen is built from exactly that intent.
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageEditingActivity.class.getName(), started.getComponent().getClassName());
        collage = Robolectric.buildActivity(CollageEditingActivity.class, started).setup().get();
        // Idling lets anything the collage screen posted during setup run before the test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView slot(int index) {
        // Slots are looked up by resource name: index 0 is iv_Image1, index 1 is iv_Image2, and so
        // on.
        return collage.findViewById(collage.getResources().getIdentifier("iv_Image" + (index + 1), "id", collage.getPackageName()));
    }

    private Object shownLayout() {
        // The fragment shown in the collage frame; its class tells which layout is chosen.
        return collage.getFragmentManager().findFragmentById(R.id.fl_collage);
    }

    @Test
    public void threePickedPhotosOpenTheFirstThreePhotoLayout() {
        assertEquals(5, ((GridView) picker.findViewById(R.id.gv_photos)).getAdapter().getCount());
        // Taps 4, 1, 3 and 2, then taps 2 again, which deselects it. Three photos remain, and the
        // slots are expected to follow tap order, not grid order.
        tapPhotos(4, 1, 3, 2);
        tapPhotos(2);
        done();

        assertEquals(3, ImagePickerActivity.selectedImageUris.size());
        // LAYOUTS is indexed first by the number of picked photos minus one, then by layout
        // number, so three photos open entry 0 of row 2.
        assertEquals(CollageEditingActivity.LAYOUTS[2][0], shownLayout().getClass());
        int[] order = {4, 1, 3};
        for (int i = 0; i < 3; i++) {
            ImageView slot = slot(i);
            // Each slot's tag must hold the file uri of its photo in tap order: p4, p1, p3.
            assertEquals(Uri.parse(folder.getRoot() + "/p" + order[i] + ".jpg"), slot.getTag());
            int colour = COLOURS[order[i]];
            // The colour appears only after the loader's thread finishes, hence the wait.
            until(() -> showsColour(slot, colour));
        }
    }

    @Test
    public void doneWithNothingPickedSaysSoAndStays() {
        // Tapping photo 0 twice leaves nothing picked.
        tapPhotos(0, 0);
        picker.findViewById(R.id.btn_done).performClick();
        assertEquals(picker.getString(R.string.picker_pick_one), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void theStripSwitchesAmongTheLayoutsForTheNumberPicked() {
        tapPhotos(0, 1);
        done();
        LinearLayout strip = collage.findViewById(R.id.ll_layout_strip);
        // The strip holds one button for each layout available for two photos.
        assertEquals(CollageEditingActivity.LAYOUTS[1].length, strip.getChildCount());

        // Child 3 is the fourth two-photo layout, and both photos must carry over into it in the
        // same order.
        strip.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CollageEditingActivity.LAYOUTS[1][3], shownLayout().getClass());
        assertEquals(Uri.parse(folder.getRoot() + "/p0.jpg"), slot(0).getTag());
        assertEquals(Uri.parse(folder.getRoot() + "/p1.jpg"), slot(1).getTag());
        until(() -> showsColour(slot(1), COLOURS[1]));
    }

    @Test
    public void anEditFromTheEditorLandsInItsSlot() {
        tapPhotos(0, 1);
        done();
        until(() -> showsColour(slot(1), COLOURS[1]));
        Bitmap before = bitmapOf(slot(1));

        slot(1).performClick();
        // Clicking the slot starts the editor for a result. The test builds that editor from the
        // same intent, rotates, closes it, and then hands its result code and intent back to the
        // collage screen.
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, request.intent).setup().get();
        editor.findViewById(R.id.ll_Rotate).performClick();
        editor.findViewById(R.id.iv_Close).performClick();
        shadowOf(collage).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Uri edited = CollageEditingActivity.editingImageUri;
        // The edited picture gets a new file under the app's image folder. The slot's tag and the
        // picker's list entry must both switch to it.
        assertTrue(edited.getPath().contains("Pip Photo Collage Maker/Images/"));
        assertEquals(edited, slot(1).getTag());
        assertEquals(edited, ImagePickerActivity.selectedImageUris.get(1));
        // Compared by reference, so a new bitmap object must arrive, and it must be 700 pixels
        // wide.
        until(() -> bitmapOf(slot(1)) != before && bitmapOf(slot(1)).getWidth() == 700);
        assertNotSame(before, bitmapOf(slot(1)));
    }

    @Test
    public void aLongPressDragSwapsTwoSlots() {
        tapPhotos(0, 1, 2, 3);
        done();
        until(() -> showsColour(slot(0), COLOURS[0]) && showsColour(slot(2), COLOURS[2]));

        // The long press starts a drag that DragRecorder only records. The drop on slot 2 is then
        // built by hand with that local state.
        assertTrue(slot(0).performLongClick());
        slot(2).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(DragRecorder.localState).build());

        // These are checked without any wait, so both the uris and the pictures must be swapped at
        // once.
        assertEquals(Uri.parse(folder.getRoot() + "/p2.jpg"), slot(0).getTag());
        assertEquals(Uri.parse(folder.getRoot() + "/p0.jpg"), slot(2).getTag());
        assertTrue(showsColour(slot(0), COLOURS[2]));
        assertTrue(showsColour(slot(2), COLOURS[0]));
    }

    private void showLayout(int number) {
        ((LinearLayout) collage.findViewById(R.id.ll_layout_strip)).getChildAt(number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps the background-photo button, expects an ACTION_PICK request, and answers it with picked
    // as a gallery would.
    private void pickBackgroundPhoto(Uri picked) {
        collage.findViewById(R.id.btn_background_photo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(collage).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGalleryPhotoBecomesTheBackgroundAlsoOnALayoutWithoutSetters() throws Exception {
        tapPhotos(0, 1, 2);
        done();
        // Blue on the left and white on the right, so a blue check on the background's left side
        // tells this photo apart.
        Uri picked = Uri.fromFile(TestPhotos.write(folder.getRoot(), "background.jpeg", Color.BLUE, Color.WHITE));
        Object layout = shownLayout();
        pickBackgroundPhoto(picked);
        // On this layout the background changes in place, and the same fragment instance stays
        // shown.
        assertSame(layout, shownLayout());
        assertEquals(picked, CollageEditingActivity.backgroundUri);
        assertFalse(CollageEditingActivity.useFirstImageBackground);
        Bitmap background = bitmapOf(collage.findViewById(R.id.iv_blur_dm));
        // x 10 on the middle row lies in the blue half. Blue above 200 shows the picked photo was
        // drawn, not the first picked photo, which has no blue.
        assertTrue(Color.blue(background.getPixel(10, background.getHeight() / 2)) > 200);

        // Button 5 shows Collage36Fragment. The statics are then put back to the first-image
        // background so the second pick starts from the same state.
        showLayout(5);
        CollageEditingActivity.backgroundUri = null;
        CollageEditingActivity.useFirstImageBackground = true;
        layout = shownLayout();
        assertEquals("Collage36Fragment", layout.getClass().getSimpleName());
        pickBackgroundPhoto(picked);
        // Here the pick swaps in a new instance of the same fragment class, and the background
        // must still come out blue.
        assertNotSame(layout, shownLayout());
        assertEquals(layout.getClass(), shownLayout().getClass());
        assertEquals(picked, CollageEditingActivity.backgroundUri);
        background = bitmapOf(collage.findViewById(R.id.iv_blur_dm));
        assertTrue(Color.blue(background.getPixel(10, background.getHeight() / 2)) > 200);
    }

    @Test
    public void aPatternTapSetsTheBackground() {
        tapPhotos(0);
        done();
        collage.findViewById(R.id.btn_pattern).performClick();
        GridView patterns = collage.findViewById(R.id.gv_patterns);
        assertTrue(patterns.isShown());
        // Item 2 of the pattern grid, so the background resource must become PATTERNS[2].
        patterns.performItemClick(null, 2, 2);

        assertEquals(CollageEditingActivity.PATTERNS[2], CollageEditingActivity.backgroundResId);
        Bitmap blurred = bitmapOf(collage.findViewById(R.id.iv_blur));
        int pixel = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // Compared exactly, so any change in the blurred pattern's centre colour fails this check.
        assertEquals(Color.rgb(120, 200, 120), pixel);
    }

    @Test
    public void theBlurBarRedrawsTheBlurredBackground() {
        tapPhotos(0, 1);
        done();
        ImageView blur = collage.findViewById(R.id.iv_blur);
        Bitmap before = bitmapOf(blur);
        ((SeekBar) collage.findViewById(R.id.sb_blur)).setProgress(10);
        until(() -> blur.getDrawable() != null);
        assertNotSame(before, bitmapOf(blur));
        // Channel 16 is red. More than 8 mid-tone pixels on the middle row show that the edges
        // were really softened.
        assertTrue(Waits.blendedPixels(bitmapOf(blur), 16) > 8);
    }

    @Test
    public void theTextShowsOverTheCollageInThePickedFontAndColour() {
        tapPhotos(0, 1);
        done();
        // Opens the text panel; the text, font 1 and colour 2 are then set through the panel's own
        // widgets.
        collage.findViewById(R.id.btn_text).performClick();
        assertTrue(collage.findViewById(R.id.ll_text_panel).isShown());
        ((EditText) collage.findViewById(R.id.et_text)).setText("Hello");
        ((ListView) collage.findViewById(R.id.lv_fonts)).performItemClick(null, 1, 1);
        ((GridView) collage.findViewById(R.id.gv_colors)).performItemClick(null, 2, 2);

        TextView text = collage.findViewById(R.id.tv_collage_text);
        assertEquals("Hello", text.getText().toString());
        // Colour 2 of the colour grid is expected to be red.
        assertEquals(Color.RED, text.getCurrentTextColor());
        Typeface mono = Typeface.createFromAsset(collage.getAssets(), CollageEditingActivity.FONTS[1]);
        // Typefaces are compared by measured width rather than by object: the text must match
        // FONTS[1] and differ from the default.
        assertEquals(Fonts.width(mono), Fonts.width(text.getTypeface()), 0.01);
        assertNotEquals(Fonts.width(Typeface.DEFAULT), Fonts.width(text.getTypeface()), 0.01);
    }
}
