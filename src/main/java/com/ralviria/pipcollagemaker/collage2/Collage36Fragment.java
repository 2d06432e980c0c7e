/*
 * Shows a three-photo collage in the fragment_collage_3_6 layout, with a blurred background behind
 * the slots. onCreateView runs setupViews, which binds the slots and chooses the background from
 * CollageEditingActivity's statics, and then loadImages, which fills the slots from the shared
 * picker list and tags each slot with its Uri. Tapping a slot opens ImageEditingActivity with code
 * 20, and onActivityResult writes the edited Uri into that slot and list position. Long-press
 * drags swap two slots' images, tags and list entries, keeping list order equal to slot order.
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

public class Collage36Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    private View rootView;
    /**
     * One list reference shared by all instances and any outside readers; overwritten in
     * setupViews.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();

    TouchImageView image1, image2, image3;
    /**
     * Source for applyBlur; null if reading the background fails.
     */
    Bitmap blurSource;
    private ImageView blurView;
    /**
     * Holds the unblurred background, which setBlurRadius captures; blurView shows the blurred
     * result.
     */
    private ImageView blurDmView;
    /**
     * 25 after applyBlur; otherwise the last value given to setBlurRadius, with 0 turned into 1.
     */
    private int blurRadius;

    /**
     * Has to come before loadImages, which needs the slot fields and list set here.
     */
    private void setupViews() {

        // Assigns the picker's list itself, not a copy, so edits written through imageUris also
        // show in ImagePickerActivity.selectedImageUris. At least three entries are required by
        // loadImages.
        imageUris = ImagePickerActivity.selectedImageUris;

        image1 = (TouchImageView)rootView.findViewById(R.id.iv_Image1);
        image1.setOnLongClickListener(new LongClickDragStarter());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);

        image2 = (TouchImageView)rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new LongClickDragStarter());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);

        image3 = (TouchImageView)rootView.findViewById(R.id.iv_Image3);
        image3.setOnLongClickListener(new LongClickDragStarter());
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);
        // The first photo wins over a chosen Uri, which wins over a resource. When none is set,
        // blurSource is left unchanged and applyBlur runs regardless.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDmView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            blurSource = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));
        }

        else if (CollageEditingActivity.backgroundUri != null) {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            try {
                blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                blurSource = null;
            }
            // Resetting the resource keeps an old resource background from being picked on a later
            // pass.
            CollageEditingActivity.backgroundResId=0;
        }

        else if (CollageEditingActivity.backgroundResId !=0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Likewise a stale Uri is dropped once a resource background is used.
            CollageEditingActivity.backgroundUri =null;
        }
        applyBlur();
    }

    private void applyBlur() {
        // Always blurs at 25, overriding any radius set through setBlurRadius, and stores that
        // value.
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurSource, 25));
        this.blurRadius = 25;
    }

    private void loadImages() {
        // Entries 0, 1 and 2 go to slots 1, 2 and 3, so the list needs at least three entries.
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image2);
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(2).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image3);
        // onClick sends these tags to the editor, and onDrag finds them in the list with indexOf.
        image1.setTag(imageUris.get(0));
        image2.setTag(imageUris.get(1));
        image3.setTag(imageUris.get(2));
    }

     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK is ignored, as is any request code other than 20.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // Only acts when isImageEdited is true. The key chosen in onClick names the
                    // slot, and emptying it stops a later result from reapplying.
                    if (CollageEditingActivity.isImageEdited) {
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            imageUris.set(0, CollageEditingActivity.editingImageUri);
                            com.d.a.r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
                            // Tag and list entry change together so later drags still find this
                            // Uri in the list.
                            image1.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            imageUris.set(1, CollageEditingActivity.editingImageUri);
                            com.d.a.r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image2);
                            image2.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img3")) {
                            imageUris.set(2, CollageEditingActivity.editingImageUri);
                            com.d.a.r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image3);
                            image3.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }
                        // Cleared even if no key matched, so a stray result has no effect until a
                        // new edit sets it.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }
        }
    }

    /**
     * setupViews must precede loadImages because it assigns what loadImages reads.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_3_6, container, false);
        setupViews();
        loadImages();
        return rootView;
    }

    public void onClick(View v) {
        // Stores the slot key before starting the editor; code 20 routes its result to
        // onActivityResult.
        switch (v.getId()){

            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag tracks drag swaps, so the Uri passed on is the one currently shown in
                // this slot. Drag swaps move the imageUris entries too.
                CollageEditingActivity.editingImageUri = (Uri)image1.getTag();
                Intent intent = new Intent(getActivity(),ImageEditingActivity.class);
                startActivityForResult(intent, 20);
                break;

            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri)image2.getTag();
                Intent intent2 = new Intent(getActivity(),ImageEditingActivity.class);
                startActivityForResult(intent2, 20);
                break;

            case R.id.iv_Image3:
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri)image3.getTag();
                Intent intent3 = new Intent(getActivity(),ImageEditingActivity.class);
                startActivityForResult(intent3, 20);
                break;
        }
    }

    /**
     * Local state of a drag, naming the view that started it.
     */
    class DragData {

        View view;
        DragData(View view) {
            this.view = view;
        }
    }

    private final class LongClickDragStarter implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // Empty clip data, since only the local state is read on drop; true consumes the long
            // press.
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), new DragData(view), 0);
            return true;
        }
    }

    /**
     * Answering true to every event, the drag start included, keeps the slots eligible as drop
     * targets; only ACTION_DROP acts. Example: with list [A, B, C] in slots 1 to 3, dropping slot
     * 3 onto slot 1 swaps their drawables, turns the list into [C, B, A] and leaves slot 1 tagged
     * C and slot 3 tagged A. A drop onto the dragged slot itself leaves everything as it was.
     */
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Swap images and tags between the dragged view and the drop target
                ImageView newView = (ImageView) view;
                ImageView oldView = (ImageView) ((DragData)event.getLocalState()).view;

                // Saves the source drawable before it is replaced.
                Drawable newBack = oldView.getDrawable();
                oldView.setImageDrawable(newView.getDrawable());
                newView.setImageDrawable(newBack);

                Uri temp = (Uri)view.getTag();
                // Positions come from indexOf on each tag, so the list keeps following slot order
                // for onActivityResult's index-based writes.
                Collections.swap(imageUris, imageUris.indexOf(temp), imageUris.indexOf(oldView.getTag()));
                view.setTag(oldView.getTag());
                oldView.setTag(temp);

                break;
            default:
                break;
        }
        return true;
    }
}
