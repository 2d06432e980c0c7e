/*
 * Shows two picked images over a background that is set on two views; setupViews and the setters
 * then put the bitmap returned by BlurHelper.blur into one of them. onCreateView runs setupViews,
 * which adopts the picked uri list and chooses the background, and then loadThumbnails, which
 * fills both slots and tags each view with its uri. setBlurRadius blurs the other, plain
 * background view again with Blurry at a chosen radius. A tap stores the slot key and uri in
 * static fields of CollageEditingActivity and opens ImageEditingActivity, and onActivityResult
 * reads them back to replace that slot. A long-press drag swaps the two slots and keeps the tags
 * and the imageUris order in step.
 */
package com.ralviria.pipcollagemaker.collage;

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

public class CollageFragment2 extends Fragment implements View.OnClickListener, View.OnDragListener {

	/**
	 * This field is static and shared by every instance. setupViews points it at
	 * ImagePickerActivity.selectedImageUris, the same list object, so the set and swap calls here
	 * change that list too. At least two entries are needed: get(1) throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public static ArrayList<Uri> imageUris=new ArrayList<Uri>();
    TouchImageView firstImageView;
	ImageView secondImageView;
	private int blurRadius;
	private ImageView blurDmView,blurView;
	/**
	 * The decoded background that applyBlur blurs. It is cleared when a new background fails to
	 * load.
	 */
	Bitmap sourceBitmap;
    
    private View rootView;
    
    /**
     * Passed as the drag's local state so onDrag can reach the view the drag started from.
     */
    class DragData {
        View view;

        DragData(View view) {
            this.view = view;
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_2_2, container, false);
        // setupViews must run first, because loadThumbnails reads the imageUris it assigns.
        setupViews();
        loadThumbnails();
        return rootView;
    }
    
    private void setupViews() {
    	imageUris = ImagePickerActivity.selectedImageUris;
        firstImageView = (TouchImageView) rootView.findViewById(R.id.iv_Image1);
        firstImageView.setOnLongClickListener(new DragStarter());

        firstImageView.setOnClickListener(this);;
        firstImageView.setOnDragListener(this);
        secondImageView = (TouchImageView) rootView.findViewById(R.id.iv_Image2);
        secondImageView.setOnLongClickListener(new DragStarter());

        secondImageView.setOnClickListener(this);;
        secondImageView.setOnDragListener(this);

        blurDmView = (ImageView) rootView.findViewById(R.id.iv_blur_dm);
        blurView = (ImageView) rootView.findViewById(R.id.iv_blur);

        // Background source: first picked image, a chosen uri, or a bundled resource
        if (CollageEditingActivity.useFirstImageBackground==true) {
            // This flag is checked first, so it wins over a stored uri or resource. decodeFile
            // gets the uri's string form as a path and returns null when it cannot decode it.
            blurDmView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null) {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // On failure sourceBitmap is cleared, so no older background is blurred.
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Clearing the resource id leaves the uri as the only recorded background.
            CollageEditingActivity.backgroundResId=0;
        } else if (CollageEditingActivity.backgroundResId != 0) {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            CollageEditingActivity.backgroundUri = null;
        }

        // When no branch ran, sourceBitmap keeps its previous value, which is null for a new
        // fragment.
        applyBlur();

    }

    private void applyBlur() {
        // The radius is always 25 here, unlike setBlurRadius. applyBlur also sets blurRadius back
        // to 25.
        Bitmap blurredBitmap = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurView.setImageBitmap(blurredBitmap);
        blurRadius=25;
    }

    private void loadThumbnails() {
    	int containerWidth = 700;
        int containerHeight = 700;
    	r.a(getActivity())
    	.a(new File( imageUris.get(0).toString())).a(containerWidth,containerHeight).a(R.drawable.image).b(R.drawable.image)
        .a(firstImageView);

        r.a(getActivity())
    	.a(new File( imageUris.get(1).toString())).a(containerWidth,containerHeight).a(R.drawable.image).b(R.drawable.image)
        .a(secondImageView);
    	
        // Each tag holds the uri shown in its slot. onClick reads it and onDrag swaps it, so the
        // tags must start equal to entries 0 and 1.
        firstImageView.setTag(imageUris.get(0));
        secondImageView.setTag(imageUris.get(1));

    }

