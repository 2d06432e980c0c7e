/*
 * Shows five photos over a blurred background and lets the user edit, reorder and change the
 * background. onCreateView inflates the layout, then initViews wires the five TouchImageView slots
 * and picks the background, and loadImages fills the slots from selectedImages. Each slot's tag
 * holds its Uri, and onClick, onActivityResult and onDrag keep tag, picture and list entry in
 * step. Editor hand-off and background choice go through static fields of CollageEditingActivity
 * rather than Intent extras.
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

public class Collage53Fragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Replaced by the picker's list in initViews. Both names then refer to one list object, so
     * set() calls here also change ImagePickerActivity.selectedImageUris.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();
    /**
     * Decoded background that applyBlur blurs. initViews and the two setImageFrom methods assign
     * it, and initViews leaves it untouched when no background source is stored.
     */
    Bitmap blurBitmap;
    private View rootView;
    /**
     * Shows the blurred background, and setBlurRadius renders its output here.
     */
    private ImageView blurView;
    /**
     * Holds the unblurred background, which setBlurRadius captures as its blur input, so it must
     * keep the plain image.
     */
    private ImageView blurDmView;
    /**
     * Last radius in use. applyBlur resets it to 25, and setBlurRadius stores the caller's value,
     * with 0 raised to 1.
     */
    private int blurRadius;

    /**
     * The five photo slots: slot k shows and is tagged with selectedImages entry k-1, and the edit
     * and drag handlers keep that pairing.
     */
    TouchImageView image1, image2, image3, image4, image5;

    //////////////////////////////////////////////////////////////////////////////
    // INIT IMAGES
    //////////////////////////////////////////////////////////////////////////////
    private void initViews() {
        // The picker's list must already hold at least five Uris, because loadImages reads indices
        // 0 to 4.
        selectedImages = ImagePickerActivity.selectedImageUris;
        image1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each slot gets its own long-press listener to start a drag, plus this fragment as click
        // and drop handler, and slots 2 to 5 repeat the same three steps.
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

        // The branches below choose the background in the order first photo, then backgroundUri,
        // then backgroundResId, loading it into both views before applyBlur replaces blurView's
        // copy.
        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);
        if (CollageEditingActivity.useFirstImageBackground) {
            // decodeFile takes the Uri's string as a file path and returns null if it cannot
            // decode that file.
            blurDmView.setImageURI(selectedImages.get(0));
            blurView.setImageURI(selectedImages.get(0));
            blurBitmap = BitmapFactory.decodeFile(String.valueOf(selectedImages.get(0)));
        } else {
            if (CollageEditingActivity.backgroundUri != null) {
                blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
                blurView.setImageURI(CollageEditingActivity.backgroundUri);
                try {
                    // getBitmap reads through the content resolver and throws IOException on
                    // failure, which is logged and leaves blurBitmap null.
                    blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    blurBitmap = null;
                }
                // Clearing the resource id leaves the Uri as the only stored background.
                CollageEditingActivity.backgroundResId = 0;
            } else {
                // A nonzero resource id is the last fallback; if it is 0 too, neither view nor
                // blurBitmap is changed here.
                if (CollageEditingActivity.backgroundResId != 0) {
                    blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
                    blurView.setImageResource(CollageEditingActivity.backgroundResId);
                    blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
                    CollageEditingActivity.backgroundUri = null;
                }
            }
        }
        // Runs on every path, including the one where no source was stored.
        applyBlur();
    }
//////////////////////////////////////////////////////////////////////////////
    // END OF VIEW INIT
