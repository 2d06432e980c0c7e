/*
 * Shows four picked images in one collage layout over a blurred background, and lets the user edit
 * any cell or swap two cells by dragging. onCreateView inflates the layout, then initViews binds
 * the cells and builds the background, then loadThumbnails fills the cells from pickedImages and
 * tags each with its Uri. The background choice and the image under edit live in static fields of
 * CollageEditingActivity. A tap records the cell and its Uri and starts ImageEditingActivity, and
 * onActivityResult writes the returned Uri back to that cell and list slot. A drop swaps two
 * cells' drawables, tags and list entries.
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

/**
 * The fragment is its own click and drag listener for all four cells, so one onClick and one
 * onDrag switch over whichever view fired.
 */
public class Collage4Fragment1 extends Fragment implements View.OnClickListener, View.OnDragListener
{

    private View rootView;
    /**
     * Static, so it outlives this fragment. initViews points it at
     * ImagePickerActivity.selectedImageUris, so later set() calls change that same list.
     */
    public static ArrayList<Uri> pickedImages = new ArrayList<Uri>();
    /**
     * The bitmap applyBlur hands to BlurHelper. It comes from the first picked image, a background
     * Uri or a resource, and it is null when the Uri cannot be read.
     */
    Bitmap blurSource;
    /**
     * blurDmView keeps the unblurred background and is the view Blurry captures in setBlurRadius;
     * blurView shows the blurred result.
     */
    private ImageView blurDmView, blurView;
    /**
     * Last radius applied: 25 after applyBlur, or the value passed to setBlurRadius, with 0 raised
     * to 1.
     */
    private int blurRadius;

    /**
     * Cell order matters: image1 to image4 pair with pickedImages index 0 to 3 and with the keys
     * img1 to img4.
     */
    TouchImageView image1,image2,image3,image4;

    private void initViews()
    {
        // This must run before loadThumbnails reads pickedImages, and the list needs at least four
        // entries there or get(3) throws IndexOutOfBoundsException.
        pickedImages = ImagePickerActivity.selectedImageUris;

        //for iv_Image1
        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each cell gets its own DragStarter: a long press drags, a tap edits, and every cell is
        // also a drop target.
        image1.setOnLongClickListener(new DragStarter());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);

