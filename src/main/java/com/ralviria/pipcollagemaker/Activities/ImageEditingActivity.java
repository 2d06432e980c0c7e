/*
 * Runs the single-image editing screen: the picture named by
 * CollageEditingActivity.editingImageUri is loaded, scaled and shown in a TouchImageView, then
 * changed through a toolbar, one of three seek bars, or a strip of effect thumbnails. Contrast and
 * brightness share one color matrix that is rebuilt into a color filter on every seek-bar move.
 * Blur redraws the view from originalBitmap each time, so blurs never stack. Rotation and flip
 * only set view transforms. The close icon captures whatever the main frame draws, saves it as a
 * JPEG and hands the new path back through the shared static fields before finishing.
 */
package com.ralviria.pipcollagemaker.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.EffectFilters;
import com.ralviria.pipcollagemaker.ImageViews.BlurHelper;
import com.ralviria.pipcollagemaker.ImageViews.TouchImageView;
import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.info.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Editing screen for the image named by CollageEditingActivity.editingImageUri. It reads and
 * writes that shared URI and the isImageEdited flag.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backIcon;

    /**
     * Toolbar buttons (choose, reset, effect, rotate, flip, contrast, blur, bright) and the three
     * seek-bar panels they toggle; the clicked button gets the orangee background and the other
     * buttons get colorPrimary.
     */
    private LinearLayout chooseLayout, resetLayout, effectLayout, rotateLayout,
            flipLayout, contrastLayout, blurLayout, brightLayout, contrastSeekLayout,
            blurOpacityLayout, brightnessSeekLayout;

    private ImageView closeIcon;
    private TouchImageView photoView;

    private LinearLayout effectListView;
    /**
     * Each panel flag is true while its panel is hidden, so the next click on its button shows it.
     * Any tool click other than an effect thumbnail sets every other flag back to true, so at most
     * one panel is open at a time.
     */
    private Boolean effectListVisible = true;
    private Boolean contrastVisible = true;
    private Boolean blurVisible = true;
    private Boolean brightVisible = true;
    /**
     * Next quarter turn to apply: 1 to 4 map to 90, 180, 270 and 360 degrees, and the step then
     * wraps back to 1.
     */
    private int rotationStep = 1;
    /**
     * True while the picture is unmirrored, so the next Flip click mirrors it with rotationY 180.
     */
    private boolean flip = true;
    /**
     * Last frame captured by the close icon, kept only long enough to be saved.
     */
    private Bitmap drawingBitmap;
    private ImageView effectsImage, overlayImage;

    /**
     * Decoded source picture; the blur listener always starts from this bitmap rather than from
     * what photoView currently shows.
     */
    private Bitmap originalBitmap;

    private TextView colorValueText, brightnessValueText;
    private SeekBar colorSeekBar, blurSeekBar, brightnessSeekBar;

    private ImageView effectView1, effectView2, effectView3, effectView4, effectView5,
            effectView6, effectView7, effectView8, effectView9, effectView10, effectView11,
            effectView12, effectView13, effectView14, effectView15, effectView16, effectView17,
            effectView18, effectView19, effectView20, effectView21, effectView22;
    private ImageView effectOriginalView;

    private FrameLayout mainFrame;
    private Bitmap flowerBitmap;

    /**
     * 4x5 ColorMatrix in row order R, G, B, A, each row holding four channel scales and then an
     * offset. Index 0 is the red scale and indexes 4, 9 and 14 are the red, green and blue
     * offsets. The contrast and brightness listeners both write into this one array, so each new
     * filter carries both settings.
     */
    public float colorMatrix[] = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0,
    };

    /**
     * Blur strength last sent to BlurHelper, derived from the blur seek bar.
     */
    private int blurValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById below looks up views
        // inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);

        // An exception thrown partway through initViews is caught here, so views after that point
        // stay unwired while the screen still opens.
        try {
            initViews();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as JPEG under <external storage>/<appName>/Images/<timestamp>.jpeg and
     * points editingImageUri at the result once it is written. A failure is printed and clears
     * isImageEdited, so the caller gets no edit.
     */
    private void saveImageToCache(Bitmap savingbitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/" + AppInfo.appName + "/Images");
        dir.mkdirs();
        // The name has one-second resolution: two saves within the same second get the same name,
        // and the later FileOutputStream truncates and replaces the earlier file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + ".jpeg";
        File file = new File(dir, fileName);
        file.renameTo(file);
        OutputStream output;
        String uri = "file://" + root.getAbsolutePath() + "/" + AppInfo.appName + "/Images/" + fileName;
        Log.d("cache uri=", uri);
        try {
            // If mkdirs could not create the folder, this constructor throws and the catch below
            // clears isImageEdited.
            output = new FileOutputStream(file);
            // Compress into jpeg format image at full quality
            savingbitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            // A bare path with no scheme, which is what sends initViews down its decodeFile branch
            // when this picture is opened for editing again.
            CollageEditingActivity.editingImageUri = Uri.parse(root.getAbsolutePath() + "/" + AppInfo.appName + "/Images/" + fileName);
            // The media scan broadcast lets the gallery index the new JPEG.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            CollageEditingActivity.isImageEdited = false;
        }
    }

    // Updates only the RGB offsets of the shared matrix, keeping the contrast entry
    private void applyBrightness(ImageView imageView, int brightness) {
        // Maps the value to an offset centred on 255, for example 200 gives -55 and 305 gives +50,
        // and applies the same offset to red, green and blue.
        float offset = brightness - 255;
        colorMatrix[4] = offset;
        colorMatrix[9] = offset;
        colorMatrix[14] = offset;
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    // Scales the red channel of the shared matrix, keeping the brightness offsets
    private void applyContrast(ImageView imageView, int contrast) {
        // Progress 255 gives a red scale of 1.0 (unchanged), 510 gives 2.0 and 0 gives 0.0. The
        // offsets written by applyBrightness stay in the array and are included in the new filter.
        colorMatrix[0] = contrast / 255.0F;
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Looks up every view, loads and scales the source picture, and wires the toolbar and all
     * three seek bars before the effect strip. Every click goes to this activity's onClick.
     */
    private void initViews() {

        backIcon = (ImageView) findViewById(R.id.iv_back_Edit);
        backIcon.setOnClickListener(this);

        effectListView = (LinearLayout) findViewById(R.id.ll_effect_list);
        // The effect strip starts hidden, matching effectListVisible = true (next Effect click
        // shows it).
        effectListView.setVisibility(View.INVISIBLE);
        mainFrame = (FrameLayout) findViewById(R.id.fl_Main_Edit);

        photoView = (TouchImageView) findViewById(R.id.iv_SelectedImage);
        effectsImage = (ImageView) findViewById(R.id.img_Effects);
        overlayImage = (ImageView) findViewById(R.id.img_Overlay);
        // editingImageUri is a bare file path from a layout, or the gallery's uri once a photo was
        // picked here (it still is when the screen is recreated). If it cannot be decoded,
        // originalBitmap stays null and the screen opens with no picture, every tool still wired.
        Uri source = CollageEditingActivity.editingImageUri;
        try {
            // getScheme() is null for a bare path, which goes to decodeFile. A content uri goes
            // through the content resolver, whose IOException is printed and leaves originalBitmap
            // null.
            originalBitmap = source.getScheme() == null ? BitmapFactory.decodeFile(String.valueOf(source))
                    : MediaStore.Images.Media.getBitmap(getContentResolver(), source);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalBitmap != null) {
            // Stretches to a fixed 1200 by 1200 square with filtering off, ignoring aspect ratio;
            // a 4000x3000 photo also ends up 1200x1200.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, 1200, 1200, false);
        }
        photoView.setImageBitmap(originalBitmap);
        flowerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower);

        chooseLayout = (LinearLayout) findViewById(R.id.ll_Choose_Photo);
        chooseLayout.setOnClickListener(this);

        closeIcon = (ImageView) findViewById(R.id.iv_Close);
        closeIcon.setOnClickListener(this);

        resetLayout = (LinearLayout) findViewById(R.id.ll_Reset);
        resetLayout.setOnClickListener(this);

        effectLayout = (LinearLayout) findViewById(R.id.ll_Effect);
        effectLayout.setOnClickListener(this);

        rotateLayout = (LinearLayout) findViewById(R.id.ll_Rotate);
        rotateLayout.setOnClickListener(this);

        flipLayout = (LinearLayout) findViewById(R.id.ll_Flip);
        flipLayout.setOnClickListener(this);

        contrastLayout = (LinearLayout) findViewById(R.id.ll_Contrast);
        contrastLayout.setOnClickListener(this);

        blurLayout = (LinearLayout) findViewById(R.id.ll_Blur);
        blurLayout.setOnClickListener(this);

        brightLayout = (LinearLayout) findViewById(R.id.ll_Bright);
        brightLayout.setOnClickListener(this);

        contrastSeekLayout = (LinearLayout) findViewById(R.id.ll_Contrast_Seek);
        colorSeekBar = (SeekBar) findViewById(R.id.seek_color);
        colorValueText = (TextView) findViewById(R.id.tv_color);

        // ImageView.setAlpha(int) takes 0 to 255, so 130 leaves the effects layer about half
        // opaque.
        effectsImage.setAlpha(130);

        // Applies contrast directly on photoView, which replaces whatever color filter the view
        // carried, including one set by an effect thumbnail.
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyContrast(photoView, progress);
                // The label maps progress 0..510 onto -50..50: 255 shows 0, 510 gives (int)(100.0)
                // - 50 = 50, and 100 gives (int)(19.6) - 50 = -31.
                if (progress == 255) {
                    colorValueText.setText("0");
                } else if (progress > 255) {
                    colorValueText.setText("" + ((int) (progress / 510f * 100) - 50));
                } else {
                    colorValueText.setText("" + ((int) (progress / 510f * 100) - 50));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blurOpacityLayout = (LinearLayout) findViewById(R.id.ll_Blur_Opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.sb_bluring);

        // Each move swaps photoView's bitmap for a new blurred copy of originalBitmap, so
        // rotation, flip and color filters on the view stay in place.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division groups the progress in fours and adds 1: progress 0 to 3 gives
                // 1, 10 gives 3 and 100 gives 26.
                blurValue = progress / 4 + 1;
                photoView.setImageBitmap(BlurHelper.blur(getApplicationContext(), originalBitmap, blurValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        brightnessSeekLayout = (LinearLayout) findViewById(R.id.ll_Brightness);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seek_brightness);
        brightnessValueText = (TextView) findViewById(R.id.tv_brightness);

        // Writes the brightness offsets into the shared colorMatrix and reapplies it to photoView.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding 50 shifts the offset range: progress 0 gives offset -205, 190 gives -15
                // and 380 gives +175.
                applyBrightness(photoView, progress + 50);
                // The label maps progress 0..380 onto -50..50: 190 gives 0 and 95 gives
                // (int)(25.0) - 50 = -25.
                if (progress == 190) {
                    brightnessValueText.setText("0");
                } else if (progress > 190) {
                    brightnessValueText.setText("" + ((int) (progress / 380f * 100) - 50));
                } else {
                    brightnessValueText.setText("" + ((int) (progress / 380f * 100) - 50));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs last, so the effect strip is only wired once the main tools are.
        initEffectViews();


    }

    /**
     * Binds the original thumbnail and the 22 effect thumbnails to onClick and renders each one
     * through its EffectFilters method. Thumbnail efN and its click case in onClick both call
     * applyEffectN, so the preview matches what a tap puts on photoView; the two lists must be
     * changed together.
     */
    private void initEffectViews() {
        effectOriginalView = (ImageView) findViewById(R.id.ef_original);
        effectOriginalView.setOnClickListener(this);

        effectView1 = (ImageView) findViewById(R.id.ef1);
        effectView1.setOnClickListener(this);

        effectView2 = (ImageView) findViewById(R.id.ef2);
        effectView2.setOnClickListener(this);

        effectView3 = (ImageView) findViewById(R.id.ef3);
        effectView3.setOnClickListener(this);

        effectView4 = (ImageView) findViewById(R.id.ef4);
        effectView4.setOnClickListener(this);

        effectView5 = (ImageView) findViewById(R.id.ef5);
        effectView5.setOnClickListener(this);

        effectView6 = (ImageView) findViewById(R.id.ef6);
        effectView6.setOnClickListener(this);

        effectView7 = (ImageView) findViewById(R.id.ef7);
        effectView7.setOnClickListener(this);

        effectView8 = (ImageView) findViewById(R.id.ef8);
        effectView8.setOnClickListener(this);

        effectView9 = (ImageView) findViewById(R.id.ef9);
        effectView9.setOnClickListener(this);

        effectView10 = (ImageView) findViewById(R.id.ef10);
        effectView10.setOnClickListener(this);

        effectView11 = (ImageView) findViewById(R.id.ef11);
        effectView11.setOnClickListener(this);

        effectView12 = (ImageView) findViewById(R.id.ef12);
        effectView12.setOnClickListener(this);

        effectView13 = (ImageView) findViewById(R.id.ef13);
        effectView13.setOnClickListener(this);

        effectView14 = (ImageView) findViewById(R.id.ef14);
        effectView14.setOnClickListener(this);

        effectView15 = (ImageView) findViewById(R.id.ef15);
        effectView15.setOnClickListener(this);

        effectView16 = (ImageView) findViewById(R.id.ef16);
        effectView16.setOnClickListener(this);

        effectView17 = (ImageView) findViewById(R.id.ef17);
        effectView17.setOnClickListener(this);

        effectView18 = (ImageView) findViewById(R.id.ef18);
        effectView18.setOnClickListener(this);

        effectView19 = (ImageView) findViewById(R.id.ef19);
        effectView19.setOnClickListener(this);

        effectView20 = (ImageView) findViewById(R.id.ef20);
        effectView20.setOnClickListener(this);

        effectView21 = (ImageView) findViewById(R.id.ef21);
        effectView21.setOnClickListener(this);

        effectView22 = (ImageView) findViewById(R.id.ef22);
        effectView22.setOnClickListener(this);

        // Each thumbnail is filtered with the same call a tap later applies to photoView.
        EffectFilters.applyOriginal(effectOriginalView);
        EffectFilters.applyEffect1(effectView1);
        EffectFilters.applyEffect2(effectView2);
        EffectFilters.applyEffect3(effectView3);
        EffectFilters.applyEffect4(effectView4);
        EffectFilters.applyEffect5(effectView5);
        EffectFilters.applyEffect6(effectView6);
        EffectFilters.applyEffect7(effectView7);
        EffectFilters.applyEffect8(effectView8);
        EffectFilters.applyEffect9(effectView9);
        EffectFilters.applyEffect10(effectView10);
        EffectFilters.applyEffect11(effectView11);
        EffectFilters.applyEffect12(effectView12);
        EffectFilters.applyEffect13(effectView13);
        EffectFilters.applyEffect14(effectView14);
        EffectFilters.applyEffect15(effectView15);
        EffectFilters.applyEffect16(effectView16);
        EffectFilters.applyEffect17(effectView17);
        EffectFilters.applyEffect18(effectView18);
        EffectFilters.applyEffect19(effectView19);
        EffectFilters.applyEffect20(effectView20);
        EffectFilters.applyEffect21(effectView21);
        EffectFilters.applyEffect22(effectView22);
    }

    /**
     * Returns a bitmap of everything mainFrame draws, including photoView's rotation, flip and
     * color filter, as shown on screen rather than at source resolution.
     */
    private Bitmap captureDrawingCache() {

        // The drawing cache has to be enabled before getDrawingCache can return the frame's
        // pixels.
        mainFrame.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
        // Bitmap.setConfig exists only from KITKAT (API 19) onward, so older devices keep the
        // cache's own config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        // Disabling the cache afterwards stops the frame from keeping a cache bitmap alive between
        // captures.
        mainFrame.setDrawingCacheEnabled(false);

        return bitmap;

    }

    /**
     * Request code 2 links this picker to the matching branch in onActivityResult.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used by pickImageFromGallery.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            try {
                // The picked content uri replaces the shared editingImageUri, so Reset and a
                // recreated screen both reload this picture.
                Uri uri = data.getData();
                CollageEditingActivity.editingImageUri = uri;

                try {
                    // Unlike initViews, the picked bitmap is used at full size without the 1200 by
                    // 1200 scaling.
                    originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                photoView.setImageBitmap(originalBitmap);

                // Applies EffectFilters.applyOriginal so the new picture starts from the original
                // filter rather than whatever effect was last tapped.
                EffectFilters.applyOriginal(photoView);

                // If the bar was not already at 0, this fires the blur listener, which redraws
                // photoView from the new originalBitmap with blurValue 1. A bar already at 0 fires
                // nothing.
                blurSeekBar.setProgress(0);
            } catch (Exception e) {
            }

        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // For request 20, a ToHome extra set to true is passed on to this screen's own caller
            // with RESULT_OK, and this screen finishes. A false or missing flag leaves the screen
            // open.
            try {
                Bundle bundle = data.getExtras();
                if (bundle.getBoolean("ToHome")) {
                    Intent intent = new Intent();
                    intent.putExtra("ToHome", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back and the back icon both clear isImageEdited. Only the close icon sets it true
        // before returning.
        CollageEditingActivity.isImageEdited = false;

        finish();
    }

    /**
     * Handles every toolbar button and effect thumbnail. Tool clicks recolor the toolbar and set
     * panel visibility and flags, while thumbnail clicks only change photoView's filter. The whole
     * switch runs inside one try, so an exception in any case is swallowed and the rest of that
     * case is skipped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back_Edit:

                    // Same outcome as the system back key: no edit is reported and no result is
                    // set here.
                    CollageEditingActivity.isImageEdited = false;

                    finish();
                    break;

                // Hides every panel and resets all flags before opening the picker, so the screen
                // is in a neutral state when the result arrives.
                case R.id.ll_Choose_Photo:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectListView.setVisibility(View.INVISIBLE);
                    contrastSeekLayout.setVisibility(View.GONE);
                    blurOpacityLayout.setVisibility(View.GONE);
                    brightnessSeekLayout.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastVisible = true;
                    blurVisible = true;
                    brightVisible = true;
                    pickImageFromGallery();
                    break;

                case R.id.iv_Close:

                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Order matters here: the flag is set, the frame is captured and saved (which
                    // updates editingImageUri, or clears the flag when it fails), and only then is
                    // RESULT_OK returned for a saved picture. The caller therefore sees the new path.
                    CollageEditingActivity.isImageEdited = true;
                    // Capture has to come after the toolbar recolor above and before saving,
                    // because saveImageToCache writes exactly this bitmap.
                    drawingBitmap = captureDrawingCache();

                    saveImageToCache(drawingBitmap);

                    Intent intent = new Intent();
                    // saveImageToCache clears isImageEdited on failure, so this picks
                    // RESULT_CANCELED whenever the JPEG could not be written.
                    setResult(CollageEditingActivity.isImageEdited ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                    finish();

                    break;

                case R.id.ll_Reset:

                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Reloads the picture from editingImageUri, which drops any blur bitmap, and
                    // then applies the original filter to the view.
                    photoView.setImageURI(CollageEditingActivity.editingImageUri);
                    EffectFilters.applyOriginal(photoView);
                    // 360 rather than 0, matching the orientation that rotationStep = 1 expects next.
                    photoView.setRotation(360);
                    rotationStep = 1;
                    // Also resets the mirror transform and sets flip to true, so the next Flip
                    // click mirrors again.
                    photoView.setRotationY(360);
                    flip = true;
                    // Resource id 0 clears both overlay layers.
                    effectsImage.setImageResource(0);
                    overlayImage.setImageResource(0);
                    effectListView.setVisibility(View.INVISIBLE);
                    contrastSeekLayout.setVisibility(View.GONE);
                    blurOpacityLayout.setVisibility(View.GONE);
                    brightnessSeekLayout.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastVisible = true;
                    blurVisible = true;
                    brightVisible = true;
                    break;

                case R.id.ll_Effect:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Toggles the effect strip: with the flag true the strip is shown and the flag
                    // becomes false, otherwise it is hidden again. The other panels are closed
                    // either way.
                    if (effectListVisible) {
                        effectListView.setVisibility(View.VISIBLE);
                        effectListVisible = false;

                    } else {
                        effectListView.setVisibility(View.INVISIBLE);
                        effectListVisible = true;

                    }
                    contrastSeekLayout.setVisibility(View.GONE);
                    contrastVisible = true;
                    blurOpacityLayout.setVisibility(View.GONE);
                    blurVisible = true;
                    brightnessSeekLayout.setVisibility(View.GONE);
                    brightVisible = true;
                    break;

                case R.id.ll_Rotate:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Rotation is absolute, not added to the current angle. From step 1, four
                    // clicks set 90, 180, 270 and 360 degrees and leave the step back at 1.
                    if (rotationStep == 1) {
                        photoView.setRotation(90);
                        rotationStep = 2;
                    } else if (rotationStep == 2) {
                        photoView.setRotation(180);
                        rotationStep = 3;
                    } else if (rotationStep == 3) {
                        photoView.setRotation(270);
                        rotationStep = 4;
                    } else if (rotationStep == 4) {
                        photoView.setRotation(360);
                        rotationStep = 1;
                    }
                    effectListView.setVisibility(View.INVISIBLE);
                    contrastSeekLayout.setVisibility(View.GONE);
                    blurOpacityLayout.setVisibility(View.GONE);
                    brightnessSeekLayout.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastVisible = true;
                    blurVisible = true;
                    brightVisible = true;
                    break;

                case R.id.ll_Flip:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Alternates between rotationY 180 (mirrored) and 360 (unmirrored),
                    // independent of the in-plane rotation above.
                    if (flip) {
                        photoView.setRotationY(180);
                        flip = false;
                    } else if (!flip) {
                        photoView.setRotationY(360);
                        flip = true;
                    }
                    effectListView.setVisibility(View.INVISIBLE);
                    contrastSeekLayout.setVisibility(View.GONE);
                    blurOpacityLayout.setVisibility(View.GONE);
                    brightnessSeekLayout.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastVisible = true;
                    blurVisible = true;
                    brightVisible = true;
                    break;

                case R.id.ll_Contrast:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    // Toggles the contrast panel the same way as the effect strip and closes the
                    // others, so only one panel is open at a time.
                    if (contrastVisible) {
                        contrastSeekLayout.setVisibility(View.VISIBLE);
                        contrastVisible = false;
                    } else {
                        contrastSeekLayout.setVisibility(View.INVISIBLE);
                        contrastVisible = true;
                    }
                    effectListView.setVisibility(View.GONE);
                    effectListVisible = true;
                    blurOpacityLayout.setVisibility(View.GONE);
                    blurVisible = true;
                    brightnessSeekLayout.setVisibility(View.GONE);
                    brightVisible = true;
                    break;

                case R.id.ll_Blur:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    // Toggles the blur panel; opening it does not change the picture until the bar
                    // moves.
                    if (blurVisible) {
                        blurOpacityLayout.setVisibility(View.VISIBLE);
                        blurVisible = false;
                    } else {
                        blurOpacityLayout.setVisibility(View.INVISIBLE);
                        blurVisible = true;
                    }

                    effectListView.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastSeekLayout.setVisibility(View.GONE);
                    contrastVisible = true;
                    brightnessSeekLayout.setVisibility(View.GONE);
                    brightVisible = true;
                    break;

                case R.id.ll_Bright:
                    chooseLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    closeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    brightLayout.setBackgroundColor(getResources().getColor(R.color.orangee));
                    // Toggles the brightness panel and closes the effect strip and the other two
                    // panels.
                    if (brightVisible) {
                        brightnessSeekLayout.setVisibility(View.VISIBLE);
                        brightVisible = false;
                    } else {
                        brightnessSeekLayout.setVisibility(View.INVISIBLE);
                        brightVisible = true;
                    }
                    effectListView.setVisibility(View.GONE);
                    effectListVisible = true;
                    contrastSeekLayout.setVisibility(View.GONE);
                    contrastVisible = true;
                    blurOpacityLayout.setVisibility(View.GONE);
                    blurVisible = true;
                    break;

                // Thumbnail taps change only photoView's filter, leaving toolbar colors, panels
                // and their flags as they were.
                case R.id.ef_original:
                    EffectFilters.applyOriginal(photoView);
                    break;

                case R.id.ef1:
                    EffectFilters.applyEffect1(photoView);
                    break;

                case R.id.ef2:
                    EffectFilters.applyEffect2(photoView);
                    break;

                case R.id.ef3:
                    EffectFilters.applyEffect3(photoView);
                    break;

                case R.id.ef4:
                    EffectFilters.applyEffect4(photoView);
                    break;

                case R.id.ef5:
                    EffectFilters.applyEffect5(photoView);
                    break;

                case R.id.ef6:
                    EffectFilters.applyEffect6(photoView);
                    break;

                case R.id.ef7:
                    EffectFilters.applyEffect7(photoView);
                    break;

                case R.id.ef8:
                    EffectFilters.applyEffect8(photoView);
                    break;

                case R.id.ef9:
                    EffectFilters.applyEffect9(photoView);
                    break;

                case R.id.ef10:
                    EffectFilters.applyEffect10(photoView);
                    break;

                case R.id.ef11:
                    EffectFilters.applyEffect11(photoView);
                    break;

                case R.id.ef12:
                    EffectFilters.applyEffect12(photoView);
                    break;

                case R.id.ef13:
                    EffectFilters.applyEffect13(photoView);
                    break;

                case R.id.ef14:
                    EffectFilters.applyEffect14(photoView);
                    break;

                case R.id.ef15:
                    EffectFilters.applyEffect15(photoView);
                    break;

                case R.id.ef16:
                    EffectFilters.applyEffect16(photoView);
                    break;

                case R.id.ef17:
                    EffectFilters.applyEffect17(photoView);
                    break;

                case R.id.ef18:
                    EffectFilters.applyEffect18(photoView);
                    break;

                case R.id.ef19:
                    EffectFilters.applyEffect19(photoView);
                    break;

                case R.id.ef20:
                    EffectFilters.applyEffect20(photoView);
                    break;

                case R.id.ef21:
                    EffectFilters.applyEffect21(photoView);
                    break;


                // The last effect case; a new thumbnail needs its own case here as well as its
                // setup in initEffectViews.
                case R.id.ef22:
                    EffectFilters.applyEffect22(photoView);
                    break;
            }
        } catch (Exception e) {
        }
    }

}
