/*
 * Shows four user images in slots over a blurred background, using the fragment_collage_4_6
 * layout. onCreateView inflates it, initViews wires the four TouchImageViews and chooses the
 * background from CollageEditingActivity statics, and loadImages fills the slots from imageUris.
 * Each slot's tag holds its Uri, and imageUris keeps the same slot order. Clicking a slot records
 * its key and Uri in CollageEditingActivity and starts ImageEditingActivity. onActivityResult uses
 * those same statics to update one slot. setImageFromUri and setImageFromResource write the
 * background choice back into the statics that initViews reads.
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

public class CollageFragment46 extends Fragment implements View.OnClickListener, View.OnDragListener
{
    /**
     * Inflated root, assigned in onCreateView. initViews, loadImages and setBlurRadius all find
     * views through it, so it must be set before they run.
     */
    private View rootView;
    /**
     * blurDmView holds the plain background and blurView the blurred copy. setBlurRadius captures
     * the first into the second.
     */
    private ImageView blurView, blurDmView;
    /**
     * Current radius: applyBlur sets 25, and setBlurRadius stores the caller's value, turning 0
     * into 1.
     */
    private int blurRadius;
    TouchImageView image1, image2,image3,image4;

    /**
     * One list shared by every instance. After initViews it is the same object as
     * ImagePickerActivity.selectedImageUris, so changes here appear there too.
     */
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Bitmap that applyBlur blurs. It is null after a failed Uri load, and unchanged when
     * initViews matches no background branch.
     */
    Bitmap sourceBitmap;

    public CollageFragment46()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initViews and loadImages both search rootView, so inflation has to happen before them.
        rootView = inflater.inflate(R.layout.fragment_collage_4_6, container, false);
        initViews();

        loadImages();
        return rootView;
    }

    private void initViews()
    {
        // The list must hold at least four Uris, because loadImages calls get with indexes 0 to 3,
        // and a shorter list throws IndexOutOfBoundsException.
        imageUris = ImagePickerActivity.selectedImageUris;

        image1 = rootView.findViewById(R.id.iv_Image1);
        // A long-press starts a drag, and this fragment handles both clicks and drops, so each
        // slot acts as source and target alike.
        image1.setOnLongClickListener(new DragStartListener());
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);
        image2 = rootView.findViewById(R.id.iv_Image2);
        image2.setOnLongClickListener(new DragStartListener());
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);
        image3 = rootView.findViewById(R.id.iv_Image3);
        image3.setOnLongClickListener(new DragStartListener());
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);
        image4 = rootView.findViewById(R.id.iv_Image4);
        image4.setOnLongClickListener(new DragStartListener());
        image4.setOnClickListener(this);
        image4.setOnDragListener(this);

        blurDmView = rootView.findViewById(R.id.iv_blur_dm);
        blurView = rootView.findViewById(R.id.iv_blur);

        // Priority order: first picked image, then a stored Uri, then a nonzero resource id. With
        // none set, the views keep the layout's content and sourceBitmap stays as it was.
        if (CollageEditingActivity.useFirstImageBackground)
        {
            blurDmView.setImageURI(imageUris.get(0));
            blurView.setImageURI(imageUris.get(0));
            // The Uri's string is passed as a file path to decodeFile.
            sourceBitmap = BitmapFactory.decodeFile(String.valueOf(imageUris.get(0)));
        } else if (CollageEditingActivity.backgroundUri != null)
        {
            blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
            blurView.setImageURI(CollageEditingActivity.backgroundUri);
            // If loading fails, sourceBitmap is cleared, so no older background is blurred.
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CollageEditingActivity.backgroundUri);
            } catch (IOException e) {
                e.printStackTrace();
                sourceBitmap = null;
            }
            // Zeroing the resource id keeps the Uri as the single background source.
            CollageEditingActivity.backgroundResId = 0;
        } else if (CollageEditingActivity.backgroundResId != 0)
        {
            blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
            blurView.setImageResource(CollageEditingActivity.backgroundResId);
            sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
            // Nulling the Uri keeps the resource id as the single background source.
            CollageEditingActivity.backgroundUri = null;
        }
        // Called whichever branch ran, including when none did.
        applyBlur();
    }

    /**
     * Always blurs sourceBitmap at radius 25 into blurView and records 25, so any radius set
     * earlier through setBlurRadius is replaced.
     */
    private void applyBlur()
    {
        Bitmap blur = BlurHelper.blur(getActivity(), sourceBitmap, 25);
        blurView.setImageBitmap(blur);
        blurRadius = 25;
    }

    private void loadImages()
    {
        // Each call on r takes a File made from the Uri string, the pair 700, 700,
        // R.drawable.image twice, and then the slot to fill.
        r.a(getActivity())
                .a(new File(imageUris.get(0).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image1);
        r.a(getActivity())
                .a(new File(imageUris.get(1).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image2);
        r.a(getActivity())
                .a(new File(imageUris.get(2).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image3);
        r.a(getActivity())
                .a(new File(imageUris.get(3).toString()))
                .a(700, 700)
                .a(R.drawable.image)
                .b(R.drawable.image)
                .a(image4);
        // Tagging each slot with its Uri lets onClick pass the right Uri to the editor and lets
        // onDrag find entries in imageUris.
        image1.setTag(imageUris.get(0));
        image2.setTag(imageUris.get(1));
        image3.setTag(imageUris.get(2));
        image4.setTag(imageUris.get(3));
    }

    /**
     * Does not use sourceBitmap. Blurry asynchronously captures blurDmView's current image and
     * writes the blur into blurView, which is blank until then because it is cleared first. 0 is
     * raised to 1, so setBlurRadius(0) blurs at radius 1. Other values are used unchanged.
     */
    public void setBlurRadius(int radius)
    {
        blurRadius = radius;
        blurView.setImageDrawable(null);

        if (blurRadius == 0)
        blurRadius = 1;

        // Blurs the unblurred background view into the blur view
        Blurry.with(getActivity())
                .radius(blurRadius)
                .sampling(1)
                .async()
                .capture(rootView.findViewById(R.id.iv_blur_dm))
                .into(rootView.findViewById(R.id.iv_blur));

    }

    /**
     * Makes uri the recorded background and disables the first-image choice. backgroundResId stays
     * set, but initViews tests the Uri first, so the Uri takes effect.
     */
    public void setImageFromUri(Uri uri)
    {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundUri = uri;
        blurDmView.setImageURI(CollageEditingActivity.backgroundUri);
        blurView.setImageURI(CollageEditingActivity.backgroundUri);

        // Any failure clears sourceBitmap, so no older background is blurred.
        try {
            // On any exception the views still show uri through setImageURI, while applyBlur
            // receives null.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        applyBlur();
    }

    /**
     * Makes resId the recorded background. backgroundUri is nulled because initViews checks it
     * before the resource id, and a leftover Uri would take precedence.
     */
    public void setImageFromResource(int resId)
    {
        CollageEditingActivity.useFirstImageBackground = false;
        CollageEditingActivity.backgroundResId = resId;
        blurDmView.setImageResource(CollageEditingActivity.backgroundResId);
        blurView.setImageResource(CollageEditingActivity.backgroundResId);
        sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(), CollageEditingActivity.backgroundResId);
        CollageEditingActivity.backgroundUri = null;
        applyBlur();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK leaves every slot, list entry and static unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            // 20 is the request code used in onClick. If isImageEdited is false, an OK result
            // changes nothing.
            if (requestCode == 20)
            {
                if (CollageEditingActivity.isImageEdited)
                {
                    // img1 to img4 map onto indexes 0 to 3. For example, key img2 sets
                    // imageUris[1] to editingImageUri, reloads image2 and retags it. An unmatched
                    // key updates nothing, though the flag is still reset below.
                    if (CollageEditingActivity.editingImageKey.equals("img1"))
                    {
                        imageUris.set(0, CollageEditingActivity.editingImageUri);
                        r.a(getActivity())
                                .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                .a(700, 700)
                                .a(R.drawable.image)
                                .b(R.drawable.image)
                                .a(image1);
                        image1.setTag(CollageEditingActivity.editingImageUri);
                        // Emptying the key means a later OK result with no new click matches no
                        // slot.
                        CollageEditingActivity.editingImageKey = "";
                    }else if (CollageEditingActivity.editingImageKey.equals("img2"))
                    {
                        imageUris.set(1, CollageEditingActivity.editingImageUri);
                        r.a(getActivity())
                                .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                .a(700, 700)
                                .a(R.drawable.image)
                                .b(R.drawable.image)
                                .a(image2);
                        image2.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    }else if (CollageEditingActivity.editingImageKey.equals("img3"))
                    {
                        imageUris.set(2, CollageEditingActivity.editingImageUri);
                        r.a(getActivity())
                                .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                .a(700, 700)
                                .a(R.drawable.image)
                                .b(R.drawable.image)
                                .a(image3);
                        image3.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    }else if (CollageEditingActivity.editingImageKey.equals("img4"))
                    {
                        imageUris.set(3, CollageEditingActivity.editingImageUri);
                        r.a(getActivity())
                                .a(new File(CollageEditingActivity.editingImageUri.toString()))
                                .a(700, 700)
                                .a(R.drawable.image)
                                .b(R.drawable.image)
                                .a(image4);
                        image4.setTag(CollageEditingActivity.editingImageUri);
                        CollageEditingActivity.editingImageKey = "";
                    }
                    // Cleared so that a later result applies only after a new edit sets it again.
                    CollageEditingActivity.isImageEdited = false;
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_Image1:
                CollageEditingActivity.editingImageKey = "img1";
                // The tag always holds a Uri (set in loadImages, onActivityResult or onDrag), so
                // the cast gives the slot's current Uri.
                CollageEditingActivity.editingImageUri = (Uri) image1.getTag();
                Intent intent1 = new Intent(getActivity(), ImageEditingActivity.class);
                // onActivityResult only handles request code 20.
                startActivityForResult(intent1, 20);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.editingImageKey = "img2";
                CollageEditingActivity.editingImageUri = (Uri) image2.getTag();
                Intent intent2 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent2, 20);
                break;
            case R.id.iv_Image3:
                CollageEditingActivity.editingImageKey = "img3";
                CollageEditingActivity.editingImageUri = (Uri) image3.getTag();
                Intent intent3 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent3, 20);
                break;
            case R.id.iv_Image4:
                CollageEditingActivity.editingImageKey = "img4";
                CollageEditingActivity.editingImageUri = (Uri) image4.getTag();
                Intent intent4 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent4, 20);
                break;
        }
    }

    /**
     * On long-press, begins a drag whose ClipData is empty plain text, whose shadow is the pressed
     * view, and whose local state is a DragState naming that view. Returning true consumes the
     * event, so no click fires afterwards.
     */
    private final class DragStartListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            v.startDrag(ClipData.newPlainText("", ""),new View.DragShadowBuilder(v),new DragState(v),0);
            return true;
        }
    }

    /**
     * Carries the drag's source view as local state for onDrag.
     */
    class DragState
    {
        View view;

        DragState(View v){
            view = v;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event)
    {
        switch (event.getAction())
        {
            case DragEvent.ACTION_DROP:
                // Swap the images and their URI tags between the dragged view and the drop target
                ImageView target = (ImageView) v;
                // The source comes from the DragState local state, because v is the slot being
                // dropped on.
                ImageView redSource = (ImageView)((DragState) event.getLocalState()).view;
                Drawable targetDrawable = target.getDrawable();
                Drawable redDrawable = redSource.getDrawable();
                redSource.setImageDrawable(targetDrawable);
                // Swapping drawables moves the already-loaded images without loading them again.
                target.setImageDrawable(redDrawable);
                // Drawables, tags and their imageUris entries are swapped, so a slot's tag stays
                // equal to the imageUris entry at that slot's index.
                Uri targetPath = (Uri) v.getTag();
                // indexOf locates both Uris in the list. For example, dragging slot 2 (tag U1)
                // onto slot 4 (tag U3) swaps entries 1 and 3. Dropping a slot onto itself swaps
                // entries with themselves, so nothing changes.
                Collections.swap(imageUris, imageUris.indexOf(targetPath), imageUris.indexOf(redSource.getTag()));
                // targetPath kept v's previous tag, so it must be read before this line replaces
                // it.
                v.setTag(redSource.getTag());
                redSource.setTag(targetPath);
                break;
        }
        return true;
    }
}
