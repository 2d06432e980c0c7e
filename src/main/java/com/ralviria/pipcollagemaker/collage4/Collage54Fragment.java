/*
 * Lays out five photos over a blurred background that the user can edit, swap by dragging and
 * change. onCreateView inflates the layout, initViews binds the five TouchImageView slots and
 * picks the background, and loadImages fills the slots from selectedImages. The slots' tags carry
 * their Uris, which onClick, onActivityResult and onDrag keep matched to the pictures and list
 * entries. Background choice and the editor hand-off travel through static fields of
 * CollageEditingActivity instead of Intent extras.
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

import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.Activities.ImageEditingActivity;
import com.ralviria.pipcollagemaker.ImageViews.BlurHelper;
import com.ralviria.pipcollagemaker.ImageViews.TouchImageView;
import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.blurry.Blurry;

public class Collage54Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Reassigned in initViews to the picker's own list object, so edits stored here also appear in
     * ImagePickerActivity.selectedImageUris.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();
    /**
     * Bitmap that applyBlur blurs. It is set by initViews and both setImageFrom methods, and
     * initViews leaves it as is when no background is stored.
     */
    Bitmap blurBitmap;
    private View rootView;
    /**
     * Target of every blur, from applyBlur and from setBlurRadius.
     */
    private ImageView blurView;
    /**
     * Keeps the unblurred background, which setBlurRadius captures as input, so it must keep the
     * plain image.
     */
    private ImageView blurDmView;
    /**
     * Current radius: 25 after applyBlur, otherwise the value passed to setBlurRadius with 0
     * raised to 1.
     */
    private int blurRadius;

    /**
     * Five slots where slot k shows and is tagged with selectedImages entry k-1, a pairing the
     * edit and drag handlers preserve.
     */
    TouchImageView image1, image2, image3, image4, image5;

    //////////////////////////////////////////////////////////////////////////////
    // INIT IMAGES
    //////////////////////////////////////////////////////////////////////////////
    private void initViews() {
        // At least five Uris must be in the picker's list by now, since loadImages reads indices 0
        // to 4.
        selectedImages = ImagePickerActivity.selectedImageUris;
        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each slot gets a fresh long-press listener to begin dragging, plus this fragment for
        // clicks and drops, and the next four slots repeat this.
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

        image4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        image4.setOnLongClickListener(new DragStartListener());
        image4.setOnClickListener(this);
        image4.setOnDragListener(this);

        image5 = (TouchImageView) rootView.findViewById(R.id.iv_Image5);
        image5.setOnLongClickListener(new DragStartListener());
        image5.setOnClickListener(this);
        image5.setOnDragListener(this);

        // The background source is chosen in the order first photo, then backgroundUri, then
        // backgroundResId, and is loaded into both views before applyBlur replaces blurView's
        // copy.
        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);
        if (CollageEditingActivity.useFirstImageBackground) {
            // decodeFile reads the Uri's string as a file path and yields null if it cannot decode
            // it.
            blurDmView.setImageURI(selectedImages.get(0));
            blurView.setImageURI(selectedImages.get(0));
            blurBitmap = BitmapFactory.decodeFile(String.valueOf(selectedImages.get(0)));
        } else {
            if (CollageEditingActivity.backgroundUri != null) {
                blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
                blurView.setImageURI(CollageEditingActivity.backgroundUri);
                try {
                    // getBitmap goes through the content resolver and throws IOException on
                    // failure, which is logged and leaves blurBitmap null.
                    blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    blurBitmap = null;
                }
                // With the resource id cleared, the Uri is the only stored background.
                CollageEditingActivity.backgroundResId = 0;
            } else {
                // Last fallback; when the resource id is also 0, neither view nor blurBitmap
                // changes.
                if (CollageEditingActivity.backgroundResId != 0) {
                    blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
                    blurView.setImageResource(CollageEditingActivity.backgroundResId);
                    blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
                    CollageEditingActivity.backgroundUri = null;
                }
            }
        }
        // Reached on every branch, even when no background source was stored.
        applyBlur();
    }
//////////////////////////////////////////////////////////////////////////////
    // END OF VIEW INIT
