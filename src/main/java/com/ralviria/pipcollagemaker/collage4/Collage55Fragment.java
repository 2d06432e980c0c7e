/*
 * Shows five user-picked images in slots that can be dragged and edited, over a blurred
 * background, and keeps a shared list of their Uris in slot order. onCreateView inflates the
 * layout. initViews then binds the listeners and picks the background from
 * CollageEditingActivity's static fields, and loadImages pairs each slot with its Uri and tags the
 * view with it. A click stores the slot key and Uri in CollageEditingActivity statics and starts
 * ImageEditingActivity with request 20; onActivityResult reads those statics back to replace that
 * slot. A long press starts a drag, and a drop swaps the two slots' drawables, tags and list
 * entries.
 */
package com.ralviria.pipcollagemaker.collage4;

import android.app.Activity;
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

public class Collage55Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Static, so every instance shares it; initViews points it at the picker's list. From then on,
     * the set and swap calls here change that same list object. Entry i holds the Uri of slot i+1.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    TouchImageView image1, image2, image3, image4, image5;
    /**
     * Decoded, unblurred background that applyBlur blurs; it is null when decoding fails or when
     * no background source has been set yet.
     */
    Bitmap sourceBitmap;
    private View rootView;
    /**
     * blurDimView holds the plain background and is the view setBlurRadius captures; blurView
     * holds the blurred result.
     */
    private ImageView blurView, blurDimView;
    /**
     * Radius last applied: applyBlur resets it to 25 and setBlurRadius raises 0 to 1.
     */
    private int blurRadius;

    /**
     * Must run after rootView is inflated and before loadImages, which reads the views and the
     * list assigned here.
     */
    private void initViews() {
        // This assigns a reference, not a copy, so edits made through imageUris also appear in
        // ImagePickerActivity.selectedImageUris. The list needs at least five entries, or the get
        // calls in loadImages throw IndexOutOfBoundsException.
        imageUris = ImagePickerActivity.selectedImageUris;

        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        image1.setOnLongClickListener(new DragLongClickListener());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);

        image2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new DragLongClickListener());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);

        image3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        image3.setOnLongClickListener(new DragLongClickListener());
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);

        image4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        image4.setOnLongClickListener(new DragLongClickListener());
        image4.setOnClickListener(this);
        image4.setOnDragListener(this);

        image5 = (TouchImageView) rootView.findViewById(R.id.iv_Image5);
        image5.setOnLongClickListener(new DragLongClickListener());
        image5.setOnClickListener(this);
        image5.setOnDragListener(this);

        blurDimView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // The background source is chosen in priority order: the first picked image, then a stored
        // Uri, then a resource id. If none holds, sourceBitmap keeps its current value (null for a
        // new fragment) and applyBlur still runs.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDimView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));

        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDimView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);

            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                        CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Clearing the resource id leaves the Uri as the only stored background; the resource
            // branch clears the Uri the other way.
            CollageEditingActivity.backgroundResId = 0;

        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDimView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                    CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;

        }
        // Runs after every branch, so the raw image just put into blurView is replaced by
        // BlurHelper's output.
        applyBlur();
    }

    /**
     * Always blurs at the fixed radius 25, whatever radius setBlurRadius last used, and resets
     * blurRadius to match.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), sourceBitmap, 25));
        blurRadius = 25;
    }

    /**
     * Each slot n (1 to 5) is paired with imageUris entry n-1: a File made from that Uri's string
     * form goes through the same r chain with that view. The tags set at the end are what onClick,
     * onDrag and onActivityResult read as the slot's current image.
     */
    private void loadImages() {

        r.a(getActivity())
                .a(new File(imageUris.get(0).toString()))
                .a(700, 700)

                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image1);

        r.a(getActivity())
                .a(new File(imageUris.get(1).toString()))
                .a(700, 700)

                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image2);

        r.a(getActivity())
                .a(new File(imageUris.get(2).toString()))
                .a(700, 700)

                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image3);

        r.a(getActivity())
                .a(new File(imageUris.get(3).toString()))
                .a(700, 700)

                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image4);

        r.a(getActivity())
                .a(new File(imageUris.get(4).toString()))
                .a(700, 700)

                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image5);

        image1.setTag(imageUris.get(0));
        image2.setTag(imageUris.get(1));
        image3.setTag(imageUris.get(2));
        image4.setTag(imageUris.get(3));
        image5.setTag(imageUris.get(4));
    }

    /**
     * Blurs with Blurry rather than BlurHelper; for example, progress 0 gives radius 1 and
     * progress 12 gives radius 12. In async mode the result reaches blurView after this method
     * returns.
     */
    public void setBlurRadius(int progress) {
        blurRadius = progress;
        // blurView shows nothing until the async result arrives. Capturing blurDimView rather than
        // blurView applies each new radius to the unblurred image instead of stacking it on an
        // earlier blur.
        blurView.setImageDrawable(null);
        if (blurRadius == 0) blurRadius = 1;

        Blurry.with(getActivity())
                .radius(blurRadius).sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Stores the Uri in CollageEditingActivity so a later initViews takes the Uri branch.
     * backgroundResId is left as it is, but initViews tests backgroundUri first, so the Uri wins.
     */
    public void setImageFromUri(Uri imgUri) {

        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = imgUri;

        blurDimView.setImageURI(imgUri);
        blurView.setImageURI(imgUri);

        // On any failure sourceBitmap is cleared, so applyBlur blurs no older background.
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                    imgUri);
        } catch (Exception ignored) {
            sourceBitmap = null;
        }

        applyBlur();

    }

    public void setImageFromResource(int imgRes) {

        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = imgRes;

        blurDimView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);

        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                CollageEditingActivity.backgroundResId);
        // Needed because initViews tests backgroundUri before backgroundResId, so a leftover Uri
        // would win over this resource on the next creation.
        CollageEditingActivity.backgroundUri = null;

        applyBlur();
    }

    /**
     * Handles the return from the editor started in onClick; any other request code, or a result
     * other than OK, leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // The slot changes only when isImageEdited is set. onClick wrote
                    // editingImageKey, and the Uri used is whatever editingImageUri holds on
                    // return.
                    if (CollageEditingActivity.isImageEdited) {
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            // Key "imgN" maps to list index N-1, keeping imageUris in slot order;
                            // for example, "img3" replaces entry 2 and image3.
                            imageUris.set(0, CollageEditingActivity.editingImageUri);


                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)

                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image1);

                            image1.setTag(CollageEditingActivity.editingImageUri);
                            // Clearing the key means a later result with isImageEdited set but no
                            // new click matches no branch.
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            imageUris.set(1, CollageEditingActivity.editingImageUri);


                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)

                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image2);

                            image2.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img3")) {
                            imageUris.set(2, CollageEditingActivity.editingImageUri);


                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)

                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image3);

                            image3.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img4")) {
                            imageUris.set(3, CollageEditingActivity.editingImageUri);


                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)

                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image4);

                            image4.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img5")) {
                            imageUris.set(4, CollageEditingActivity.editingImageUri);


                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)

                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image5);

                            image5.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }
                        // Reset so that a later return without an edit changes nothing.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }
        }
    }

    /**
     * The keys "img1" to "img5" written here must match the string checks in onActivityResult.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag gives the slot's current image after any drag swaps.
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
                // Request code 20 is the only code onActivityResult acts on.
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);

                break;

            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) image2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);

                break;

            case R.id.iv_Image3:
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri) image3.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);

                break;

            case R.id.iv_Image4:
                CollageEditingActivity.editingImageKey = "img4";
                CollageEditingActivity.editingImageUri = (Uri) image4.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);


                break;

            case R.id.iv_Image5:
                CollageEditingActivity.editingImageKey = "img5";
                CollageEditingActivity.editingImageUri = (Uri) image5.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);


                break;

            default:
                break;
        }

    }

    /**
     * initViews runs before loadImages because loadImages needs the views and the list that
     * initViews binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_collage_5_5, container, false);

        initViews();
        loadImages();

        return rootView;
    }

    /**
     * Every slot is both a drag source and a drop target for this listener. Returning true for
     * every event, including the drag start, keeps the views receiving later events such as the
     * drop.
     */
    @Override
    public boolean onDrag(View targetView, DragEvent event) {

        switch (event.getAction()) {

            case DragEvent.ACTION_DROP:

                ImageView target = (ImageView) targetView;
                // The source view comes from the DragState passed to startDrag, not from the clip,
                // which is empty.
                ImageView dragged = (ImageView) ((DragState) event.getLocalState()).view;

                Drawable draggedImage = dragged.getDrawable();

                // Images and tags are swapped together, so a later click opens the image now
                // shown. Dropping a slot on itself leaves it unchanged. Their imageUris
                // entries swap too.
                dragged.setImageDrawable(target.getDrawable());
                target.setImageDrawable(draggedImage);

                Uri lis = (Uri) targetView.getTag();

                // Positions are looked up by Uri, so the list stays in slot order. For example,
                // dropping slot 1 (Uri A at index 0) on slot 4 (Uri D at index 3) leaves D at
                // index 0 and A at index 3. If two slots hold equal Uris, indexOf returns the
                // first match for both.
                Collections.swap(imageUris, imageUris.indexOf(lis), imageUris.indexOf(dragged.getTag()));
                targetView.setTag(dragged.getTag());
                dragged.setTag(lis);


                break;
        }

        return true;
    }

    /**
     * Returning true consumes the long press, so the slot's click listener does not also fire for
     * it.
     */
    private final class DragLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {

            // The clip is plain text with an empty label and empty content; the pressed view
            // travels as local state instead.
            view.startDrag(ClipData.newPlainText("", ""),
                    new View.DragShadowBuilder(view),
                    new DragState(view),
                    0);

            return true;
        }
    }

    /**
     * Carries the dragged view as the drag's local state so onDrag can find the source slot.
     */
    class DragState {

        View view;

        DragState(View view) {
            this.view = view;
        }
    }
}
