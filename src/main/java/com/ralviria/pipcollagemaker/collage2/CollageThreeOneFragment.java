/*
 * Builds a three-slot collage: three touch image views are filled from a list of picked image
 * URIs, over a background drawn plainly in a dim view and blurred in a second view. onCreateView
 * inflates the layout, then bindViews wires listeners and picks the background from static fields
 * on CollageEditingActivity, and loadImages fills the slots and tags each view with its URI. Those
 * tags tie views to the list. A tap copies a tag into static editing fields and opens the editor
 * under request code 20, whose result writes the new URI back to list and tag. A long-press drag
 * swaps drawables, tags and list entries between two slots.
 */
package com.ralviria.pipcollagemaker.collage2;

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

public class CollageThreeOneFragment extends Fragment implements View.OnClickListener, View.OnDragListener{

    /**
     * Once bindViews runs, this refers to the same list object as
     * ImagePickerActivity.selectedImageUris, so the set and swap calls below change that shared
     * list too.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    private View rootView;
    TouchImageView image1, image2, image3;
    /**
     * Decoded source for the blurred background; it keeps its last value when no background branch
     * in bindViews matches.
     */
    Bitmap bitmap;
    private ImageView blurView;
    private ImageView dimView;
    /**
     * Last radius applied: 25 after applyBlur, or the value passed to setBlurRadius with 0 raised
     * to 1.
     */
    private int blurRadius;

    public CollageThreeOneFragment() {

    }

    /**
     * Must run before loadImages, since it points imageUris at the picker's list that loadImages
     * reads.
     */
    private void bindViews() {

        imageUris = ImagePickerActivity.selectedImageUris;

        // Each slot gets the same three listeners: a long press starts a drag, a tap opens the
        // editor, and a drop swaps with the dragged slot.
        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        image1.setOnLongClickListener(new DragStartListener());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);

