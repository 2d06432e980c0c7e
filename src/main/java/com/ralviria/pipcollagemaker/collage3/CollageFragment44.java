/*
 * Lays out four picked images in the fragment_collage_4_4 layout over a blurred background. A tap
 * sends one image to the editor, and a long-press drag swaps two. onCreateView inflates the view
 * and calls setupViews, which binds the slots and picks a background, and then loadThumbnails,
 * which fills the slots and stores each slot's URI as its view tag. Handlers coordinate through
 * those tags, the static pickedUris list and static fields on CollageEditingActivity, so any
 * change to a slot must update its tag and list entry together.
 */
package com.ralviria.pipcollagemaker.collage3;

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

public class CollageFragment44 extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * setupViews makes this the same list object as ImagePickerActivity.selectedImageUris, so edits
     * written in onActivityResult land in that list as well.
     */
    public static ArrayList<Uri> pickedUris = new ArrayList<>();

    /**
     * Inflated root. setBlurRadius finds iv_blur and iv_blur_dm through it.
     */
    private View rootView;
    private ImageView blurView;
    /**
     * Unblurred copy of the background, used by setBlurRadius as Blurry's capture source.
     */
    private ImageView blurDmView;
    TouchImageView imageView1, imageView2, imageView3, imageView4;
    /**
     * Most recent radius: 25 after applyBlur, or the slider value from setBlurRadius with 0 turned
     * into 1.
     */
    private int blurRadius;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_collage_4_4, container, false);
        // Order matters here, because loadThumbnails reads pickedUris and the slot views, which
        // setupViews assigns.
        setupViews();
        loadThumbnails();
        return rootView;
    }

    /**
     * Input to applyBlur. It becomes null if the background URI cannot be decoded, and keeps its
     * old value when no background branch runs.
     */
    Bitmap sourceBitmap;

    private void setupViews() {
        // Done before the get calls below, so the initial empty list is never indexed.
        pickedUris = ImagePickerActivity.selectedImageUris;
        imageView1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each slot is given identical hooks: long press to drag, tap to edit, and drop target for
        // swaps.
        imageView1.setOnLongClickListener(new DragStartListener());
        imageView1.setOnClickListener(this);
        imageView1.setOnDragListener(this);

        imageView2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        imageView2.setOnLongClickListener(new DragStartListener());
        imageView2.setOnClickListener(this);
        imageView2.setOnDragListener(this);

        imageView3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        imageView3.setOnLongClickListener(new DragStartListener());
        imageView3.setOnClickListener(this);
        imageView3.setOnDragListener(this);

        imageView4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        imageView4.setOnLongClickListener(new DragStartListener());
        imageView4.setOnClickListener(this);
        imageView4.setOnDragListener(this);



        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Priority is first picked image, then backgroundUri, then backgroundResId. With none set,
        // the layout's image stays and the blur uses the existing sourceBitmap.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDmView.setImageURI(pickedUris.get(0));
            blurView.setImageURI(pickedUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(pickedUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Zeroing the resource id keeps the URI as the single stored background.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }

        // Called on every branch, so setup always ends with a radius-25 blur.
        applyBlur();

    }

    /**
     * Shows BlurHelper's output for sourceBitmap at 25 in blurView and records 25 as the radius.
     */
    private void applyBlur() {
        Bitmap blur = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurView.setImageBitmap(blur);
        blurRadius = 25;
    }

    /**
     * pickedUris must have at least four entries, or get throws IndexOutOfBoundsException. Slot 1
     * takes index 0 through slot 4 at index 3, and the tags set after the loads are read by
     * onClick and onDrag.
     */
    private void loadThumbnails() {
        r.a(getActivity()).a(new File(pickedUris.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView1);
        r.a(getActivity()).a(new File(pickedUris.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView2);
        r.a(getActivity()).a(new File(pickedUris.get(2).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView3);
        r.a(getActivity()).a(new File(pickedUris.get(3).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView4);
        // Tags mirror pickedUris by index. onDrag uses them with indexOf to locate list positions.
        imageView1.setTag(pickedUris.get(0));
        imageView2.setTag(pickedUris.get(1));
        imageView3.setTag(pickedUris.get(2));
        imageView4.setTag(pickedUris.get(3));
    }

    /**
     * Empties blurView, then lets Blurry blur a capture of iv_blur_dm into iv_blur off the calling
     * thread, so the result shows later. An input of 0 is raised to 1, and any other value, such
     * as 8, is used as given.
     */
    public void setBlurRadius(int continuousValue) {
        blurRadius = continuousValue;
        blurView.setImageDrawable(null);
        if (blurRadius == 0) {
            blurRadius = 1;
        }
        Blurry.with(getActivity()).radius(blurRadius).sampling(1).async().capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Saves the URI as the background and disables the first-image option, so a rebuilt view picks
     * the URI branch. A read failure of any exception type leaves sourceBitmap null before
     * blurring.
     */
    public void setImageFromUri(Uri selectedImagePath) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = selectedImagePath;
        blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
        blurView.setImageURI(CollageEditingActivity.backgroundUri);

        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    /**
     * Stores the resource id and nulls backgroundUri, so a rebuilt view reaches the resource
     * branch, then blurs again.
     */
    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;
        blurDmView.setImageResource( CollageEditingActivity.backgroundResId);
        blurView.setImageResource( CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 20, the code onClick starts ImageEditingActivity with, is handled.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                // Applies only if the result is RESULT_OK and CollageEditingActivity.isImageEdited
                // is set. Otherwise nothing is changed.
                if (resultCode == Activity.RESULT_OK && CollageEditingActivity.isImageEdited) {
                    // editingImageKey, written in onClick, picks the slot. Each branch updates the
                    // list entry, the view and its tag, then clears the slot name.
                    if (CollageEditingActivity.editingImageKey.equals("img1")) {
                        pickedUris.set(0, CollageEditingActivity.editingImageUri);
                        r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView1);
                        imageView1.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                        pickedUris.set(1, CollageEditingActivity.editingImageUri);
                        r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView2);
                        imageView2.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img3")) {
                        pickedUris.set(2, CollageEditingActivity.editingImageUri);
                        r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView3);
                        imageView3.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img4")) {
                        pickedUris.set(3, CollageEditingActivity.editingImageUri);
                        r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView4);
                        imageView4.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    }
                    // Reset even when no key matched, so a stale flag cannot affect a later
                    // result.
                    CollageEditingActivity.isImageEdited = false;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // For example, tapping iv_Image2 records "img2" and imageView2's tag. A successful edit
        // then replaces pickedUris index 1 and reloads imageView2.
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) imageView1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) imageView2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
            case R.id.iv_Image3:
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri) imageView3.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
            case R.id.iv_Image4:
                CollageEditingActivity.editingImageKey = "img4";
                CollageEditingActivity.editingImageUri = (Uri) imageView4.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
        }
    }

    //swapping functionalities

    private final class DragStartListener implements View.OnLongClickListener {

        /**
         * No data goes in the ClipData. The source view rides along as DragItem local state for
         * onDrag. Returning true consumes the long press, so no click is fired after it.
         */
        @Override
        public boolean onLongClick(View view) {

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            DragItem dragItem = new DragItem(view);
            view.startDrag(data, shadowBuilder, dragItem, 0);
            return true;
        }
    }

    /**
     * Carries the view a drag began on, given to startDrag as local state.
     */
    class DragItem {

        View view;

        DragItem(View v) {
            view = v;
        }
    }

    /**
     * Answers true for all actions, including ACTION_DRAG_STARTED, which Android requires before
     * it delivers ACTION_DROP to this view. Only the drop swaps anything.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        ImageView targetView = (ImageView) v;
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                DragItem dragItem = (DragItem) event.getLocalState();
                ImageView sourceView = (ImageView) dragItem.view;
                // The source drawable is kept in temp, so the two images trade places without
                // either being lost.
                Drawable temp = sourceView.getDrawable();

                // copy targetView to sourceView
                sourceView.setImageDrawable(targetView.getDrawable());
                // copy sourceView to targetView
                targetView.setImageDrawable(temp);
                // Named sourceUri, but holds the drop target's tag. It is read before v's tag
                // changes.
                Uri sourceUri = (Uri) v.getTag();
                // Swaps the list entries located by the two tags, then swaps the tags themselves.
                // For example, [A,B,C,D] with slot 1 dropped on slot 3 becomes [C,B,A,D], with
                // slot 3 tagged A and slot 1 tagged C. A drop on the same view swaps an index with
                // itself and has no effect.
                Collections.swap(pickedUris, pickedUris.indexOf(sourceUri), pickedUris.indexOf(sourceView.getTag()));
                v.setTag(sourceView.getTag());
                sourceView.setTag(sourceUri);

                break;
        }
        return true;
    }
}
