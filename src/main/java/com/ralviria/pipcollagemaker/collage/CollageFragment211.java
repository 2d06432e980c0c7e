/*
 * Shows a two-image collage cell over a blurred background: tapping an image opens the editor, and
 * long-pressing one image and dropping it on the other swaps the two. onCreateView inflates
 * fragment_collage_2_11. initViews then binds the views, picks a background and blurs it.
 * loadThumbnails passes each of the first two URIs, as a File, along with its image view, and tags
 * each view with its URI. The static imageUris list, the view tags and static fields of
 * CollageEditingActivity are the shared state. Index 0 belongs to firstImage and index 1 to
 * secondImage, and drops and edit results update the list and tags together.
 */
package com.ralviria.pipcollagemaker.collage;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.d.a.r;
import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.Activities.ImageEditingActivity;
import com.ralviria.pipcollagemaker.ImageViews.BlurHelper;
import com.ralviria.pipcollagemaker.ImageViews.TouchImageView;
import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.blurry.Blurry;

public class CollageFragment211 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private View rootView;
    /**
     * blurDimView keeps the unblurred background and is the view setBlurRadius captures; blurView
     * receives the blurred result.
     */
    private ImageView blurDimView, blurView;
    /**
     * Radius last applied: applyBlur sets it to 25, and setBlurRadius sets the caller's value with
     * 0 raised to 1.
     */
    private int blurRadius;

    /**
     * firstImage pairs with imageUris index 0 and edit key "img1", secondImage with index 1 and
     * "img2"; both are bound as TouchImageView.
     */
    TouchImageView firstImage;
    ImageView secondImage;
    /**
     * Decoded background that applyBlur blurs; it is null after a failed URI load.
     */
    Bitmap sourceBitmap;

    /**
     * Static, so every instance of this class shares it; its order must stay matched to the two
     * image views, which onDrag and onActivityResult keep in step.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();

    /**
     * Binds both image views to this fragment's click, long-click and drag handlers, then chooses
     * a background by priority: the first collage image, else the stored URI, else the stored
     * resource id. If none applies, sourceBitmap keeps its earlier value and is still blurred.
     */
    private void initViews() {

        // imageUris and ImagePickerActivity.selectedImageUris now refer to one list, so the set()
        // calls in onActivityResult change the picker's list too.
        imageUris = ImagePickerActivity.selectedImageUris;

        firstImage = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        firstImage.setOnLongClickListener(new DragStarter());
        firstImage.setOnClickListener(this);
        firstImage.setOnDragListener(this);

        secondImage = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        secondImage.setOnLongClickListener(new DragStarter());
        secondImage.setOnClickListener(this);
        secondImage.setOnDragListener(this);

        blurDimView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Reads imageUris index 0, so the list must not be empty; the URI's string form is used
        // directly as a file path for decoding.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDimView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDimView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // On IOException sourceBitmap is cleared, so no older background is blurred.
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Clearing the resource id leaves the URI as the only stored background source.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDimView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Likewise the URI is cleared, so the resource id stays the only stored source.
            CollageEditingActivity.backgroundUri = null;
        }

        // Runs on every branch, replacing the unblurred image just set on blurView with the
        // blurred bitmap.
        applyBlur();
    }

    /**
     * Blurs sourceBitmap through BlurHelper at a fixed radius of 25 and records that radius, so
     * blurRadius matches what blurView shows.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), sourceBitmap, 25));
        blurRadius = 25;
    }

    /**
     * Needs at least two URIs in imageUris. The tags set here are what onClick and onDrag read
     * back as each view's current URI.
     */
    private void loadThumbnails() {
        r.a(getActivity()).a(new File(imageUris.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(firstImage);
        r.a(getActivity()).a(new File(imageUris.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(secondImage);
        firstImage.setTag(imageUris.get(0));
        secondImage.setTag(imageUris.get(1));
    }

    /**
     * Empties blurView, then lets Blurry capture the iv_blur_dm view and write the blurred image
     * into iv_blur asynchronously. A radius of 0 is raised to 1, so setBlurRadius(0) blurs at
     * radius 1, while other values pass through unchanged.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        blurView.setImageDrawable(null);
        if (this.blurRadius == 0) this.blurRadius = 1;
        Blurry.with(getActivity()).radius(this.blurRadius).sampling(1).async().capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Turns off useFirstImageBackground so initViews will not fall back to the first image.
     * backgroundResId is left as is, but initViews checks backgroundUri first, so the URI still
     * wins on the next view creation.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDimView.setImageURI(uri);
        blurView.setImageURI(uri);
        // Any Exception, not only IOException as in initViews, clears sourceBitmap before the blur
        // runs.
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception ignored) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    /**
     * Clears backgroundUri at the end because initViews prefers a URI over the resource id.
     */
    public void setImageFromResource(int ID) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = ID;
        blurDimView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    /**
     * Applies the editor's result to the image slot onClick recorded, using the same request code
     * 20.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes change nothing.
        if (resultCode == -1) {
            switch (requestCode) {

                case 20:

                    // Only edited results are applied. Example: onClick stored "img1", so
                    // imageUris index 0 and firstImage's tag both take editingImageUri, and the
                    // key is reset to an empty string.
                    if (CollageEditingActivity.isImageEdited) {

                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            imageUris.set(0, CollageEditingActivity.editingImageUri);
                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(firstImage);
                            firstImage.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";

                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            imageUris.set(1, CollageEditingActivity.editingImageUri);
                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(secondImage);
                            secondImage.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";

                        }

                        // Reset even when the key matched neither image, in which case nothing
                        // else changed.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;

            }
        }
    }

    /**
     * Stores which image is being edited and its current URI in CollageEditingActivity's static
     * fields before starting the editor; onActivityResult reads the same key back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Image1:

                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) firstImage.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);

                break;
            case R.id.iv_Image2:

                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) secondImage.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);

                break;
        }

    }

    /**
     * initViews must run before loadThumbnails, since it assigns imageUris and the image views
     * that loadThumbnails uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_2_11, container, false);
        initViews();

        loadThumbnails();

        return rootView;
    }

    /**
     * Returns true for every event, so both views keep receiving the drag and accept the drop;
     * only ACTION_DROP does any work.
     */
    @Override
    public boolean onDrag(View dropView, DragEvent event) {
        DragState state;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DROP:


                ImageView targetView = (ImageView) dropView;
                state = (DragState) event.getLocalState();
                // The dragged view comes from the DragState that DragStarter set as local state,
                // not from the clip data.
                ImageView sourceView = (ImageView) state.view;

                // STEP 1 - Swap the images
                Drawable angel = sourceView.getDrawable(); // get the drawable from the drag view
                Drawable generatedFrom = targetView.getDrawable(); // get the drawable from the drop view

                sourceView.setImageDrawable(generatedFrom);
                targetView.setImageDrawable(angel);

                // STEP 2 - Swap the tags
                Uri tag1 = (Uri) dropView.getTag();
                // Both tags must be in imageUris, or indexOf gives -1 and Collections.swap throws.
                // Example: with [A, B] and firstImage dropped on secondImage, tag1 is B, the
                // indexes are 1 and 0, the list becomes [B, A], secondImage is tagged A and
                // firstImage B.
                Collections.swap(imageUris, imageUris.indexOf(tag1), imageUris.indexOf(sourceView.getTag()));
                dropView.setTag(sourceView.getTag());
                sourceView.setTag(tag1);

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * On long press, starts a system drag with an empty plain-text clip and the view's own shadow,
     * carrying the pressed view in a DragState; returning true consumes the long click.
     */
    private final class DragStarter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            ClipData clipData = ClipData.newPlainText("", "");
            View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view); // the drag shadow
            view.startDrag(clipData, dragShadowBuilder, new DragState(view), 0);
            return true;
        }
    }

    /**
     * The drag state that is passed along when the user starts a drag.
     */
    class DragState {
        View view;

        /**
         * Create a new instance using the parameters.
         *
         * @param view The source view that was being dragged.
         */
        DragState(View view) {
            this.view = view;
        }
    }

}
