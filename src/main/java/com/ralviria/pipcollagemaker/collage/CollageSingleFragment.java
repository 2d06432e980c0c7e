/*
 * Shows a single-layout collage of two photos over a blurred background. A long press drags one
 * photo onto the other to swap them, and a tap opens that photo in the editor. onCreateView
 * inflates the layout, then initViews chooses and blurs the background before loadImages fills
 * both slots. State is shared through statics: selectedImages becomes the picker's own list, and
 * CollageEditingActivity fields carry the background choice and the slot being edited to the
 * editor and back into onActivityResult. Each photo view's tag holds the URI it shows, tying views
 * to list entries.
 */
package com.ralviria.pipcollagemaker.collage;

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

import com.squareup.picasso.Picasso;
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

public class CollageSingleFragment extends Fragment implements View.OnClickListener, View.OnDragListener {


    /**
     * After initViews this refers to the picker's list itself, so set and swap here change that
     * same list. Entry 0 fills the first slot and entry 1 the second.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();
    private View rootView;
    TouchImageView imageView1;
    ImageView imageView2;

    /**
     * Last radius requested; applyBlur resets it to 25.
     */
    private int blurRadius;
    /**
     * A bitmap of source to be blurred
     */
    Bitmap sourceBitmap;

    /**
     * Shows the blurred background
     */
    private ImageView blurView;

    /**
     * Unblurred background, used as the source of the blur
     */
    private ImageView blurDmView;

    public CollageSingleFragment() {

    }


    /**
     * Background precedence: the first selected photo wins if useFirstImageBackground is set, then
     * backgroundUri, then backgroundResId. If none applies, sourceBitmap keeps its prior value and
     * is still passed to applyBlur.
     */
    private void initViews() {
        selectedImages = ImagePickerActivity.selectedImageUris;

        imageView1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // A long press starts a drag and a tap opens the editor; each view is also a drop target
        // for the other.
        imageView1.setOnLongClickListener(new DragStarter());
        imageView1.setOnClickListener(this);
        imageView1.setOnDragListener(this);

        imageView2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        imageView2.setOnLongClickListener(new DragStarter());
        imageView2.setOnClickListener(this);
        imageView2.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        if(CollageEditingActivity.useFirstImageBackground){
            blurDmView.setImageURI(selectedImages.get(0));
            blurView.setImageURI(selectedImages.get(0));
            // The URI's string form is decoded as a file path, the same way loadImages opens
            // photos.
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(selectedImages.get(0)));
        }else if(CollageEditingActivity.backgroundUri != null){
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // If the read fails, sourceBitmap is null while both views still show the URI.
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // After this branch only one of backgroundUri and backgroundResId stays set.
            CollageEditingActivity.backgroundResId = 0;
        }else if(CollageEditingActivity.backgroundResId != 0){
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }

