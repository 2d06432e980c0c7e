/*
 * Lays out three editable image slots over a blurred background using the fragment_collage_3_4
 * layout. On creation, setupViews wires each slot to this fragment's tap, long-press and drag
 * handlers and chooses the background from static fields on CollageEditingActivity. loadImages
 * then shows images entries 0 to 2 in the slots and stores each Uri as the slot's tag. Taps pass
 * the slot's key and Uri to ImageEditingActivity through the same static fields, and
 * onActivityResult applies the edit; drops exchange two slots. Tags and list entries change
 * together on every path.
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

public class CollageFragment3x4 extends Fragment implements View.OnDragListener, View.OnClickListener {

    private View rootView;
    /**
     * Each slot's tag holds the Uri it shows; onClick and onDrag take the Uri from the tag, not
     * from images.
     */
    TouchImageView firstImage, secondImage;
    TouchImageView thirdImage;
    /**
     * Target of both blurs: BlurHelper's result from applyBlur and Blurry's from setBlurRadius.
     */
    private ImageView blurImage;
    /**
     * Keeps the unblurred background so setBlurRadius has a source to capture.
     */
    private ImageView blurOverlayImage;
    /**
     * Reassigned in setupViews to ImagePickerActivity.selectedImageUris. Both fields then share one list, so set()
     * calls here change it there too.
     */
    public static ArrayList<Uri> images = new ArrayList<>();
    /**
     * Current blur radius: applyBlur sets 25, and setBlurRadius sets the caller's value with 0
     * raised to 1.
     */
    private int blurRadius;
    /**
     * Decoded background for applyBlur. It is left unchanged if setupViews finds no background
     * source.
     */
    Bitmap sourceBitmap;

    private void setupViews() {
        // Assigned before loadImages reads entries 0, 1 and 2, so the shared list must hold at
        // least three Uris.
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

        // The first picked image wins, then a stored Uri, then a stored resource id. With none
        // set, the views keep their layout images and sourceBitmap keeps its old value.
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
                // With the resource id zeroed, only the Uri remains as a stored source.
                CollageEditingActivity.backgroundResId=0;
            }else if (CollageEditingActivity.backgroundResId != 0) {
                blurOverlayImage.setImageResource(CollageEditingActivity.backgroundResId);
                blurImage.setImageResource(CollageEditingActivity.backgroundResId);
                sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
                // Nulling the Uri lets the resource win later, since the Uri branch is tested
                // first.
                CollageEditingActivity.backgroundUri = null;
            }

        }
        // The background restarts at radius 25 on each setup, whatever radius was chosen before.
        applyBlur();

    }

    /**
     * Blurs sourceBitmap at the fixed radius 25 with BlurHelper, replaces whatever blurImage
     * showed, and sets blurRadius to match.
     */
    private void applyBlur(){
        Bitmap blurBgBitmap = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurImage.setImageBitmap(blurBgBitmap);
        blurRadius = 25;
    }
    /**
     * Fills slots 1 to 3 from entries 0 to 2, turning each Uri's string into a File with identical
     * size and drawable arguments, then tags the slots.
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

        // Tags come from the same entries, so each tag equals its list entry, as onDrag's indexOf
        // calls require.
        firstImage.setTag(images.get(0));
        secondImage.setTag(images.get(1));
        thirdImage.setTag(images.get(2));

    }
    /**
     * Blurs again asynchronously through Blurry: it captures iv_blur_dm, which still holds the
     * unblurred image, and writes into iv_blur at sampling 1, with no downscaling.
     */
    public void setBlurRadius(int progress) {
        this.blurRadius = progress;
        // iv_blur stays empty until the asynchronous blur finishes.
        blurImage.setImageDrawable(null);
        // A progress of 0 is raised to 1, so 0 still gives a radius-1 blur. Any other value,
        // negative included, is used as given.
        if(blurRadius==0){
            blurRadius=1;
        }
        Blurry.with(getActivity())
                .radius(this.blurRadius)
                .sampling(1)
                .async().capture(rootView.findViewById(R.id.iv_blur_dm)).into(rootView.findViewById(R.id.iv_blur));
    }
    /**
     * z is not cleared, but setupViews tests y first, so z has no effect while y is non-null. Any
     * exception clears sourceBitmap, so no older background is blurred.
     */
    public void setImageFromUri(Uri bgUri) {
        // With this flag off, the next setupViews reads the stored Uri.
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
     * Makes resId the background, shows it unblurred in both views, decodes and blurs it at 25.
     * Clearing the Uri lets a later setupViews reach the resource branch.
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
        // Only a successful result for request code 20, the one onClick starts, with the edited
        // flag set, changes anything.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 20:
                    if (CollageEditingActivity.isImageEdited) {
                        // The key set in onClick picks the slot: "img1" maps to entry 0 and slot
                        // 1, "img2" to entry 1, and "img3" to entry 2. The entry, the slot image
                        // and the tag all take the edited Uri.
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            images.set(0,CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                                    .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                    .a(700, 700)
                                    .a(R.drawable.image)
                                    .b(R.drawable.image)
                                    .a(firstImage);
                            firstImage.setTag(CollageEditingActivity.editingImageUri);
                            // An empty key matches no slot, so a repeated result cannot reapply
                            // the edit.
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
                        // Reset whether or not a key matched, so each edit is used at most once.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case hands its key and its current tag, which already includes any drags, to
        // ImageEditingActivity through static fields, because the Intent has no extras.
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
        // Not attached here; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_collage_3_4, container, false);
        // The order matters: setupViews sets images and the slot fields that loadImages needs.
        setupViews();
        loadImages();


        return rootView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // true is returned for all actions so every slot keeps getting drag events. Dropping a
        // slot on itself is a no-op. The images entries swap with the tags, so the two stay in
        // step.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // swap the drawables and uri tags of the dragged view and the drop target
                ImageView target = (ImageView) v;
                // This is the DragPayload made in DragStartListener, whose view is the slot where
                // the drag began.
                DragPayload data = (DragPayload) event.getLocalState();
                ImageView dragImageView = (ImageView) data.view;

                Drawable temp = dragImageView.getDrawable();
                dragImageView.setImageDrawable(target.getDrawable());
                target.setImageDrawable(temp);

                Uri uri1 = (Uri) v.getTag();
                Uri uri2 = (Uri) dragImageView.getTag();
                // Example: with images [A, B, C], dropping slot 2 (B) onto slot 1 (A) swaps
                // indexes 0 and 1, giving [B, A, C]; slot 1 is then tagged B and slot 2 A.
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
     * Begins a drag on long press. Returning true consumes the press, so onClick does not also
     * fire.
     */
    private final class DragStartListener implements View.OnLongClickListener {
        @Override public boolean onLongClick(View v) {
            // The ClipData is empty because onDrag takes the source view from the local state.
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), new DragPayload(v),  0);
            return true;
        }
    }
    /**
     * Carries the drag's source view to onDrag.
     */
    class DragPayload {
        View view;
        DragPayload(View v) {
            view = v;
        }
    }
}
