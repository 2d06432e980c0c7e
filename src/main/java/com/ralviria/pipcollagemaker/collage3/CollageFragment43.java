/*
 * Shows four picked images over a blurred background, and lets the user open one image for editing
 * or swap two images by dragging. onCreateView inflates the layout. setupViews then binds the four
 * TouchImageViews and chooses the background, and loadThumbnails fills each slot and tags its view
 * with the slot's URI. The view tags, the shared static pickedUris list and static fields on
 * CollageEditingActivity are the state that the click, result and drop handlers read and write. A
 * slot's tag and its list entry must therefore always change together.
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

public class CollageFragment43 extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * After setupViews this points at the same list as ImagePickerActivity.selectedImageUris, so the
     * set calls in onActivityResult change that list too.
     */
    public static ArrayList<Uri> pickedUris = new ArrayList<>();

    /**
     * Root of the inflated layout. setBlurRadius looks up both blur views through it again.
     */
    private View rootView;
    private ImageView blurView;
    /**
     * Holds the unblurred background that setBlurRadius captures as the source for Blurry.
     */
    private ImageView blurDmView;
    TouchImageView imageView1, imageView2, imageView3, imageView4;
    /**
     * Last blur radius applied. applyBlur stores 25, and setBlurRadius stores the requested value
     * with 0 raised to 1.
     */
    private int blurRadius;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_collage_4_3, container, false);
        // setupViews must run first, because it assigns pickedUris and the image views that
        // loadThumbnails reads.
        setupViews();
        loadThumbnails();
        return rootView;
    }

    /**
     * Background bitmap that applyBlur passes to BlurHelper. It is left null when a content URI
     * cannot be read, and unchanged when no background source is set.
     */
    Bitmap sourceBitmap;

    private void setupViews() {
        // Assigned before any get call below, so the background and thumbnails come from the
        // picker's current selection and not from the empty initial list.
        pickedUris = ImagePickerActivity.selectedImageUris;
        imageView1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Every slot gets the same three hooks: a long press starts a drag, a tap opens the
        // editor, and the view also takes drops.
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

        // The background source is chosen in a fixed order: first picked image, then a saved
        // background URI, then a resource id. If none is set, the views keep the layout's image
        // and applyBlur runs with whatever sourceBitmap already holds.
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
            // Clearing the resource id leaves the URI as the only stored background source.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }

        // Runs on every path, so after setup the blurred view always reflects radius 25.
        applyBlur();

    }

    /**
     * Replaces what blurView shows with BlurHelper's result for sourceBitmap at 25, and records 25
     * as the current radius.
     */
    private void applyBlur() {
        Bitmap blur = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurView.setImageBitmap(blur);
        blurRadius = 25;
    }

    /**
     * Needs at least four entries in pickedUris, or get throws IndexOutOfBoundsException. Slot n
     * is fed entry n-1, and the tags set below are what onClick and onDrag read back.
     */
    private void loadThumbnails() {
        r.a(getActivity()).a(new File(pickedUris.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView1);
        r.a(getActivity()).a(new File(pickedUris.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView2);
        r.a(getActivity()).a(new File(pickedUris.get(2).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView3);
        r.a(getActivity()).a(new File(pickedUris.get(3).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(imageView4);
        // After these lines, each slot's tag equals its pickedUris entry. The drop handler relies
        // on that match to find list indexes.
        imageView1.setTag(pickedUris.get(0));
        imageView2.setTag(pickedUris.get(1));
        imageView3.setTag(pickedUris.get(2));
        imageView4.setTag(pickedUris.get(3));
    }

    /**
     * Clears blurView, then has Blurry capture iv_blur_dm and write a blurred copy into iv_blur
     * asynchronously, so the image appears after this call returns. A value of 0 becomes 1. For
     * example, 0 gives radius 1 and 12 gives 12. Negative values pass through unchanged.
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
     * Stores the URI as the background and turns off the first-image option, so a later setupViews
     * picks this URI. Any exception while reading leaves sourceBitmap null before the blur.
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
     * Resource counterpart. It stores the id and clears backgroundUri, so a later setupViews falls
     * through to the resource branch, then blurs again.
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
        // Request 20 is the code that onClick uses to start ImageEditingActivity. Other codes are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                // Needs both RESULT_OK and CollageEditingActivity.isImageEdited. Otherwise the key
                // and URI stay as onClick left them.
                if (resultCode == Activity.RESULT_OK && CollageEditingActivity.isImageEdited) {
                    // editingImageKey, set in onClick, names the slot to update. Each branch replaces
                    // the list entry, reloads the view and its tag, then clears the slot.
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
                    // Cleared whether or not a key matched, so the flag cannot carry over to the
                    // next result.
                    CollageEditingActivity.isImageEdited = false;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // For example, tapping iv_Image3 stores key "img3" and that view's tag. onActivityResult
        // then writes the returned URI into pickedUris index 2 and imageView3.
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
         * The ClipData is empty. The dragged view travels as local state in a DragItem, which
         * onDrag reads on drop. Returning true consumes the long press, so no click follows it.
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
     * Wraps the view a drag started from, passed to startDrag as local state.
     */
    class DragItem {

        View view;

        DragItem(View v) {
            view = v;
        }
    }

    /**
     * Returns true for every event, including ACTION_DRAG_STARTED, which Android needs in order to
     * keep sending later events such as ACTION_DROP to this view. Only the drop acts.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        ImageView targetView = (ImageView) v;
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                DragItem dragItem = (DragItem) event.getLocalState();
                ImageView sourceView = (ImageView) dragItem.view;
                // The source drawable is held in temp, so neither image is lost during the swap.
                Drawable temp = sourceView.getDrawable();

                // copy targetView to sourceView
                sourceView.setImageDrawable(targetView.getDrawable());
                // copy sourceView to targetView
                targetView.setImageDrawable(temp);
                // Despite its name, this holds the drop target's URI. It is saved before v's tag
                // is overwritten.
                Uri sourceUri = (Uri) v.getTag();
                // Swaps the list entries found by each view's tag, then swaps the tags. For
                // example, with [A,B,C,D], dragging slot 2 onto slot 4 gives [A,D,C,B], with slot
                // 4 tagged B and slot 2 tagged D. Dropping a view on itself finds the same index
                // twice and changes nothing.
                Collections.swap(pickedUris, pickedUris.indexOf(sourceUri), pickedUris.indexOf(sourceView.getTag()));
                v.setTag(sourceView.getTag());
                sourceView.setTag(sourceUri);

                break;
        }
        return true;
    }
}
