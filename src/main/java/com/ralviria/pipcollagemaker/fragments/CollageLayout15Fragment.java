/*
 * Shows one picked photo in a TouchImageView over a blurred background, using layout
 * fragment_collage_1_5. onCreateView inflates the layout, then initViews reads the background
 * choice from CollageEditingActivity statics and blurs it at radius 25. The background can be the
 * first picked image, a Uri or a drawable id. loadMainImage then shows selectedUris entry 0 in the
 * photo view. A tap on the photo places a key and its Uri in those statics and opens
 * ImageEditingActivity, and onActivityResult reads them to show the edited Uri. The public setters
 * depend on views found in onCreateView and must follow it.
 */
package com.ralviria.pipcollagemaker.fragments;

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

public class CollageLayout15Fragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so all instances share it. initViews sets it to
     * ImagePickerActivity.selectedImageUris, so set calls here change the picker's list too.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<>();

    TouchImageView mainImageView;
    Bitmap sourceBitmap;
    /**
     * 25 after applyBlur. setBlurRadius stores the caller's value and turns 0 into 1.
     */
    private int blurRadius;

    private View rootView;
    private ImageView blurImageView;
    private ImageView blurDmImageView;

    /**
     * rootView must already be inflated. With useFirstImageBackground true, an empty selectedUris
     * makes get(0) throw IndexOutOfBoundsException. With no source set, sourceBitmap keeps its
     * earlier value (null on a new instance) and applyBlur still runs.
     */
    private void initViews() {
        selectedUris = ImagePickerActivity.selectedImageUris;
        mainImageView = (TouchImageView) rootView.findViewById(R.id.iv_Image);
        selectedUris = ImagePickerActivity.selectedImageUris;
        mainImageView.setOnClickListener(this);

        blurDmImageView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurImageView = (ImageView) rootView.findViewById(R.id.iv_blur);
        // Background comes from the first picked image, a chosen Uri or a drawable resource
        if (CollageEditingActivity.useFirstImageBackground) {
            blurDmImageView.setImageURI(selectedUris.get(0));
            blurImageView.setImageURI(selectedUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(selectedUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDmImageView.setImageURI(CollageEditingActivity.backgroundUri);
            blurImageView.setImageURI(CollageEditingActivity.backgroundUri);
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(),
                        CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                // On failure sourceBitmap is cleared, so no older background is blurred below.
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Only one source stays set. initViews checks useFirstImageBackground first, then the Uri,
            // then the resource id.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmImageView.setImageResource(CollageEditingActivity.backgroundResId);
            blurImageView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }
        applyBlur();

    }
    /**
     * selectedUris must be non-empty. The tag stores the Uri that onClick gives to the editor.
     */
    private void loadMainImage() {
        r.a(getActivity()).a(new File(selectedUris.get(0)
                .toString())).a(700, 700).a(R.drawable.image)
                .b(R.drawable.image).a(mainImageView);
        mainImageView.setTag(selectedUris.get(0));

    }
    /**
     * The radius is fixed at 25, so a new background drops any radius set by setBlurRadius.
     */
    private void applyBlur() {
        Bitmap bmp = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurImageView.setImageBitmap(bmp);
        blurRadius = 25;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;

        blurImageView.setImageDrawable(null);
        // A radius of 0 is raised to the smallest usable value
        if (this.blurRadius == 0) {
            this.blurRadius = 1;
        }
        // Captures iv_blur_dm, which only holds the unblurred image, so radius 10 then 20 gives a
        // blur of 20 on the original, not stacked on 10. blurImageView stays empty until the async
        // blur completes. Negative radii go through unchanged.
        Blurry.with(getActivity())
                .radius(this.blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));
    }

    /**
     * backgroundResId is kept, but initViews checks the Uri before the id, so this Uri takes
     * effect on a rebuild.
     */
    public void setImageFromUri(Uri uri) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmImageView.setImageURI(uri);
        blurImageView.setImageURI(uri);
        try {
            // Any exception clears sourceBitmap, so no older background is blurred.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();

    }

    /**
     * Clearing backgroundUri lets initViews pick this id later. An id of 0 would be skipped there.
     */
    public void setImageFromResource(int resId) {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;
        blurDmImageView.setImageResource(CollageEditingActivity.backgroundResId);
        blurImageView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. On other results isImageEdited and editingImageKey stay as
        // they were. Request code 20 is the one onClick uses.
        if(resultCode == -1) {
            switch (requestCode) {
                case 20:
                    if (CollageEditingActivity.isImageEdited) {
                        // A String switch throws NullPointerException if editingImageKey is null.
                        switch (CollageEditingActivity.editingImageKey) {
                            case "img1":
                                // Updates the list shared with ImagePickerActivity. The tag update
                                // below makes the next tap edit this version.
                                selectedUris.set(0, CollageEditingActivity.editingImageUri);
                                r.a(getActivity()).a(new File(CollageEditingActivity.editingImageUri.toString())).a(700, 700).a(R.drawable.image)
                                        .b(R.drawable.image).a(mainImageView);
                                mainImageView.setTag(CollageEditingActivity.editingImageUri);
                                // An empty string instead of null, so a later switch on it finds
                                // no case rather than throwing.
                                CollageEditingActivity.editingImageKey = "";
                                break;
                        }
                        // Reset whether or not the key matched.
                        CollageEditingActivity.isImageEdited = false;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Image:
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) mainImageView.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                return;
            default:
                return;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews, and initViews must set mainImageView and
        // selectedUris before loadMainImage runs.
        rootView = inflater.inflate(R.layout.fragment_collage_1_5, container, false);
        initViews();
        loadMainImage();
        return rootView; 	}
}