        //for iv_Image2
        image2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new DragStarter());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);

        //for iv_Image3
        image3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        image3.setOnLongClickListener(new DragStarter());
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);

        //for iv_Image4
        image4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        image4.setOnLongClickListener(new DragStarter());
        image4.setOnClickListener(this);
        image4.setOnDragListener(this);

        //for blur background
        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);
        // The first-image flag is checked first, then backgroundUri, then backgroundResId; if none
        // holds, blurSource keeps its earlier value. The first branch needs a non-empty
        // pickedImages.
        if (CollageEditingActivity.useFirstImageBackground)
        {
            blurDmView.setImageURI(pickedImages.get(0));
            blurView.setImageURI(pickedImages.get(0));
            blurSource = BitmapFactory.decodeFile(String.valueOf(pickedImages.get(0)));
        }
        else if (CollageEditingActivity.backgroundUri != null)
        {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // On failure blurSource is cleared, so no older background is blurred.
            try {
                blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                blurSource = null;
            }
            // Zeroing the resource id leaves the Uri as the only recorded background.
            CollageEditingActivity.backgroundResId = 0;
        }
        else if (CollageEditingActivity.backgroundResId != 0)
        {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Clearing the Uri leaves the resource as the only recorded background, as
            // setImageFromResource also does.
            CollageEditingActivity.backgroundUri = null;
        }

        // Runs on every path, including the one where no background branch matched.
        applyBlur();

    }

    /**
     * Always blurs at a fixed radius of 25 and resets blurRadius to match, so a radius set earlier
     * through setBlurRadius is dropped whenever the background changes.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurSource, 25));
        blurRadius = 25;
    }


    // Load images into image views
    private void loadThumbnails()
    {
        // Each cell gets a File built from its Uri's string, a 700 by 700 size and
        // R.drawable.image twice. The tags set below must exist before any click or drop, because
        // onClick reads them and onDrag swaps them.
        r.a(getActivity()).a(new File(pickedImages.get(0).toString())).a(700, 700)
                .a(R.drawable.image).b(R.drawable.image).a(image1);
        r.a(getActivity()).a(new File(pickedImages.get(1).toString())).a(700, 700)
                .a(R.drawable.image).b(R.drawable.image).a(image2);
        r.a(getActivity()).a(new File(pickedImages.get(2).toString())).a(700, 700)
                .a(R.drawable.image).b(R.drawable.image).a(image3);
        r.a(getActivity()).a(new File(pickedImages.get(3).toString())).a(700, 700)
                .a(R.drawable.image).b(R.drawable.image).a(image4);

        //save default image uris as tags
        image1.setTag(pickedImages.get(0));
        image2.setTag(pickedImages.get(1));
        image3.setTag(pickedImages.get(2));
        image4.setTag(pickedImages.get(3));
    }

    //for blur
    public void setBlurRadius(int blurRadius) {
        // Stored before the zero check, so passing 0 leaves the field at 1, while 12 stays 12.
        this.blurRadius = blurRadius;
        // Cleared before the async blur starts, so the earlier blurred bitmap is gone until Blurry
        // fills the view.
        blurView.setImageDrawable(null);
        if (this.blurRadius == 0)
            this.blurRadius = 1;

        // Blurs what iv_blur_dm currently shows, not blurSource, with sampling 1 and off the main
        // thread, and puts the result into iv_blur; these are the views held in blurDmView and
        // blurView.
        Blurry.with(getActivity())
                .radius(this.blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Records a user-chosen Uri as the background, turns off the first-image background, and
     * reblurs at 25. backgroundResId is left as is, but initViews checks the Uri before the
     * resource.
     */
    public void setImageFromUri(Uri selectedImage) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = selectedImage;

        blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
        blurView.setImageURI(CollageEditingActivity.backgroundUri);
        // Any failure clears blurSource, so no older background is blurred.
        try {
            blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),CollageEditingActivity.backgroundUri);
        }catch (Exception e) {
            blurSource = null;
        }

        applyBlur();
    }

    /**
     * Records a drawable resource as the background and clears backgroundUri, so initViews picks
     * this resource next time, then reblurs at 25.
     */
    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;

        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;

        applyBlur();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 20 is the request code onClick uses. editingImageKey "img1" to "img4" picks list
            // index 0 to 3 and the matching cell.
            case 20: //is activity for Change Image
                // A cancelled edit leaves the cell, the list and isImageEdited unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (CollageEditingActivity.isImageEdited)
                    {
                        if (CollageEditingActivity.editingImageKey.equals("img1"))
                        {
                            // The list slot, the shown image and the tag are updated together,
                            // which keeps tags and pickedImages in step for later drags and taps.
                            pickedImages.set(0,CollageEditingActivity.editingImageUri);

                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700)
                                    .a(R.drawable.image).b(R.drawable.image).a(image1);

                            image1.setTag(CollageEditingActivity.editingImageUri);

                            // Clearing the key stops a later result from writing into this cell
                            // again.
                            CollageEditingActivity.editingImageKey = "";
                        }
                        else if (CollageEditingActivity.editingImageKey.equals("img2"))
                        {
                            pickedImages.set(1,CollageEditingActivity.editingImageUri);

                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700)
                                    .a(R.drawable.image).b(R.drawable.image).a(image2);

                            image2.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";
                        }
                        else if (CollageEditingActivity.editingImageKey.equals("img3"))
                        {
                            pickedImages.set(2,CollageEditingActivity.editingImageUri);

                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700)
                                    .a(R.drawable.image).b(R.drawable.image).a(image3);

                            image3.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";
                        }
                        else if (CollageEditingActivity.editingImageKey.equals("img4"))
                        {
                            pickedImages.set(3,CollageEditingActivity.editingImageUri);

                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700)
                                    .a(R.drawable.image).b(R.drawable.image).a(image4);

                            image4.setTag(CollageEditingActivity.editingImageUri);

                            CollageEditingActivity.editingImageKey = "";
                        }

                        // Reset after any key, including one that matched no cell, in which case
                        // nothing else changed.
                        CollageEditingActivity.isImageEdited = false;
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v)
    {
        // Each case stores the cell's key and Uri in CollageEditingActivity statics before
        // launching, because onActivityResult reads them from there and not from the result
        // Intent.
        switch (v.getId())
        {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag gives the cell's current Uri. Drag swaps move tags and their
                // pickedImages entries together.
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
                // Request code 20 is the only one onActivityResult handles.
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters: rootView must be set before initViews looks views up in it, and initViews
        // must bind the cells and pickedImages before loadThumbnails uses them.
        rootView = inflater.inflate(R.layout.fragment_collage_4_1, container, false);
        initViews();
        loadThumbnails();
        return rootView;
    }


    /**
     * The drag's local state, carrying the source cell so that the drop target can find it.
     */
    class DragData {

        View view;

        DragData(View view) {
            this.view = view;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only ACTION_DROP does any work; the other drag events fall through.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // v is the cell dropped onto, and state.view is the cell the drag started from.
                // Both are among the four cells, since only they start drags and listen for them.
                ImageView droppedIn = (ImageView) v;
                DragData state = (DragData) event.getLocalState();
                ImageView originalIV = (ImageView) state.view;
                // The source drawable is kept in a local before it is overwritten, so the two
                // cells trade images.
                Drawable captured = originalIV.getDrawable();
                originalIV.setImageDrawable(droppedIn.getDrawable());
                droppedIn.setImageDrawable(captured);

                //for tag
                Uri temp = (Uri) v.getTag();
                // Tags swap with the drawables so each tag still names the Uri its cell shows.
                // Their pickedImages entries swap too.
                Collections.swap(pickedImages, pickedImages.indexOf(temp), pickedImages.indexOf(originalIV.getTag()));
                // Example: dragging image1 (Uri A, index 0) onto image3 (Uri C, index 2) leaves
                // image3 showing A with tag A, image1 showing C with tag C, and C at index 0, A at
                // index 2. Dropping a cell on itself changes nothing.
                v.setTag(originalIV.getTag());
                originalIV.setTag(temp);

                break;
        }

        // Returning true for every event, ACTION_DRAG_STARTED included, keeps each cell receiving
        // the rest of the drag and able to take the drop.
        return true;
    }


    private final class DragStarter implements View.OnLongClickListener {


        @Override
        public boolean onLongClick(View v) {

            // Empty ClipData and flags 0; the source view travels as local state inside a
            // DragData, which onDrag reads on the drop.
            v.startDrag(
                    ClipData.newPlainText("", ""),
                    new View.DragShadowBuilder(v),
                    new DragData(v), 0
            );

            // Returning true consumes the long press, so the cell's click listener does not also
            // open the editor.
            return true;
        }
    }

}