    /**
     * Blurs whatever iv_blur_dm currently displays, not sourceBitmap. Blurry works asynchronously,
     * so the blurred image appears in iv_blur later.
     */
    public void setBlurRadius(final int radius) {
        blurRadius = radius;
        // Cleared first, so the old blurred image is not shown while the new one is computed.
        blurView.setImageDrawable(null);
        // A radius of 0 becomes 1; for example, setBlurRadius(0) blurs at radius 1. Negative
        // values pass through unchanged.
        if (blurRadius==0){
            blurRadius=1;
        }
        // Capture the background view and draw a blurred copy into the blur view
        Blurry.with(getActivity())
        .radius(blurRadius)
        .sampling(1)
        .async()
        .capture(rootView.findViewById(R.id.iv_blur_dm))
        .into(rootView.findViewById(R.id.iv_blur));
    }



    /**
     * Leaves backgroundResId unchanged. setupViews tests backgroundUri first, so this uri still
     * wins when the view is rebuilt.
     */
    public void setImageFromUri(Uri bg) {
        CollageEditingActivity.useFirstImageBackground=false;
        CollageEditingActivity.backgroundUri = bg;
        blurDmView.setImageURI(bg);
        blurView.setImageURI(bg);
        try {
            // On any failure sourceBitmap is cleared, so no older background is blurred.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), bg);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    public void setImageFromResource(int bg) {
        CollageEditingActivity.useFirstImageBackground=false;
        CollageEditingActivity.backgroundResId=bg;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled editor leaves both slots untouched.
        if (resultCode == -1) {
            switch (requestCode) {
                case 20: {
                    // Replace the edited slot with the image returned by the editor
                    if (CollageEditingActivity.isImageEdited==true){
                        if (CollageEditingActivity.editingImageKey.equals("img1")){
                            imageUris.set(0, CollageEditingActivity.editingImageUri);
                            firstImageView.setTag(CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                            .a(new File( CollageEditingActivity.editingImageUri.toString())).a(700,700).a(R.drawable.image).b(R.drawable.image)
                            .a(firstImageView);
                            // Reset so that a later result without a new tap matches neither slot.
                            CollageEditingActivity.editingImageKey = "";
                        }
                        else if (CollageEditingActivity.editingImageKey.equals("img2")){

                            imageUris.set(1, CollageEditingActivity.editingImageUri);
                            secondImageView.setTag(CollageEditingActivity.editingImageUri);
                            r.a(getActivity())
                            .a(new File( CollageEditingActivity.editingImageUri.toString())).a(700,700).a(R.drawable.image).b(R.drawable.image)
                            .a(secondImageView);
                            CollageEditingActivity.editingImageKey = "";
                        }
                    // Cleared whatever the key was. This class never sets the flag to true, so it
                    // must be set again before another result changes a slot.
                    CollageEditingActivity.isImageEdited=false;
                    }
                }
                break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        Intent imageEdit;
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag is read, not imageUris, so after a swap the image shown here is the one
                // edited.
                CollageEditingActivity.editingImageUri = (Uri) firstImageView.getTag();
                imageEdit = new Intent(this.getActivity(), ImageEditingActivity.class);
                startActivityForResult(imageEdit, 20);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) secondImageView.getTag();
                imageEdit = new Intent(this.getActivity(), ImageEditingActivity.class);
                startActivityForResult(imageEdit, 20);
                break;
        }
    }

    @Override
    public boolean onDrag(View dropView, DragEvent event) {
        // Only ACTION_DROP changes anything, yet true is returned for every action. Android
        // delivers the drop only to views that return true for ACTION_DRAG_STARTED.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP: {
                // Swap images and their uri tags between the dragged view and the drop target
            	ImageView target = (ImageView) dropView;
                ImageView dropped = (ImageView) ((DragData) event.getLocalState()).view;
                Drawable first = dropped.getDrawable();
                Drawable second = target.getDrawable();
                dropped.setImageDrawable(second);
                target.setImageDrawable(first);
                // Tags travel with the drawables so onClick still opens the shown image, and the
                // imageUris entries swap with them, so an edit replaces its slot's own entry.
                Uri tempuri = (Uri) dropView.getTag();
                // Example: the slots show A and B with imageUris [A, B]. Dragging slot 1 onto slot
                // 2 swaps indexOf(B)=1 with indexOf(A)=0, giving [B, A]. A tag missing from the
                // list gives -1, and the swap throws IndexOutOfBoundsException.
                Collections.swap(imageUris, imageUris.indexOf(tempuri), imageUris.indexOf(dropped.getTag()));
                dropView.setTag(dropped.getTag());
                dropped.setTag((Uri) tempuri);
            }
        }
        return true;
    }

    private final class DragStarter implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // onDrag never reads the clip data; the source view travels in DragData.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, new DragData(v), 0);
            // Returning true consumes the long press, so the click listener does not also open the
            // editor.
            return true;
        }

    }
}