        applyBlur();
    }


    /**
     * Applies blur to the sourceBitmap
     */
    private void applyBlur() {
        // Always blurs with a fixed radius of 25 through BlurHelper, whatever setBlurRadius chose
        // last, and records 25 to match what is shown.
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), sourceBitmap, 25));
        blurRadius = 25;
    }
    /**
     * Needs at least two entries in selectedImages. Each photo is read from the file path given by
     * its URI string and scaled to 700 by 700. R.drawable.image is shown while loading or on
     * error.
     */
    private void loadImages() {
        Picasso.with(getActivity()).load(new File(selectedImages.get(0).toString()))
                .resize(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(imageView1);
        Picasso.with(getActivity()).load(new File(selectedImages.get(1).toString()))
                .resize(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(imageView2);

        // Tags are set right away rather than when Picasso finishes, so clicks and drags already
        // find the URI while a load is still pending.
        imageView1.setTag(selectedImages.get(0));
        imageView2.setTag(selectedImages.get(1));
    }
    /**
     * Re-blurs the unblurred copy held by blurDmView into blurView asynchronously through Blurry
     * at full sampling. A radius of 0 becomes 1, so setBlurRadius(0) blurs with radius 1. blurView
     * is emptied first and stays empty until the async result lands.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        blurView.setImageDrawable(null);

        if (blurRadius == 0) {
            blurRadius = 1;
        }

        Blurry.with(getActivity()).radius(blurRadius).sampling(1).async().capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Switches the background to a chosen URI and stores it in the shared statics so a later
     * initViews restores it. backgroundResId is left as it is, but initViews checks backgroundUri
     * first.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);

        try {
            // If loading fails, sourceBitmap is cleared, so no older background is blurred.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception ignore) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    /**
     * Switches the background to a drawable resource. Clearing backgroundUri matters because
     * initViews checks it before backgroundResId.
     */
    public void setImageFromResource(int res) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = res;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);

        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request 20 is the editor started in onClick. The result applies only when isImageEdited
        // is set. editingImageKey ("img1" or "img2") picks the slot, and both flags are reset
        // afterwards so a later result is not applied twice.
        switch(requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    if(CollageEditingActivity.isImageEdited){
                        if(CollageEditingActivity.editingImageKey.equals("img1")){
                            // The list entry and the view tag are replaced together so a later
                            // drag swap still finds the edited URI by indexOf.
                            selectedImages.set(0,CollageEditingActivity.editingImageUri);
                            Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .resize(700, 700)
                                    .placeholder(R.drawable.image)
                                    .error(R.drawable.image)
                                    .into(imageView1);
                            imageView1.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }else if(CollageEditingActivity.editingImageKey.equals("img2")){
                            selectedImages.set(1,CollageEditingActivity.editingImageUri);
                            Picasso.with(getActivity()).load(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .resize(700, 700)
                                    .placeholder(R.drawable.image)
                                    .error(R.drawable.image)
                                    .into(imageView2);
                            imageView2.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";
                        }
                        CollageEditingActivity.isImageEdited = false;
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Stores which slot and which URI are being edited in CollageEditingActivity's statics,
        // then opens ImageEditingActivity with request code 20, which onActivityResult matches.
        switch (v.getId()){
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) imageView1.getTag();
                Intent intent2 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent2, 20);
                break;

            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) imageView2.getTag();
                Intent intent21 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent21, 20);
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain iv_Image1, iv_Image2, iv_blur_dm and iv_blur. initViews runs
        // before loadImages because it sets the selectedImages that loadImages reads.
        rootView = inflater.inflate(R.layout.fragment_collage_2_1, container, false);
        initViews();
        loadImages();

        return rootView;
    }

    /**
     * The ClipData is empty; the dragged view travels as local state in a DragState, which a drop
     * can read only within the same activity.
     */
    private final class DragStarter implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), new DragState(v),0);
            // Consuming the long press keeps a click from also firing and opening the editor.
            return true;
        }
    }

    /**
     * Carries the view a drag began on so onDrag can swap with it.
     */
    class DragState {

        View draggedView;

        DragState(View draggedView) {
            this.draggedView = draggedView;
        }
    }

    /**
     * Returns true for every action, ACTION_DRAG_STARTED included, so both photo views keep
     * receiving drag events and accept drops; only ACTION_DROP does any work.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch(event.getAction()) {

            case DragEvent.ACTION_DROP:

                ImageView targetImage = (ImageView) v;

                ImageView draggedImage = (ImageView) ((DragState) event.getLocalState()).draggedView;
                // Drawables are swapped directly, so nothing is reloaded from disk.
                Drawable temp = draggedImage.getDrawable();
                draggedImage.setImageDrawable(targetImage.getDrawable());
                targetImage.setImageDrawable(temp);

                // Next the two URIs are swapped in selectedImages and in the tags so list order,
                // tags and pictures stay aligned. For example, dragging slot 2 onto slot 1 with
                // list [A, B] gives [B, A]. Dropping a view on itself finds the same index twice
                // and changes nothing.
                Uri savedTargetUri = (Uri) v.getTag();
                Collections.swap(selectedImages, selectedImages.indexOf(savedTargetUri), selectedImages.indexOf(draggedImage.getTag()));
                v.setTag(draggedImage.getTag());
                draggedImage.setTag(savedTargetUri);

                break;

        }
        return true;
    }
}