//////////////////////////////////////////////////////////////////////////////

    private void applyBlur() {
        // Blurs at a fixed radius of 25 into blurView, over the plain image just set, while
        // blurDmView keeps the unblurred one.
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurBitmap, 25));
        blurRadius = 25;
    }


    //////////////////////////////////////////////////////////////////////////////
    // LOAD SELECTED IMAGES TO IMAGEVIEW
    //////////////////////////////////////////////////////////////////////////////
    private void loadImages() {
        // Five entries are required, or get throws IndexOutOfBoundsException. Each Uri string is
        // opened as a file path, scaled to 700 by 700, with R.drawable.image as both placeholder
        // and error picture.
        Picasso.with(getActivity()).load(new File(selectedImages.get(0).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image1);
        Picasso.with(getActivity()).load(new File(selectedImages.get(1).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image2);
        Picasso.with(getActivity()).load(new File(selectedImages.get(2).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image3);
        Picasso.with(getActivity()).load(new File(selectedImages.get(3).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image4);
        Picasso.with(getActivity()).load(new File(selectedImages.get(4).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image5);

        // The tags are how onClick finds each slot's Uri and how onDrag swaps them, so they must
        // match the list entries slot for slot.
        image1.setTag(selectedImages.get(0));
        image2.setTag(selectedImages.get(1));
        image3.setTag(selectedImages.get(2));
        image4.setTag(selectedImages.get(3));
        image5.setTag(selectedImages.get(4));
    }
    //////////////////////////////////////////////////////////////////////////////
    // END OF LOAD IMAGE
    //////////////////////////////////////////////////////////////////////////////

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        // Emptying blurView first removes the old blur until the asynchronous one arrives.
        blurView.setImageDrawable(null);
        // Zero is raised to 1, so 0 gives 1 while 8 stays 8. Blurry captures the plain view
        // iv_blur_dm and draws the blurred copy into iv_blur asynchronously, with sampling 1 so
        // the capture is not scaled down first.
        if (blurRadius == 0) blurRadius = 1;
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Sets a Uri background. A decode failure clears blurBitmap, so no older background is
     * blurred.
     */
    public void setImageFromUri(Uri uri) {
        // initViews checks this flag before backgroundUri, so it must be turned off for the Uri to
        // apply.
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);
        try {
            blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception ignored) {
            blurBitmap = null;
        }
        applyBlur();
    }

    public void setImageFromResource(int resource) {
        // The flag is cleared because initViews tests it ahead of both stored sources.
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resource;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        // initViews prefers backgroundUri over backgroundResId, so a leftover Uri would override
        // this resource on the next onCreateView.
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    /**
     * Handles request 20 from onClick only after an edit (isImageEdited). The keyed slot's list
     * entry, picture and tag take the edited Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the editor was cancelled or failed, nothing changes and the static edit state stays
        // set.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 20:
                if (CollageEditingActivity.isImageEdited) {
                    // The key comes from onClick. For example "img2" writes index 1, loads image2,
                    // retags it and clears the key.
                    if (CollageEditingActivity.editingImageKey.equals("img1")) {
                        selectedImages.set(0, CollageEditingActivity.editingImageUri);
                        Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image1);
                        image1.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                        selectedImages.set(1, CollageEditingActivity.editingImageUri);
                        Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image2);
                        image2.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img3")) {
                        selectedImages.set(2, CollageEditingActivity.editingImageUri);
                        Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image3);
                        image3.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img4")) {
                        selectedImages.set(3, CollageEditingActivity.editingImageUri);
                        Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image4);
                        image4.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    } else if (CollageEditingActivity.editingImageKey.equals("img5")) {
                        selectedImages.set(4, CollageEditingActivity.editingImageUri);
                        Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image5);
                        image5.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    }
                    // Cleared whether or not a key matched, so a later result with no new edit
                    // does nothing.
                    CollageEditingActivity.isImageEdited = false;
                }
                break;

            default:
                break;
        }
    }

    /////////////////////////////////////////////////////////////
    // OPEN IMAGE EDITOR
    /////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // No extras go in the Intent: the slot key and its tagged Uri are placed in
        // CollageEditingActivity's static fields before the editor starts, and request code 20
        // sends the result to onActivityResult.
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
    //////////////////////////////////////////////////////////////////////////////
    // END OF IMAGE EDITOR
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews has to come first, since it sets selectedImages and the slot fields that
        // loadImages uses.
        rootView = inflater.inflate(R.layout.fragment_collage_5_4, container, false);
        initViews();
        loadImages();
        return rootView;
    }

    //////////////////////////////////////////////////////////////////////////////
    // CHECK IMAGE DRAG PROCESS
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Answers true to all events to stay a drop target. On ACTION_DROP, source and target swap
        // drawables, tags and their selectedImages entries.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // The local state must be the DragData from DragStartListener. The names are
                // crossed: dropped is the source's picture and dragged the target's.
                ImageView target = (ImageView) v;
                ImageView source = (ImageView) ((DragData) event.getLocalState()).view;
                Drawable dropped = source.getDrawable();
                Drawable dragged = target.getDrawable();

                source.setImageDrawable(dragged);
                target.setImageDrawable(dropped);
                Uri tag = (Uri) v.getTag();
                // Both tags must be in the list, or indexOf returns -1 and swap throws. Example:
                // list [A, B, C, ...], dragging slot 3 (tag C) onto slot 1 (tag A) swaps indices 0
                // and 2 into [C, B, A, ...], leaving slot 1 tagged C and slot 3 tagged A. A drop
                // onto its own slot swaps an entry with itself and changes nothing.
                Collections.swap(selectedImages, selectedImages.indexOf(tag), selectedImages.indexOf(source.getTag()));
                v.setTag(source.getTag());
                source.setTag(tag);

                break;

            default:
                break;
        }
        return true;

    }
    /**
     * Carries the slot a drag began from, which onDrag reads as the source.
     */
    class DragData {
        View view;

        DragData(View view){
            this.view = view;
        }
    }

    /**
     * The ClipData is empty because the payload travels as DragData local state, seen only by drag
     * listeners in the same activity. Returning true consumes the long press, so the slot's click
     * does not also fire.
     */
    private final class DragStartListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), new DragData(view), 0);
            return true;
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    // END OF DRAG PROCESS
    //////////////////////////////////////////////////////////////////////////////
}
