/*
 * Shows a five-slot collage page on the fragment_collage_5_2 layout over a blurred background;
 * tapping a slot opens an image editor, and long-pressing one and dropping it on another swaps
 * their images. onCreateView inflates the layout, setupViews wires the listeners and chooses the
 * background, and loadImages fills the slots, in that order. The static selectedUris field is
 * pointed at ImagePickerActivity's list, so edits and swaps change that list in place, and each
 * slot's view tag carries the URI it shows. The background choice and the slot under edit travel
 * through static fields of CollageEditingActivity, shared by the setters, onClick and
 * onActivityResult.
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

public class CollageLayoutTwoFragment extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Static and public, so all instances share one list. After setupViews it is the picker's list
     * itself, with index i shown by slot i+1.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<>();

    /**
     * Assigned in onCreateView; setupViews and setBlurRadius look views up through it.
     */
    private View rootView;
    /**
     * blurDmView keeps the sharp background that setBlurRadius captures, while blurView shows the
     * blurred version.
     */
    private ImageView blurDmView, blurView;
    /**
     * Tracks the radius in use: 25 after applyBlur, or the setBlurRadius argument with 0 raised to
     * 1.
     */
    private int blurRadius;
    /**
     * Input to applyBlur, reset on each background change and left null when a MediaStore read
     * fails.
     */
    Bitmap blurBitmap;

    /**
     * Slots iv_Image1 to iv_Image5, tied by position to selectedUris indices 0 to 4.
     */
    TouchImageView imageView1, imageView2, imageView3, imageView4, imageView5;

    private void setupViews() {
        // A reference assignment, so any set or swap here also changes the picker's list.
        selectedUris = ImagePickerActivity.selectedImageUris;
        imageView1 = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        // Each slot gets a fresh drag starter, while this fragment is the one click and drag
        // listener for all five, telling slots apart by id or by view.
        imageView1.setOnLongClickListener(new PageTwoDragStarter());
        imageView1.setOnClickListener(this);
        imageView1.setOnDragListener(this);
        imageView2 = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        imageView2.setOnLongClickListener(new PageTwoDragStarter());
        imageView2.setOnClickListener(this);
        imageView2.setOnDragListener(this);
        imageView3 = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        imageView3.setOnLongClickListener(new PageTwoDragStarter());
        imageView3.setOnClickListener(this);
        imageView3.setOnDragListener(this);
        imageView4 = (TouchImageView) rootView.findViewById(R.id.iv_Image4);
        imageView4.setOnLongClickListener(new PageTwoDragStarter());
        imageView4.setOnClickListener(this);
        imageView4.setOnDragListener(this);
        imageView5 = (TouchImageView) rootView.findViewById(R.id.iv_Image5);
        imageView5.setOnLongClickListener(new PageTwoDragStarter());
        imageView5.setOnClickListener(this);
        imageView5.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Tried in order: the first picked image when useFirstImageBackground is set, then
        // backgroundUri if non-null, then backgroundResId if nonzero. When none applies, the views
        // keep their layout content and blurBitmap is left unchanged.
        if (CollageEditingActivity.useFirstImageBackground){

            blurDmView.setImageURI(selectedUris.get(0));
            blurView.setImageURI(selectedUris.get(0));
            // The URI's string form is passed to decodeFile as a path, unlike the content-resolver
            // read in the next branch.
            blurBitmap = BitmapFactory.decodeFile(String.valueOf(selectedUris.get(0)));

        }else if (CollageEditingActivity.backgroundUri != null){

            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);

            // On an IOException the trace is logged and blurBitmap becomes null; the views keep
            // the URI image set above.
            try {
                blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                blurBitmap = null;
            }

            // Zeroing the resource id keeps only one background source recorded.
            CollageEditingActivity.backgroundResId = 0;

        }else if (CollageEditingActivity.backgroundResId != 0){

            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            blurBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Likewise drops the URI so the resource stays the only recorded background.
            CollageEditingActivity.backgroundUri = null;

        }

        // Called whichever branch ran, even when none matched.
        applyBlur();
    }

    /**
     * Blurs blurBitmap via BlurHelper at a fixed 25 and shows it in blurView; a radius chosen
     * earlier through setBlurRadius, such as 8, is reset to 25 here.
     */
    private void applyBlur () {

        Bitmap blurredBitmap = BlurHelper.blur(getActivity(), blurBitmap, 25);
        blurView.setImageBitmap(blurredBitmap);
        blurRadius = 25;
    }

    /**
     * Requires selectedUris to hold five or more entries, or get throws IndexOutOfBoundsException.
     * Each chain receives a File made from the URI string, 700 and 700, R.drawable.image twice,
     * and finally the slot.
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

        // Tags tie each slot to its URI; onClick hands the tag to the editor, and onDrag swaps
        // tags together with drawables.
        imageView1.setTag(selectedUris.get(0));
        imageView2.setTag(selectedUris.get(1));
        imageView3.setTag(selectedUris.get(2));
        imageView4.setTag(selectedUris.get(3));
        imageView5.setTag(selectedUris.get(4));

    }

    /**
     * Asynchronously re-blurs with Blurry at sampling 1, capturing iv_blur_dm and drawing into
     * iv_blur. For example, 0 gives radius 1, and 20 stays 20.
     */
    public void setBlurRadius(int r) {
        blurRadius = r;
        // Blanks the old blurred image so it does not linger while the asynchronous blur works.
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
     * Stores uri as the background and switches off the first-image option, so a rebuilt
     * setupViews chooses this URI.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);

        // Any exception here sets blurBitmap to null, while both views still show the unblurred
        // URI.
        try {
            blurBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            blurBitmap = null;
        }

        applyBlur();
    }

    /**
     * Saves the resource id as the background and nulls backgroundUri, so setupViews reaches the
     * resource branch on a later rebuild.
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

        // Only a RESULT_OK result for request code 20, the code onClick uses, is processed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20: {

                    // Nothing happens unless isImageEdited is set. The key from onClick selects the
                    // slot, "img1" to "img5" for index 0 to 4.
                    if (CollageEditingActivity.isImageEdited) {

                        if (CollageEditingActivity.editingImageKey.equals("img1")){

                            // Writes into the shared list in place, so the picker's list picks up
                            // the edited URI too.
                            selectedUris.set(0, CollageEditingActivity.editingImageUri);

                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700,700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(imageView1);

                            imageView1.setTag(CollageEditingActivity.editingImageUri);
                            // Clearing the key stops a repeated result from touching this slot
                            // again.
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

                        // Cleared whether or not the key matched a slot.
                        CollageEditingActivity.isImageEdited = false;

                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case saves the slot's key and its tag URI into static fields before launching
        // ImageEditingActivity with code 20. The result handler reads both back, so they must not
        // change in between.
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

        // Inflation must come first: setupViews reads views from rootView, and loadImages uses the
        // slots and list set up there.
        rootView = inflater.inflate(R.layout.fragment_collage_5_2, container, false);
        setupViews();
        loadImages();
        return rootView;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        // Only ACTION_DROP acts. Returning true for every event, including ACTION_DRAG_STARTED,
        // keeps each slot subscribed so it receives the drop.
        switch (event.getAction()) {

            case DragEvent.ACTION_DROP:

                ImageView draggedIV    = (ImageView)((CollageLayoutTwoFragment.PageTwoDragSource) event.getLocalState()).view;
                ImageView droppedIV    = (ImageView) view;
                Drawable  temp         = draggedIV.getDrawable();

                // Drawable and tag move together, keeping each tag in step with the image shown.
                // Their selectedUris entries swap too. A self-drop is a no-op.
                draggedIV.setImageDrawable(droppedIV.getDrawable());
                droppedIV.setImageDrawable(temp);

                // tmp holds the target's URI before the swap. From [A, B, C, D, E], dropping the
                // slot showing E onto the one showing A swaps indices 4 and 0, giving [E, B, C, D,
                // A], and the tags trade places.
                Uri tmp = (Uri) view.getTag();

                Collections.swap(selectedUris, selectedUris.indexOf(tmp), selectedUris.indexOf(draggedIV.getTag()));
                view.setTag(draggedIV.getTag());
                draggedIV.setTag(tmp);
        }
        return true;
    }

    private final class PageTwoDragStarter implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // An empty clip is enough, since the source view travels as local state for onDrag.
            ClipData dragData = ClipData.newPlainText("", "");
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDrag(dragData, myShadow, new CollageLayoutTwoFragment.PageTwoDragSource(view), 0);
            // Returning true consumes the long press, so releasing does not also trigger onClick.
            return true;
        }
    }

    /**
     * Local state during a drag and drop operation: the source view.
     */
    class PageTwoDragSource {
        /**
         * The slot the drag started from; onDrag casts it to ImageView.
         */
        View view;

        PageTwoDragSource(View view) {
            this.view = view;
        }
    }

}
