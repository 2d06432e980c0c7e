/*
 * Shows three image slots over a blurred background and lets the user rearrange, edit and restyle
 * them. onCreateView inflates the layout, then setupViews binds each slot to this fragment's
 * click, long-click and drag handlers and picks the background from static fields on
 * CollageEditingActivity. loadImages then fills the slots from the shared images list and tags
 * each slot with its Uri. A tap hands a slot's key and Uri to ImageEditingActivity through those
 * static fields, and onActivityResult reads them back; a drop swaps two slots. Every path that
 * changes a slot updates its tag and the images entry together.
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

public class CollageFragment3x3 extends Fragment implements View.OnDragListener, View.OnClickListener {

    private View rootView;
    /**
     * Slots 1 to 3. Each slot's tag holds the Uri of the image it shows, and onClick and onDrag
     * read the Uri from the tag rather than from images.
     */
    TouchImageView firstImage, secondImage, thirdImage;
    /**
     * Shows the blurred background; both applyBlur and setBlurRadius write into it.
     */
    private ImageView blurImage;
    /**
     * Holds the unblurred background, which setBlurRadius captures as the source of its blur.
     */
    private ImageView blurOverlayImage;
    /**
     * Static, and reassigned in setupViews to ImagePickerActivity.selectedImageUris, so both fields refer to one
     * list and set() calls here change it there as well.
     */
    public static ArrayList<Uri> images = new ArrayList<>();
    /**
     * Radius of the blur now shown: applyBlur resets it to 25, and setBlurRadius sets it from the
     * caller's value, raising 0 to 1.
     */
    private int blurRadius;
    /**
     * Decoded background that applyBlur blurs. It keeps its previous value when setupViews finds
     * no background source.
     */
    Bitmap sourceBitmap;

    private void setupViews() {
        // This must run before loadImages, which reads entries 0 to 2, so the picker's list needs
        // at least three entries.
        images = ImagePickerActivity.selectedImageUris;
        firstImage = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        firstImage.setOnLongClickListener(new DragStartListener());
        firstImage.setOnClickListener(this);
        firstImage.setOnDragListener(this);
        secondImage = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        secondImage.setOnLongClickListener(new DragStartListener());
        secondImage.setOnClickListener(this);
        secondImage.setOnDragListener(this);
        thirdImage = (TouchImageView) rootView.findViewById(R.id.iv_Image3);
        thirdImage.setOnLongClickListener(new DragStartListener());
        thirdImage.setOnClickListener(this);
        thirdImage.setOnDragListener(this);



        blurOverlayImage = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurImage = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Background sources in priority order: the first picked image, then a stored Uri, then a
        // stored drawable resource. If none is set, both views keep their layout content and
        // sourceBitmap is unchanged.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurOverlayImage.setImageURI(images.get(0));
            blurImage.setImageURI(images.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(images.get(0)));

        } else {

            if (CollageEditingActivity.backgroundUri !=null) {
                blurOverlayImage.setImageURI(CollageEditingActivity.backgroundUri);
                blurImage.setImageURI(CollageEditingActivity.backgroundUri);
                try {
                    sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    sourceBitmap = null;
                }
                // Clearing the resource id leaves the Uri as the only stored source.
                CollageEditingActivity.backgroundResId=0;
            }else if (CollageEditingActivity.backgroundResId != 0) {
                blurOverlayImage.setImageResource(CollageEditingActivity.backgroundResId);
                blurImage.setImageResource(CollageEditingActivity.backgroundResId);
                sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
                // Clearing the Uri leaves the resource as the only stored source; otherwise the
                // Uri branch above would win on the next setup.
                CollageEditingActivity.backgroundUri = null;
            }

        }
        // This runs on every setup, so the background starts at radius 25 whatever radius the user
        // chose before.
        applyBlur();

    }
    /**
     * Blurs sourceBitmap with BlurHelper at the fixed radius 25 into blurImage, replacing any
     * Blurry result, and records 25 as the current radius.
     */
    private void applyBlur(){
        Bitmap blurBgBitmap = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurImage.setImageBitmap(blurBgBitmap);
        blurRadius = 25;
    }
    /**
     * Fills slots 1 to 3 from entries 0 to 2, building a File from each Uri's string with the same
     * size and drawable arguments, then tags each slot with that Uri.
     */
    private void loadImages() {

        r.a(getActivity())
                .a(new File(images.get(0).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(firstImage);

        r.a(getActivity())
                .a(new File(images.get(1).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(secondImage);

        r.a(getActivity())
                .a(new File(images.get(2).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(thirdImage);

        // The tags are set from the same entries, so tags and list start equal; onDrag's indexOf
        // lookups depend on that.
        firstImage.setTag(images.get(0));
        secondImage.setTag(images.get(1));
        thirdImage.setTag(images.get(2));

    }
    /**
     * Re-blurs asynchronously with Blurry: it captures the unblurred iv_blur_dm view and writes
     * the result into iv_blur, with sampling 1 so the image is not downscaled first.
     */
    public void setBlurRadius(int progress) {
        this.blurRadius = progress;
        // Clearing first leaves iv_blur empty until the asynchronous result arrives.
        blurImage.setImageDrawable(null);
        // A progress of 0 becomes radius 1, so a seek bar at 0 still blurs by 1. Other values,
        // including negative ones, pass through unchanged.
        if(blurRadius==0){
            blurRadius=1;
        }
        Blurry.with(getActivity())
                .radius(this.blurRadius)
                .sampling(1)
                .async().capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }
    /**
     * z is left as it was, but setupViews checks y before z, so z is ignored while y is non-null.
     * Any exception clears sourceBitmap, so no older background is blurred.
     */
    public void setImageFromUri(Uri bgUri) {
        // Turning off the first-image background makes the next setupViews use the stored Uri.
        CollageEditingActivity.useFirstImageBackground =false;
        CollageEditingActivity.backgroundUri = bgUri;
        blurOverlayImage.setImageURI(bgUri);
        blurImage.setImageURI(bgUri);
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), bgUri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }
    /**
     * Stores resId as the background, shows it unblurred in both views, decodes it and blurs it at
     * radius 25. Because the Uri is cleared here, a later setupViews takes the resource branch.
     */
    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground =false;
        CollageEditingActivity.backgroundResId = resId;
        blurOverlayImage.setImageResource(CollageEditingActivity.backgroundResId);
        blurImage.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri =null;
        applyBlur();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes unless the result is a success, the request code is 20 (the code onClick
        // uses) and the edited flag is set.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 20:
                    if (CollageEditingActivity.isImageEdited) {
                        // The key chosen in onClick picks the slot: "img1" maps to entry 0 and
                        // slot 1, "img2" to entry 1, and "img3" to entry 2. The entry, the slot
                        // image and its tag all take the edited Uri.
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            images.set(0,CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(firstImage);
                            firstImage.setTag(CollageEditingActivity.editingImageUri);
                            // Resetting the key means a later result without a new tap matches no
                            // slot.
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img2")) {
                            images.set(1,CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(secondImage);
                            secondImage.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        } else if (CollageEditingActivity.editingImageKey.equals("img3")) {
                            images.set(2,CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(thirdImage);
                            thirdImage.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";


                        }
                        // Cleared even when no key matched, so each edit is applied at most once.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each slot passes its key and its current tag, which already reflects any drags, through
        // CollageEditingActivity's static fields, because the Intent carries no extras.
        switch (view.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) firstImage.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class),20);
                break;

            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) secondImage.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class),20);
                break;

            case R.id.iv_Image3:
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri) thirdImage.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class),20);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_collage_3_3, container, false);
        // setupViews must come first, because it assigns images and the slot fields that
        // loadImages uses.
        setupViews();
        loadImages();


        return rootView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Returns true for every action so each slot keeps receiving events for the whole drag. A
        // drop onto the dragged slot itself changes nothing. The images entries swap with the
        // tags, so each tag stays equal to its slot's images entry.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // swap the drawables and uri tags of the dragged view and the drop target
                ImageView target = (ImageView) v;
                // The local state is the DragPayload built in DragStartListener, so data.view is
                // the slot the drag started from.
                DragPayload data = (DragPayload) event.getLocalState();
                ImageView dragImageView = (ImageView) data.view;

                Drawable temp = dragImageView.getDrawable();
                dragImageView.setImageDrawable(target.getDrawable());
                target.setImageDrawable(temp);

                Uri uri1 = (Uri) v.getTag();
                Uri uri2 = (Uri) dragImageView.getTag();
                // Example: with images [A, B, C], dropping slot 1 (A) on slot 3 (C) makes indexOf
                // return 2 and 0. images becomes [C, B, A], slot 3 is tagged A and slot 1 is
                // tagged C.
                Collections.swap(images, images.indexOf(uri1), images.indexOf(uri2));
                v.setTag(uri2);
                dragImageView.setTag(uri1);

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Starts a drag on long press. Returning true consumes the press, so no click follows it.
     */
    private final class DragStartListener implements View.OnLongClickListener {
        @Override public boolean onLongClick(View v) {
            // The clip data is empty because the drop reads the source view from the local state
            // instead.
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), new DragPayload(v),  0);
            return true;
        }
    }
    /**
     * Carries the view a drag began on through to onDrag.
     */
    class DragPayload {
        View view;
        DragPayload(View v) {
            view = v;
        }
    }
}
