/*
 * Lays out two picked images over a blurred background, keeping each slot's image, Uri tag and
 * imageUris entry matched. onCreateView inflates fragment_collage_2_8, and setupViews wires the
 * slots and picks the background from CollageEditingActivity's statics before loadImages fills and
 * tags the slots. Tapping a slot sends its Uri to ImageEditingActivity through those statics, and
 * onActivityResult stores the edited Uri. Dragging one slot onto another swaps their drawables,
 * list entries and tags together.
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

public class CollageLayout28Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * This list is static, one per class. setupViews makes it the same object as
     * ImagePickerActivity.selectedImageUris, so edits here also change that list.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    ImageView imageView2;
    TouchImageView imageView1;
    private View rootView;
    /**
     * This is the unblurred background, which setBlurRadius uses as its blur source.
     */
    private ImageView blurBackgroundView;
    private ImageView blurView;
    /**
     * Holds the decoded background used by applyBlur. It becomes null if a Uri fails to load.
     */
    Bitmap sourceBitmap;
    /**
     * Equals 25 after applyBlur, or the setBlurRadius value with 0 lifted to 1.
     */
    private int blurRadius;

    private void setupViews() {

        imageUris = ImagePickerActivity.selectedImageUris;

        imageView1 = rootView.findViewById(R.id.iv_Image1);
        imageView1.setOnLongClickListener(new ImageLongClickListener());
        imageView1.setOnClickListener(this);
        imageView1.setOnDragListener(this);

        imageView2 = rootView.findViewById(R.id.iv_Image2);
        imageView2.setOnLongClickListener(new ImageLongClickListener());
        imageView2.setOnClickListener(this);
        imageView2.setOnDragListener(this);

        blurBackgroundView = rootView.findViewById(R.id.iv_blur_dm);
        blurView = rootView.findViewById(R.id.iv_blur);

        // The first picked image wins, then a stored Uri, then a stored resource id. With none
        // set, sourceBitmap is left as it was and the blur still runs.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurBackgroundView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile( String.valueOf(imageUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurBackgroundView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Keeps only one stored background: this branch clears the id and the next branch
            // clears the Uri.
            CollageEditingActivity.backgroundResId = 0;

        } else if(CollageEditingActivity.backgroundResId != 0){
            blurBackgroundView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap 	= BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }
        applyBlur();
    }

    /**
     * Always blurs at 25 and resets blurRadius to 25, so a background change discards any radius
     * set through setBlurRadius.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(),sourceBitmap, 25));
        blurRadius = 25;
    }
    /**
     * Depends on setupViews having set the views and the list. Fewer than two entries makes get(1)
     * throw IndexOutOfBoundsException.
     */
    private void loadImages() {
        // load both picked images into their slots at 700x700
        r.a(getActivity())
                .a(new File((imageUris.get(0)).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView1);
        r.a(getActivity())
                .a(new File((imageUris.get(1)).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView2);
        // These tags are how onClick finds a slot's Uri and how onDrag locates its list index.
        imageView1.setTag(imageUris.get(0));
        imageView2.setTag(imageUris.get(1));
    }
    /**
     * Empties blurView and asynchronously blurs the visible unblurred view, not sourceBitmap.
     * blurView stays blank until Blurry delivers the result.
     */
    public void setBlurRadius(int radius) {

        blurRadius = radius;
        blurView.setImageDrawable(null);
        // Example: 0 becomes 1, while 10 or -3 pass through as given.
        if (blurRadius == 0)
            blurRadius =1;
        // blur the background view into the blur view with the chosen radius
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }


    /**
     * Saves the Uri and disables first-image mode so a rebuilt view restores it. backgroundResId
     * stays set, but setupViews tries the Uri first and clears the id there.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurBackgroundView.setImageURI(uri);
        blurView.setImageURI(uri);
        // On any failure sourceBitmap is cleared, so no older background is blurred.
        try {
            sourceBitmap =  MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    /**
     * Clears backgroundUri, because setupViews checks the Uri before the resource id.
     */
    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;
        blurBackgroundView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap 	= BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    /**
     * Code 20 is the request started in onClick. Acts only when isImageEdited is set and
     * editingImageKey names a slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    // Cleared below whether or not a key matched, so each edit is applied at most
                    // once.
                    if (CollageEditingActivity.isImageEdited) {
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            // The list, the view and the tag change together, so later taps and
                            // drags use the edited Uri.
                            imageUris.set(0, CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File((CollageEditingActivity.editingImageUri).toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView1);
                            imageView1.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            imageUris.set(1, CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File((CollageEditingActivity.editingImageUri).toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView2);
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
        // The key and Uri are set before launching the editor, because onActivityResult relies on
        // the key to choose the slot.
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The editor receives the slot's Uri through a shared static field rather than
                // Intent extras. Drags swap the tags along with the imageUris
                // entries.
                CollageEditingActivity.editingImageUri = (Uri)imageView1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class),
                        20);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri)imageView2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class),
                        20);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_2_8, container, false);
        setupViews();
        loadImages();
        return rootView;
    }
    /**
     * Returning true for every event keeps both slots accepting the drag from its start, so the
     * drop reaches them.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        int action = event.getAction();
        switch (action) {

            // Example: list [A, B], view1 tagged A, view2 tagged B. Dropping view1 on view2 gives
            // draw2 = B, the list becomes [B, A], view2 is tagged A and view1 B. A drop onto the
            // source view changes nothing.
            case DragEvent.ACTION_DROP:
                ImageView toView = (ImageView) view;
                ImageView fromView = (ImageView) ((DragData) event.getLocalState()).view;
                Drawable draw = fromView.getDrawable();
                fromView.setImageDrawable(toView.getDrawable());
                toView.setImageDrawable(draw);
                // Saved before view.setTag overwrites it. Both tags must appear in imageUris,
                // since indexOf returns -1 otherwise and the swap throws.
                Uri draw2 = (Uri) view.getTag();
                Collections.swap(imageUris, imageUris.indexOf(draw2), imageUris.indexOf(fromView.getTag()));
                view.setTag(fromView.getTag());
                fromView.setTag(draw2);
                break;

        }
        return true;
    }


    /**
     * The drag carries a DragData wrapping the pressed view as local state; the ClipData carries
     * nothing. Returning true consumes the long press.
     */
    private final class ImageLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, new DragData(v), 0);
            return true;
        }
    }

    /**
     * Wraps the dragged view so onDrag can read it back through getLocalState.
     */
    class DragData {
        View view;

        DragData(View view) {
            this.view = view;
        }
    }
}
