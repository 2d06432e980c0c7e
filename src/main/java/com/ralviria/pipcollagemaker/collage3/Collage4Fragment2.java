/*
 * Lays out four picked images in a second four-cell arrangement over a blurred background, with
 * tap-to-edit and drag-to-swap cells. onCreateView inflates the layout, initViews binds the cells
 * and picks the background, and loadThumbnails fills each cell from pickedImages and stores its
 * Uri as the view tag. CollageEditingActivity statics carry the background choice and the key and
 * Uri of the cell being edited between this fragment and the editor. onActivityResult applies an
 * edited Uri to the matching cell, and onDrag trades drawables, tags and list entries between two
 * cells.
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
 * All four cells share this fragment as click and drag listener, and each callback branches on the
 * view it is given.
 */
public class Collage4Fragment2 extends Fragment implements View.OnClickListener, View.OnDragListener
{

    private View rootView;
    /**
     * Static, and after initViews it is the same list object as
     * ImagePickerActivity.selectedImageUris, so set() here changes both.
     */
    public static ArrayList<Uri> pickedImages = new ArrayList<Uri>();
    /**
     * The source that applyBlur blurs; it is null after a failed Uri read.
     */
    Bitmap blurSource;
    /**
     * blurDmView shows the plain background that setBlurRadius captures, and blurView shows the
     * blurred copy.
     */
    private ImageView blurDmView, blurView;
    /**
     * 25 after applyBlur; otherwise whatever setBlurRadius stored, with 0 turned into 1.
     */
    private int blurRadius;

    /**
     * image1 to image4 match list indices 0 to 3 and editing keys img1 to img4.
     */
    TouchImageView image1,image2,image3,image4;

    private void initViews()
    {
        // Needed before loadThumbnails, which reads indices 0 to 3, so fewer than four entries
        // makes it throw IndexOutOfBoundsException.
        pickedImages = ImagePickerActivity.selectedImageUris;

        //for iv_Image1
        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Every cell gets a separate DragStarter and also listens for drops.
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
        // Checked in order: the first-image flag, then backgroundUri, then backgroundResId. If none
        // applies, blurSource is left unchanged, which is null on first creation.
        if (CollageEditingActivity.useFirstImageBackground)
        {
            // This branch reads index 0, so it needs at least one picked image.
            blurDmView.setImageURI(pickedImages.get(0));
            blurView.setImageURI(pickedImages.get(0));
            blurSource = BitmapFactory.decodeFile(String.valueOf(pickedImages.get(0)));
        }
        else if (CollageEditingActivity.backgroundUri != null)
        {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // If getBitmap throws, blurSource is cleared, so no older background is blurred.
            try {
                blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                blurSource = null;
            }
            // Leaves the Uri as the single recorded background.
            CollageEditingActivity.backgroundResId = 0;
        }
        else if (CollageEditingActivity.backgroundResId != 0)
        {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurSource = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Leaves the resource as the single recorded background.
            CollageEditingActivity.backgroundUri = null;
        }

        // Called whichever branch ran, or none.
        applyBlur();

    }

    /**
     * The radius is fixed at 25 here, and blurRadius is reset to match, overriding any value
     * setBlurRadius stored before.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurSource, 25));
        blurRadius = 25;
    }


    // Load images into image views
    private void loadThumbnails()
    {
        // Cells 1 to 4 each receive a File from their Uri string, a 700 by 700 size and
        // R.drawable.image twice. The tags set below are what onClick and onDrag later read and
        // swap.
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
        // The field is set first and then patched, so an argument of 0 ends as 1, while 8 stays 8.
        this.blurRadius = blurRadius;
        // Emptied before the async blur, so the old bitmap is not shown while it runs.
        blurView.setImageDrawable(null);
        if (this.blurRadius == 0)
            this.blurRadius = 1;

        // The blur input is the rendered iv_blur_dm view, not blurSource; the output goes to
        // iv_blur once the async work finishes.
        Blurry.with(getActivity())
                .radius(this.blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Makes a chosen Uri the background, switches off the first-image mode and reblurs at 25;
     * backgroundResId stays set, but initViews tests the Uri first.
     */
    public void setImageFromUri(Uri selectedImage) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = selectedImage;

        blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
        blurView.setImageURI(CollageEditingActivity.backgroundUri);
        // Every exception clears blurSource, so no older background is blurred.
        try {
            blurSource = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),CollageEditingActivity.backgroundUri);
        }catch (Exception e) {
            blurSource = null;
        }

        applyBlur();
    }

    /**
     * Makes a drawable resource the background, drops backgroundUri so initViews will use this
     * resource, and reblurs at 25.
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
            // Keys img1 to img4 select list index 0 to 3 and the matching cell.
            case 20: //is activity for Change Image
                // Cancelled results change nothing, not even isImageEdited.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (CollageEditingActivity.isImageEdited)
                    {
                        if (CollageEditingActivity.editingImageKey.equals("img1"))
                        {
                            // List slot, image and tag change together, so later drags find this
                            // Uri in pickedImages.
                            pickedImages.set(0,CollageEditingActivity.editingImageUri);

                            r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700)
                                    .a(R.drawable.image).b(R.drawable.image).a(image1);

                            image1.setTag(CollageEditingActivity.editingImageUri);

                            // An emptied key keeps a later result from landing in this cell again.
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

                        // Cleared for any key, even one matching no cell.
                        CollageEditingActivity.isImageEdited = false;
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v)
    {
        // The key and Uri go into CollageEditingActivity statics before launch, and
        // onActivityResult reads them from there.
        switch (v.getId())
        {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The cell's current Uri comes from its tag, which drag swaps keep up to date,
                // as they do pickedImages.
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
                // 20 is the request code onActivityResult acts on.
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
        // rootView must be assigned before initViews searches it, and initViews must run before
        // loadThumbnails.
        rootView = inflater.inflate(R.layout.fragment_collage_4_2, container, false);
        initViews();
        loadThumbnails();
        return rootView;
    }


    /**
     * Holds the cell a drag began on, passed as the drag's local state.
     */
    class DragData {

        View view;

        DragData(View view) {
            this.view = view;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the drop is handled; other drag actions are ignored.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                ImageView droppedIn = (ImageView) v;
                DragData state = (DragData) event.getLocalState();
                // The dragged-from cell, while droppedIn is the target; both are among the four
                // cells, since only they start drags and listen for them.
                ImageView originalIV = (ImageView) state.view;
                // The source drawable is saved first so that it survives being replaced.
                Drawable captured = originalIV.getDrawable();
                originalIV.setImageDrawable(droppedIn.getDrawable());
                droppedIn.setImageDrawable(captured);

                //for tag
                Uri temp = (Uri) v.getTag();
                // Tags and list entries follow the drawables. With image2 holding B at index 1 and
                // image4 holding D at index 3, dropping image2 onto image4 puts D at index 1 and B
                // at index 3, and each tag names what its cell now shows. A drop on the same cell
                // leaves everything as it was.
                Collections.swap(pickedImages, pickedImages.indexOf(temp), pickedImages.indexOf(originalIV.getTag()));
                v.setTag(originalIV.getTag());
                originalIV.setTag(temp);

                break;
        }

        // True for every event, including ACTION_DRAG_STARTED, so each cell keeps receiving the
        // drag and can take the drop.
        return true;
    }


    private final class DragStarter implements View.OnLongClickListener {


        @Override
        public boolean onLongClick(View v) {

            // The ClipData is empty; the source view reaches onDrag only through the DragData
            // local state.
            v.startDrag(
                    ClipData.newPlainText("", ""),
                    new View.DragShadowBuilder(v),
                    new DragData(v), 0
            );

            // Consuming the long press keeps the tap handler from also starting the editor.
            return true;
        }
    }

}
