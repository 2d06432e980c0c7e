/*
 * Shows two picked photos over a blurred background and lets the user edit, swap and re-blur them.
 * onCreateView inflates the layout, setupViews wires both photo views and picks the background
 * from CollageEditingActivity's static fields, and loadImages then fills the photos from images. A
 * tap records the slot and URI in those static fields and starts ImageEditingActivity, whose
 * result writes the new URI back into that slot. A drop swaps drawables, tags and list entries
 * together, so each view's tag keeps matching its images index.
 */
package com.ralviria.pipcollagemaker.collage;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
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
import com.ralviria.pipcollagemaker.ImageViews.TouchImageView;
import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.blurry.Blurry;

public class CollageFragment24 extends Fragment implements View.OnClickListener, View.OnDragListener {
    /**
     * Shared across instances. setupViews points it at ImagePickerActivity.selectedImageUris, so
     * images.set below writes into that same list.
     */
    public static ArrayList<Uri> images = new ArrayList<>();
    TouchImageView image1;
    ImageView image2;
    private View rootView;
    /**
     * Receives the blurred background, from applyBlur or from Blurry in setBlurRadius.
     */
    private ImageView blurView;
    /**
     * Holds the plain background; setBlurRadius captures this view as its blur source.
     */
    private ImageView blurDmView;
    /**
     * Reset to 25 by applyBlur; set to the caller's value by setBlurRadius, with 0 raised to 1.
     */
    private int blurRadius;
    /**
     * Decoded background passed to BlurHelper.blur; null after a failed URI load.
     */
    Bitmap bitmap;

    /**
     * Must run after rootView is inflated and before loadImages, which uses the images list and
     * photo views set here.
     */
    private void setupViews() {
        images = ImagePickerActivity.selectedImageUris;

        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        image1.setOnLongClickListener(new DragStarter());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);

        image2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new DragStarter());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);
        // Sources are tried in order: first photo, stored URI, resource id; if none applies,
        // bitmap keeps its current value and is still blurred.
        if (CollageEditingActivity.useFirstImageBackground) {

            blurDmView.setImageURI(images.get(0));
            blurView.setImageURI(images.get(0));

            bitmap = BitmapFactory.decodeFile(String.valueOf(images.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            // Zeroing the resource id here, and clearing the URI in the next branch, leaves only
            // one background source recorded.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);

            Resources resources = getActivity().getResources();
            bitmap = BitmapFactory.decodeResource(resources, CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }
        applyBlur();
    }

    /**
     * Fixed radius 25, stored in blurRadius so the field matches what is shown.
     */
    private void applyBlur() {
        blurView.setImageBitmap(com.ralviria.pipcollagemaker.ImageViews.BlurHelper.blur(getActivity(), bitmap, 25));
        blurRadius = 25;
    }
    /**
     * Precondition: images holds at least two entries, or get(1) throws IndexOutOfBoundsException;
     * entry 0 goes to image1 and entry 1 to image2.
     */
    private void loadImages(){
        r.a(getActivity()).a(new File(images.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
        r.a(getActivity()).a(new File(images.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image2);

        image1.setTag(images.get(0));
        image2.setTag(images.get(1));
    }


    /**
     * Example: 0 blurs at radius 1 and 10 blurs at 10; the view is cleared first and stays empty
     * until the asynchronous blur arrives.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        blurView.setImageDrawable(null);
        if (this.blurRadius == 0) {
            this.blurRadius = 1;
        }
        // capture the background view and draw a blurred copy into the blur view
        Blurry.with(getActivity()).radius(this.blurRadius).sampling(1).async().capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Records uri as the background and leaves first-photo mode; backgroundResId is kept, but
     * setupViews checks the URI before it.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            bitmap = null;
        }
        applyBlur();

    }

    /**
     * Records the resource id and clears backgroundUri so setupViews falls through to the resource
     * branch, then reblurs at 25.
     */
    public void setImageFromResource(int id) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = id;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        Resources resources = getActivity().getResources();
        bitmap = BitmapFactory.decodeResource(resources, CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -1 is Activity.RESULT_OK, so a cancelled edit changes nothing; 20 is the request code
        // both taps use.
        if (resultCode == -1) {
            switch (requestCode) {
                case 20:
                    if (CollageEditingActivity.isImageEdited) {
                        // img1 maps to index 0 and img2 to index 1; the list entry and the view's
                        // tag are replaced together.
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            images.set(0, CollageEditingActivity.editingImageUri);
                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
                            image1.setTag(CollageEditingActivity.editingImageUri);
                            // Clearing the key and then the edited flag stops a later result from
                            // applying the same edit again.
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            images.set(1, CollageEditingActivity.editingImageUri);
                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image2);
                            image2.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The slot key and current URI are left in CollageEditingActivity's static fields for
        // onActivityResult to read back.
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The URI comes from the tag, which a drag swaps along with the images entries.
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) image2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_collage_2_4, viewGroup, false);
        setupViews();
        loadImages();
        return rootView;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DROP:
                // swap images and their tags between the dragged view and the drop target
                ImageView targetView = (ImageView) view;
                ImageView dragged = (ImageView) ((DragState) dragEvent.getLocalState()).view;
                Drawable imageDrawable = dragged.getDrawable();
                dragged.setImageDrawable(targetView.getDrawable());
                targetView.setImageDrawable(imageDrawable);
                Uri tag = (Uri) view.getTag();
                // Example: images [A, B], image1 tagged A, image2 tagged B; dropping image1 on
                // image2 swaps indexes 1 and 0 to give [B, A], and the tags become image1 B,
                // image2 A. Both tags must be in images.
                Collections.swap(images, images.indexOf(tag), images.indexOf(dragged.getTag()));
                view.setTag(dragged.getTag());
                dragged.setTag(tag);
                break;
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the later drop.
        return true;
    }

    /**
     * Returning true consumes the long press, so the tap handler does not also fire.
     */
    private final class DragStarter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), new DragState(view), 0);
            return true;
        }

    }

    /**
     * Carries the view a drag started from; onDrag casts the local state to this type.
     */
    class DragState {
        View view;

        DragState(View view) {
            this.view = view;
        }
    }
}
