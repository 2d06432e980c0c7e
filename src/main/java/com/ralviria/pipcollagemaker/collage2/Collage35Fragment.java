/*
 * Builds one three-photo collage screen: onCreateView inflates the layout, setupViews wires the
 * three photo slots and picks a background, and loadImages then fills the slots from the picker's
 * Uri list. Each slot's tag holds the Uri it shows, and the static imageUris list is kept in slot
 * order. A tap sends that Uri to ImageEditingActivity under request code 20, and onActivityResult
 * writes the edited Uri back into the same slot. A long press starts a drag, and a drop swaps the
 * drawables, tags and list entries of two slots. The background is shown twice, plain in
 * blurDmView and blurred in blurView, and CollageEditingActivity's static fields record which
 * background source is in use.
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

import jp.wasabeef.blurry.Blurry;

public class Collage35Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    private View rootView;
    /**
     * Static, so every instance and any outside code share one reference; setupViews replaces this
     * initial empty list.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();

    /**
     * After loadImages, each slot's tag is the Uri of the photo it shows, and drops and edit
     * results update the tag and the list together.
     */
    TouchImageView image1, image2, image3;
    /**
     * Bitmap handed to BlurHelper in applyBlur; null when reading the chosen background fails.
     */
    Bitmap blurSource;
    /**
     * Shows the blurred background, while blurDmView keeps the plain image that setBlurRadius
     * captures as its source.
     */
    private ImageView blurView;
    private ImageView blurDmView;
    /**
     * Radius last applied: 25 after applyBlur, or the requested value (raised to 1 if 0) after
     * setBlurRadius.
     */
    private int blurRadius;

    /**
     * Must run before loadImages, which reads the slot fields and the list assigned here.
     */
    private void setupViews() {

        // This shares the picker's list object rather than copying it, so the set() calls in
        // onActivityResult change ImagePickerActivity.selectedImageUris too. The list needs at least
        // three entries or loadImages throws IndexOutOfBoundsException.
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

        // Background sources are tried in order: the first photo, then a chosen Uri, then a
        // drawable resource. If none applies, blurSource keeps its current value and applyBlur
        // still runs.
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
            // Cleared so that a later pass through setupViews cannot fall back to an older
            // resource background while a Uri is in use.
            CollageEditingActivity.backgroundResId=0;
        }

        else if (CollageEditingActivity.backgroundResId !=0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Cleared for the same reason, the other way round.
            CollageEditingActivity.backgroundUri =null;
        }
        // Replaces the plain image just put in blurView with a blurred copy of blurSource;
        // blurDmView keeps the plain one.
        applyBlur();
    }

    private void applyBlur() {
        // Blurs at the fixed radius 25 and records that value, so any radius chosen earlier
        // through setBlurRadius is replaced.
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurSource, 25));
        this.blurRadius = 25;
    }

    private void loadImages() {
        // Slot n shows entry n-1 of imageUris, so the list must hold at least three entries.
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(0).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(1).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image2);
        com.d.a.r.a(getActivity()).a(new File(imageUris.get(2).toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image3);

        // These tags are what onClick passes to the editor and what onDrag looks up in the list
        // with indexOf.
        image1.setTag(imageUris.get(0));
        image2.setTag(imageUris.get(1));
        image3.setTag(imageUris.get(2));
    }

    /**
     * Clears blurView, then captures the plain blurDmView and draws a blurred copy into blurView
     * asynchronously, so the image appears after this returns. A radius of 0 is raised to 1; other
     * values pass through unchanged. Unlike applyBlur it does not read blurSource.
     */
    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
        blurView.setImageDrawable(null);
        if (blurRadius == 0) {
            this.blurRadius = 1;
        }

        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Records the Uri in CollageEditingActivity's statics so setupViews picks the Uri branch next
     * time; backgroundResId is left as is, but the Uri branch is checked before it.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground=false;
        CollageEditingActivity.backgroundUri=uri;
        blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
        blurView.setImageURI(CollageEditingActivity.backgroundUri);
        try {
            blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception ignored) {
            blurSource = null;
        }
        applyBlur();
    }

    public void setImageFromResource(int res_id) {
        CollageEditingActivity.useFirstImageBackground=false;
        CollageEditingActivity.backgroundResId = res_id;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        // Clearing the Uri makes a later setupViews fall through to the resource branch.
        CollageEditingActivity.backgroundUri =null;
        applyBlur();
    }

     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and request codes other than 20, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // Acts only when isImageEdited is true. editingImageKey, set in onClick, picks
                    // the slot to update and is emptied so a later result cannot apply it again.
                    if (CollageEditingActivity.isImageEdited) {
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            imageUris.set(0, CollageEditingActivity.editingImageUri);
                            com.d.a.r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image).b(R.drawable.image).a(image1);
                            // The tag changes along with the list entry so a later drag's indexOf
                            // finds the new Uri.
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
                        // Reset even when the key matched no slot, so a later result does nothing
                        // until a new edit sets the flag.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_3_5, container, false);
        // Order matters: loadImages uses the fields and list that setupViews assigns.
        setupViews();
        loadImages();
        return rootView;
    }

    public void onClick(View v) {
        // Each case records which slot is being edited before launching the editor; request code
        // 20 ties the answer to onActivityResult.
        switch (v.getId()){

            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag holds the slot's current Uri, which follows drag swaps, as the imageUris
                // entries do.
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
     * Carries the dragged view as the drag's local state so onDrag can find the source slot on
     * drop.
     */
    class DragData {

        View view;
        DragData(View view) {
            this.view = view;
        }
    }

    private final class LongClickDragStarter implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // The clip data is empty because only the local state is read. Returning true consumes
            // the long press.
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), new DragData(view), 0);
            return true;
        }
    }

    /**
     * Returns true for every event, including the start of a drag, which keeps each slot receiving
     * events so it can take the drop; only ACTION_DROP does work. Example: slots 1, 2, 3 show A,
     * B, C with list [A, B, C]; dragging slot 1 onto slot 2 gives view = slot 2 and oldView = slot
     * 1, the drawables trade places, the list becomes [B, A, C], slot 2's tag becomes A and slot
     * 1's tag becomes B. Dropping a slot on itself changes nothing.
     */
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Swap images and tags between the dragged view and the drop target
                ImageView newView = (ImageView) view;
                ImageView oldView = (ImageView) ((DragData)event.getLocalState()).view;

                // Holds the source drawable before it is overwritten on the next line.
                Drawable newBack = oldView.getDrawable();
                oldView.setImageDrawable(newView.getDrawable());
                newView.setImageDrawable(newBack);

                Uri temp = (Uri)view.getTag();
                // Swapping the list entries found by each tag keeps the list order matching slot
                // order, which the index-based writes in onActivityResult rely on.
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
