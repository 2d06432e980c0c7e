/*
 * Shows one picture over a blurred copy of a background, keeping the background choice in static
 * fields of CollageEditingActivity so a rebuilt view can restore it. onCreateView inflates the
 * layout, then setupViews picks the background (first selected image, then stored Uri, then stored
 * resource id) and blurs it at radius 25, then loadMainImage uses the first selected Uri for the
 * picture and its tag. Tapping the picture records key "img1" and the tagged Uri, then opens
 * ImageEditingActivity with request 20; onActivityResult reads the shared edit fields back and
 * swaps in the edited Uri. The public setters need onCreateView to have run first.
 */
package com.ralviria.pipcollagemaker.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import jp.wasabeef.blurry.Blurry;

public class Collage17Fragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares one list; setupViews points it at
     * ImagePickerActivity.selectedImageUris, and index 0 is the only slot read or written here.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<>();
    TouchImageView mainImage;
    private ImageView blurView;
    private ImageView blurDmView;
    /**
     * Decoded background that applyBlur blurs; it is null after a failed decode and keeps its old
     * value when setupViews matches no branch.
     */
    Bitmap sourceBitmap;
    private int blurRadius;

    private View rootView;

    private void setupViews() {
        // Only the reference is copied, so a later set on this list also changes the list the
        // picker field held at this moment.
        selectedUris = ImagePickerActivity.selectedImageUris;
        mainImage = rootView.findViewById(R.id.iv_Image);
        selectedUris = ImagePickerActivity.selectedImageUris;
        mainImage.setOnClickListener(this);
        blurDmView = rootView.findViewById(R.id.iv_blur_dm);
        blurView = rootView.findViewById(R.id.iv_blur);
        // The Uri branch is tested before the resource branch, so each branch clears the other
        // field; otherwise a stale Uri would hide a newer resource id.
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDmView.setImageURI(Collage17Fragment.selectedUris.get(0));
            blurView.setImageURI(Collage17Fragment.selectedUris.get(0));
            // The Uri's string form is read as a file path, and decodeFile gives null if that path
            // cannot be decoded.
            sourceBitmap = BitmapFactory.decodeFile(Collage17Fragment.selectedUris.get(0) + "");
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            try {
                // If this throws, sourceBitmap is cleared, so no older background is blurred.
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Clearing the Uri keeps the Uri branch, which is checked first, from overriding this
            // resource on the next rebuild.
            CollageEditingActivity.backgroundUri = null;
        }
        // Runs even when no branch matched; sourceBitmap then keeps its previous value, which is
        // null on a fresh instance.
        applyBlur();
    }

    private void loadMainImage()
    {

        r.a(getActivity())
                .a(new File(selectedUris.get(0).toString()))
                .a(700,700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(mainImage);
        // onClick reads this tag to tell the editor which image to open, so it must match index 0
        // of selectedUris.
        mainImage.setTag(selectedUris.get(0));
    }

    /**
     * The radius here is always 25, whatever blurRadius held, and the field is reset so it matches
     * what is shown after a background change.
     */
    private void applyBlur() {
        blurView.setImageBitmap(BlurHelper.blur(getActivity(), sourceBitmap, 25));
        blurRadius = 25;
    }

    /**
     * Blurs the plain copy shown in iv_blur_dm and writes the result into iv_blur off the main
     * thread, so iv_blur stays empty until that finishes.
     */
    public void setBlurRadius(int newRadius) {
        blurRadius = newRadius;
        blurView.setImageDrawable(null);
        // Only 0 is changed: 0 becomes 1 while 10 stays 10.
        if (blurRadius == 0) {
            blurRadius = 1;
        }
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * Sets useFirstImageBackground to false so a rebuilt view takes the Uri branch in setupViews.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(uri);
        blurView.setImageURI(uri);
        // Any exception clears sourceBitmap, so no older background is blurred.
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        // Without this, the Uri branch in setupViews would win on the next rebuild and bring back
        // the older Uri.
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the image, the tag and the shared edit fields untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20:
                // Acts only when the shared flag marks the edit as saved; editingImageUri then
                // holds the edited image.
                if (CollageEditingActivity.isImageEdited) {
                    if (CollageEditingActivity.editingImageKey.equals("img1")) {
                        Collage17Fragment.selectedUris.set(0, CollageEditingActivity.editingImageUri);

                        r.a(getActivity())
                                .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                .a(700,700)
                                .a(R.drawable.image)
                                .b(R.drawable.image)
                                .a(mainImage);
                        mainImage.setTag(CollageEditingActivity.editingImageUri);

                        // Clearing the key stops a later result from being applied to this slot
                        // again.
                        CollageEditingActivity.editingImageKey = "";
                    }
                    // Reset whether or not the key matched, so a stale true flag is not reused by
                    // the next result.
                    CollageEditingActivity.isImageEdited = false;
                    break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Image:
                CollageEditingActivity.editingImageKey = "img1";
                // The cast relies on loadMainImage or onActivityResult having stored a Uri as the
                // tag.
                CollageEditingActivity.editingImageUri = (Uri) mainImage.getTag();
                // Request code 20 routes the result to the matching case in onActivityResult.
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_1_7, container, false);

        // Must run before loadMainImage, which reads the mainImage and selectedUris fields
        // assigned here.
        setupViews();

        loadMainImage();

        return rootView;
    }

}
