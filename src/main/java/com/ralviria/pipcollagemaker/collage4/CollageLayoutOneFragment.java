/*
 * Shows a five-slot collage page over a blurred background; tapping a slot opens an image editor,
 * and long-pressing one and dropping it on another swaps their images. onCreateView inflates the
 * layout, setupViews wires the listeners and picks the background, and loadImages fills the slots,
 * in that order. The static selectedUris list is the very object held by ImagePickerActivity, so
 * edits and swaps here change it in place, and each slot's view tag holds the URI that slot shows.
 * The background choice and the image under edit pass through static fields of
 * CollageEditingActivity, which the setters, onClick and onActivityResult read and write.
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

public class CollageLayoutOneFragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Public and static, so every instance and other classes share one list. setupViews points it
     * at the picker's list, after which index i belongs to slot i+1.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<>();

    /**
     * Set in onCreateView before setupViews, which looks up every view through it.
     */
    private View rootView;
    /**
     * blurDmView keeps the unblurred background as the capture source for setBlurRadius, while
     * blurView shows the blurred result.
     */
    private ImageView blurDmView, blurView;
    /**
     * The last radius applied: applyBlur sets it to 25, and setBlurRadius sets it to the caller's
     * value, with 0 raised to 1.
     */
    private int blurRadius;
    /**
     * Source bitmap for applyBlur, replaced whenever the background changes; it is null after a
     * failed MediaStore read.
     */
    Bitmap blurBitmap;

    /**
     * The five collage slots, iv_Image1 to iv_Image5, matched by position to selectedUris entries
     * 0 to 4.
     */
    TouchImageView imageView1, imageView2, imageView3, imageView4, imageView5;

    private void setupViews() {
        // Takes the picker's list by reference, so the later set and swap calls here change that
        // same list.
        selectedUris = ImagePickerActivity.selectedImageUris;
        imageView1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each slot gets its own long-press drag starter but shares this fragment as click and
        // drag listener, so onClick and onDrag tell the slots apart by view id and by view.
        imageView1.setOnLongClickListener(new PageOneDragStarter());
        imageView1.setOnClickListener(this);
        imageView1.setOnDragListener(this);
        imageView2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        imageView2.setOnLongClickListener(new PageOneDragStarter());
        imageView2.setOnClickListener(this);
        imageView2.setOnDragListener(this);
        imageView3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        imageView3.setOnLongClickListener(new PageOneDragStarter());
        imageView3.setOnClickListener(this);
        imageView3.setOnDragListener(this);
        imageView4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        imageView4.setOnLongClickListener(new PageOneDragStarter());
        imageView4.setOnClickListener(this);
        imageView4.setOnDragListener(this);
        imageView5 = (TouchImageView) rootView.findViewById(R.id.iv_Image5);
        imageView5.setOnLongClickListener(new PageOneDragStarter());
        imageView5.setOnClickListener(this);
        imageView5.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Precedence: the first selected image wins when useFirstImageBackground is set, then a
        // non-null backgroundUri, then a nonzero backgroundResId. If none holds, both views keep
        // their layout content and blurBitmap keeps its previous value.
        if (CollageEditingActivity.useFirstImageBackground){

            blurDmView.setImageURI(selectedUris.get(0));
            blurView.setImageURI(selectedUris.get(0));
            // decodeFile receives the URI's string form as a file path, unlike the MediaStore read
            // used for backgroundUri.
            blurBitmap = BitmapFactory.decodeFile(String.valueOf(selectedUris.get(0)));

        }else if (CollageEditingActivity.backgroundUri != null){

            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);

            // A failed read is logged and leaves blurBitmap null, though both views still show the
            // URI set just above.
            try {
                blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                blurBitmap = null;
            }

            // Clearing the resource id keeps the URI and resource backgrounds exclusive in the
            // shared state.
            CollageEditingActivity.backgroundResId = 0;

        }else if (CollageEditingActivity.backgroundResId != 0){

            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Clears the URI in the same way, so only the resource stays recorded.
            CollageEditingActivity.backgroundUri = null;

        }

        // Runs on every path, including the one where no background branch matched.
        applyBlur();
    }

    /**
     * Blurs blurBitmap through BlurHelper at a fixed radius of 25 and shows the result in
     * blurView. Any radius set earlier through setBlurRadius is replaced, so 10 becomes 25 after a
     * background change.
     */
    private void applyBlur () {

        Bitmap blurredBitmap = BlurHelper.blur(getActivity(), blurBitmap, 25);
        blurView.setImageBitmap(blurredBitmap);
        blurRadius = 25;
    }

    /**
     * Needs at least five entries in selectedUris, or get throws IndexOutOfBoundsException. Each
     * chain is given a File built from the URI's string form, the values 700 and 700,
     * R.drawable.image twice, and then the target slot.
     */
    private void loadImages() {

        r.a(getActivity())
                .a(new File(selectedUris.get(0).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView1);

        r.a(getActivity())
                .a(new File(selectedUris.get(1).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView2);

        r.a(getActivity())
                .a(new File(selectedUris.get(2).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView3);

        r.a(getActivity())
                .a(new File(selectedUris.get(3).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView4);

        r.a(getActivity())
                .a(new File(selectedUris.get(4).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(imageView5);

        // The tags record which URI each slot shows; onClick reads them for editing, and onDrag
        // swaps them together with the drawables.
        imageView1.setTag(selectedUris.get(0));
        imageView2.setTag(selectedUris.get(1));
        imageView3.setTag(selectedUris.get(2));
        imageView4.setTag(selectedUris.get(3));
        imageView5.setTag(selectedUris.get(4));


    }

    /**
     * Re-blurs asynchronously with Blurry at sampling 1, capturing the unblurred iv_blur_dm and
     * drawing into iv_blur. For example, r = 0 becomes radius 1, and r = 12 stays 12.
     */
    public void setBlurRadius(int r) {
        blurRadius = r;
        // Clears the old blurred image so it is not shown while the asynchronous blur runs.
        blurView.setImageDrawable(null);
        if (blurRadius == 0)
            blurRadius = 1;
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Records uri as the background and turns off the first-image option, so setupViews picks this
     * URI on a later rebuild.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);

        // Any exception during the read leaves blurBitmap null, while both views still show the
        // unblurred URI.
        try {
            blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            blurBitmap = null;
        }

        applyBlur();
    }

    /**
     * Records a drawable resource as the background and clears backgroundUri, so setupViews falls
     * through to the resource branch next time.
     */
    public void setImageFromResource(int resource) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resource;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);

        blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;

        applyBlur();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 20, which onClick uses, is handled; results that are not RESULT_OK are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20: {

                    // Nothing changes unless isImageEdited is set. The key saved in onClick picks
                    // the slot, "img1" to "img5" for indices 0 to 4, and the new URI is whatever
                    // editingImageUri holds on return.
                    if (CollageEditingActivity.isImageEdited) {

                        if (CollageEditingActivity.editingImageKey.equals("img1")){

                            // Replaces the entry in place, so the shared picker list sees the
                            // edited URI as well.
                            selectedUris.set(0, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView1);

                            imageView1.setTag(CollageEditingActivity.editingImageUri);
                            // Emptying the key keeps a later result from being applied to this
                            // slot again.
                            CollageEditingActivity.editingImageKey = "";

                        }else if (CollageEditingActivity.editingImageKey.equals("img2")){

                            selectedUris.set(1, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView2);

                            imageView2.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";

                        }else if (CollageEditingActivity.editingImageKey.equals("img3")){

                            selectedUris.set(2, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView3);

                            imageView3.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";

                        }else if (CollageEditingActivity.editingImageKey.equals("img4")){

                            selectedUris.set(3, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView4);

                            imageView4.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";

                        }else if (CollageEditingActivity.editingImageKey.equals("img5")){

                            selectedUris.set(4, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView5);

                            imageView5.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }

                        // Reset even when the key matched no slot, so the next result needs the
                        // flag set afresh.
                        CollageEditingActivity.isImageEdited = false;

                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case stores the slot key and the URI from that slot's tag in static fields, then
        // starts ImageEditingActivity with request code 20. onActivityResult depends on both
        // values still being there when the result arrives.
        switch (v.getId()) {

            case R.id.iv_Image1: {
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) imageView1.getTag();

                Intent i = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(i, 20);

                break;
            }

            case R.id.iv_Image2: {
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) imageView2.getTag();

                Intent i = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(i, 20);

                break;
            }

            case R.id.iv_Image3: {
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri) imageView3.getTag();

                Intent i = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(i, 20);

                break;
            }

            case R.id.iv_Image4: {
                CollageEditingActivity.editingImageKey = "img4";
                CollageEditingActivity.editingImageUri = (Uri) imageView4.getTag();

                Intent i = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(i, 20);

                break;
            }

            case R.id.iv_Image5: {
                CollageEditingActivity.editingImageKey = "img5";
                CollageEditingActivity.editingImageUri = (Uri) imageView5.getTag();

                Intent i = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(i, 20);

                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation must come first: setupViews finds views through rootView, and loadImages needs
        // the slots and the selectedUris that setupViews assigns.
        rootView = inflater.inflate(R.layout.fragment_collage_5_1, container, false);
        setupViews();
        loadImages();
        return rootView;
    }

    /**
     * Starts dragging the long-clicked ImageView.
     */
    private final class PageOneDragStarter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip is empty; the dragged view travels only as local state, which onDrag reads
            // back.
            ClipData dragData = ClipData.newPlainText("", "");
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDrag(dragData, myShadow, new CollageLayoutOneFragment.PageOneDragSource(view), 0);
            // Returning true consumes the long press, so releasing the finger does not also fire
            // onClick.
            return true;
        }
    }

    /**
     * Local state during a drag and drop operation: the source view.
     */
    class PageOneDragSource {
        /**
         * The slot where the drag began; onDrag casts it to ImageView.
         */
        View view;

        PageOneDragSource(View view) {
            this.view = view;
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        // Only ACTION_DROP does any work. Returning true for every event, ACTION_DRAG_STARTED
        // included, keeps each slot registered to receive the drop.
        switch (event.getAction()) {

            case DragEvent.ACTION_DROP:
                ImageView draggedIV    = (ImageView)((PageOneDragSource) event.getLocalState()).view;
                ImageView droppedIV    = (ImageView) view;
                Drawable  temp         = draggedIV.getDrawable();

                // Drawables and tags are swapped together so each tag still names the image its
                // slot shows. Dropping a slot on itself changes nothing. Their selectedUris
                // entries swap too.
                draggedIV.setImageDrawable(droppedIV.getDrawable());
                droppedIV.setImageDrawable(temp);

                // tmp is the target slot's URI before the swap. With the list [A, B, C, D, E],
                // dropping the slot showing B onto the one showing D swaps indices 1 and 3, giving
                // [A, D, C, B, E], and the two tags then trade places.
                Uri tmp = (Uri) view.getTag();

                Collections.swap(selectedUris, selectedUris.indexOf(tmp), selectedUris.indexOf(draggedIV.getTag()));
                view.setTag(draggedIV.getTag());
                draggedIV.setTag(tmp);
        }
        return true;
    }
}