//////////////////////////////////////////////////////////////////////////////

    private void applyBlur() {
        // Always blurs at radius 25 and shows the result in blurView, replacing the plain image
        // just set, while blurDmView keeps the unblurred one.
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), blurBitmap, 25));
        blurRadius = 25;
    }

    //////////////////////////////////////////////////////////////////////////////
    // LOAD SELECTED IMAGES TO IMAGEVIEW
    //////////////////////////////////////////////////////////////////////////////
    private void loadImages() {
        // Needs at least five entries, or get throws IndexOutOfBoundsException. Each Uri string is
        // loaded as a file path, scaled to 700 by 700, with R.drawable.image shown while loading
        // and if the load fails.
        Picasso.with(getActivity()).load(new File(selectedImages.get(0).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image1);
        Picasso.with(getActivity()).load(new File(selectedImages.get(1).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image2);
        Picasso.with(getActivity()).load(new File(selectedImages.get(2).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image3);
        Picasso.with(getActivity()).load(new File(selectedImages.get(3).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image4);
        Picasso.with(getActivity()).load(new File(selectedImages.get(4).toString())).resize(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(image5);

        // The tags record each slot's Uri; onClick hands them to the editor and onDrag swaps them,
        // so they must equal the list entries slot for slot.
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
        // Clearing blurView drops the old blurred picture until the asynchronous blur fills it
        // again.
        blurView.setImageDrawable(null);
        // A radius of 0 becomes 1, so 0 gives 1 while 12 stays 12. Blurry then captures the
        // unblurred view iv_blur_dm and draws the blurred copy into iv_blur asynchronously, with
        // sampling 1 so the capture is not scaled down first.
        if (blurRadius == 0) blurRadius = 1;
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Records uri as the background, above any resource id. If decoding throws, blurBitmap is
     * cleared, so applyBlur blurs no older background.
     */
    public void setImageFromUri(Uri uri) {
        // The flag must go off, because initViews tests it before backgroundUri.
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
        // The flag goes off first, since initViews tests it before either stored source.
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resource;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        // Clearing the Uri matters because initViews tries backgroundUri before backgroundResId,
        // so a stale Uri would win on the next onCreateView.
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    /**
     * Request code 20 matches onClick. Nothing changes unless the editor set isImageEdited. The slot
     * is chosen by editingImageKey, and its list entry, picture and tag get the edited Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed editor run changes nothing and leaves the static edit state as it
        // was.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 20:
                if (CollageEditingActivity.isImageEdited) {
                    // Matches the key set by onClick. For example key "img3" writes index 2, loads
                    // image3, retags it and clears the key.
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
                    // Reset even when no key matched, so a later result without a new edit is
                    // ignored.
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
        // The Intent carries no extras: the slot key and its tagged Uri travel only through
        // CollageEditingActivity's static fields, set before the editor starts, and request code
        // 20 routes the result back to onActivityResult.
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
        // initViews must run before loadImages, because it assigns selectedImages and the five
        // slot fields that loadImages fills.
        rootView = inflater.inflate(R.layout.fragment_collage_5_3, container, false);
        initViews();
        loadImages();
        return rootView;
    }

    //////////////////////////////////////////////////////////////////////////////
    // CHECK IMAGE DRAG PROCESS
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Returns true for every event, so each slot keeps receiving the drag through ACTION_DROP.
        // On drop, the pictures and tags of source and target trade places. Their selectedImages
        // entries swap too, and a drop onto the source slot leaves it unchanged.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Expects the local state to be the DragData made by DragStartListener. Note that
                // dropped holds the source's picture and dragged the target's.
                ImageView target = (ImageView) v;
                ImageView source = (ImageView) ((DragData) event.getLocalState()).view;
                Drawable dropped = source.getDrawable();
                Drawable dragged = target.getDrawable();

                source.setImageDrawable(dragged);
                target.setImageDrawable(dropped);
                Uri tag = (Uri) v.getTag();
                // Both tags must be in the list, or indexOf gives -1 and swap throws. Example:
                // list [A, B, ...], dragging slot 1 (tag A) onto slot 2 (tag B) swaps indices 1
                // and 0 into [B, A, ...], then slot 2 is tagged A and slot 1 B, so slot k still
                // matches entry k-1.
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
     * Local state of a drag, naming the slot it started from, which onDrag reads to find the
     * source.
     */
    class DragData {
        View view;

        DragData(View view){
            this.view = view;
        }
    }

    /**
     * Starts a drag with an empty ClipData, since the payload is the DragData local state,
     * available only to drag listeners in the same activity. Returning true consumes the long
     * press, so the slot's click does not also open the editor.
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