        image2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new DragStartListener());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);

        image3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        image3.setOnLongClickListener(new DragStartListener());
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);

        dimView = rootView.findViewById(R.id.iv_blur_dm);
        blurView = rootView.findViewById(R.id.iv_blur);

        // Background sources are checked in priority order: first picked image, then a chosen URI,
        // then a drawable resource id. With none set, neither view is changed here and applyBlur
        // still runs on the current bitmap.
        if (CollageEditingActivity.useFirstImageBackground) {

            dimView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            // The URI's string form is read as a file path here, unlike the content-resolver read
            // in the URI branch.
            bitmap = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));

        } else if (CollageEditingActivity.backgroundUri != null) {

            dimView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // On IOException, bitmap is cleared, so no older background is blurred.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }

            // Clearing the resource id leaves only one background source set, so the resource
            // branch cannot take over on a later bindViews.
            CollageEditingActivity.backgroundResId = 0;

        } else if (CollageEditingActivity.backgroundResId != 0) {

            dimView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            bitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // The URI is cleared so this resource stays the active source.
            CollageEditingActivity.backgroundUri = null;
        }

        applyBlur();
    }

        /**
         * Blurs the current bitmap at a fixed radius of 25 into blurView, replacing the unblurred
         * copy just set on it, and records that radius.
         */
        private void applyBlur() {
            blurView.setImageBitmap(BlurHelper.blur(getActivity(), bitmap, 25));
            blurRadius = 25;
        }

    private void loadImages() {

        // Indexes 0 to 2 fill the three slots, so the list needs at least three entries or get
        // throws.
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

        // These tags are what onClick hands to the editor and what onDrag uses to find list
        // indexes.
        image1.setTag(imageUris.get(0));
        image2.setTag(imageUris.get(1));
        image3.setTag(imageUris.get(2));

    }

    /**
     * Re-blurs the background at a chosen radius by capturing the dim view and writing the result
     * into the blur view on a background task. Example: radius 0 becomes 1, radius 10 stays 10.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        // The blur view is emptied first and stays empty until the asynchronous result arrives.
        blurView.setImageDrawable(null);

        if (blurRadius == 0) {
            blurRadius = 1;
        }

        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Makes a chosen URI the background: clearing the first-image flag and storing the URI means a
     * later bindViews takes the URI branch. backgroundResId is left as it is.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;

        dimView.setImageURI(uri);
        blurView.setImageURI(uri);
        // Any failure clears bitmap, so no older background is blurred.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            bitmap = null;
        }

        applyBlur();
    }

    /**
     * Makes a drawable resource the background, clearing the first-image flag and the stored URI
     * so bindViews would next pick this resource.
     */
    public void setImageFromResource(int id) {

        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = id;

        dimView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);

        CollageEditingActivity.backgroundUri = null;

        applyBlur();
    }


    /**
     * Handles the editor's return; only an OK result with request code 20 and the isImageEdited
     * flag set changes anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 20:

                    if(CollageEditingActivity.isImageEdited){

                        // editingImageKey, set in onClick, chooses which slot and list index takes
                        // the edited URI: img1 to 0, img2 to 1, img3 to 2.
                        if(CollageEditingActivity.editingImageKey.equals("img1")){

                            imageUris.set(0,CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image1);

                            image1.setTag(CollageEditingActivity.editingImageUri);

                            // The key is reset so a later result cannot write to this slot again.
                            CollageEditingActivity.editingImageKey = "";

                        }else if(CollageEditingActivity.editingImageKey.equals("img2")){

                            imageUris.set(1,CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image2);

                            image2.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";

                        }else if(CollageEditingActivity.editingImageKey.equals("img3")){

                            imageUris.set(2,CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(image3);

                            image3.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";
                        }

                        // The flag is cleared even when the key matched no slot.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }

        }
    }

    /**
     * Stores the tapped slot's key and current URI in CollageEditingActivity's static fields, then
     * starts the editor; onActivityResult reads those fields back.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_Image1:

                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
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

            default:
                break;

        }
    }

    /**
     * Returns true for every drag event so the view keeps receiving the drag through to the drop;
     * only ACTION_DROP does any work.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {

            case DragEvent.ACTION_DROP:

                ImageView viewTarget = (ImageView) v;
                // The source view travels as the drag's local state, set by DragStartListener.
                DragPayload dragPayload = (DragPayload) event.getLocalState();
                ImageView viewSource = (ImageView) dragPayload.view;

                Drawable sDrawable = viewSource.getDrawable();
                // Drawables are exchanged directly, so nothing is reloaded from the URIs.
                viewSource.setImageDrawable(viewTarget.getDrawable());
                viewTarget.setImageDrawable(sDrawable);

                Uri temp = (Uri)v.getTag();

                // Swaps the two URIs' list positions, found by indexOf on the tags. Example: list
                // [A, B, C], dragging slot 1 (A) onto slot 3 (C) gives indexes 2 and 0 and list
                // [C, B, A]. Dropping a view on itself swaps an index with itself and changes
                // nothing. With duplicate URIs, indexOf finds the first match.
                Collections.swap(imageUris, imageUris.indexOf(temp), imageUris.indexOf(viewSource.getTag()));
                // Tags are exchanged so each view's tag matches its new drawable and list entry.
                v.setTag(viewSource.getTag());
                viewSource.setTag(temp);

                break;

        }
        return true;
    }


    /**
     * Long-press listener shared by the three slots; returning true consumes the long press, so no
     * click follows on release.
     */
    private final class DragStartListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            // Starts a drag and drop operation when a view is long pressed
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), new DragPayload(v), 0);
            return true;
        }
    }

    /**
     * Carries the view that started the drag, which onDrag reads back as the swap source.
     */
    class DragPayload {
        View view;

        DragPayload(View v) {
            view = v;
        }
    }

    /**
     * Inflates the three-slot layout, then runs bindViews and loadImages in that order before
     * returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_collage_3_1, container, false);
        bindViews();
        loadImages();
        return rootView;
    }

}
