/*
 * Builds the collage screen from ImagePickerActivity.selectedImageUris. The photo count picks a
 * row of LAYOUTS, each strip button swaps in a fresh fragment of one layout, and the first layout
 * is shown at once. Background and blur controls reach the shown fragment by reflection through
 * callShownLayout, which calls a public setter when the fragment declares one; otherwise the
 * choice is written to the static fields and the same layout class is rebuilt. The text tool only
 * restyles a TextView the activity finds itself, so switching layouts leaves the text as it is.
 */
package com.ralviria.pipcollagemaker.Activities;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.adapter.ColorAdapter;
import com.ralviria.pipcollagemaker.adapter.FontAdapter;
import com.ralviria.pipcollagemaker.adapter.PatternAdapter;
import com.ralviria.pipcollagemaker.collage.*;
import com.ralviria.pipcollagemaker.collage2.*;
import com.ralviria.pipcollagemaker.collage3.*;
import com.ralviria.pipcollagemaker.collage4.*;
import com.ralviria.pipcollagemaker.fragments.*;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;

/**
 * The collage screen: the picked photos in one of the layouts for their number, with a strip of
 * buttons to switch among those layouts, the background tools (gallery photo, pattern, blur
 * strength) and a text over the collage. Its static fields are shared with the layouts and the
 * photo editor.
 */
public class CollageEditingActivity extends AppCompatActivity {

    /** The background is the first picked photo. */
    public static boolean useFirstImageBackground = true;
    /** The background photo chosen from the gallery. */
    public static Uri backgroundUri;
    /** The background pattern's drawable id, 0 for none. */
    public static int backgroundResId;
    /** The photo being edited, then the edited file. */
    public static Uri editingImageUri;
    /** The slot being edited ("img1", "img2", ...). */
    public static String editingImageKey = "";
    /** An edited photo is waiting for its slot. */
    public static boolean isImageEdited;

    /** The layouts for 1 to 5 photos, in strip order. */
    public static final Class<?>[][] LAYOUTS = {
            {CollageLayout12Fragment.class, CollageLayout13Fragment.class, CollageLayout14Fragment.class,
                    CollageLayout15Fragment.class, Collage16Fragment.class, Collage17Fragment.class,
                    Collage18Fragment.class, Collage19Fragment.class},
            {CollageSingleFragment.class, CollageFragment2.class, CollageFragment3.class, CollageFragment24.class,
                    CollageFragment25.class, CollageFragment26.class, CollageLayout27Fragment.class,
                    CollageLayout28Fragment.class, CollageLayout29Fragment.class, CollageAltFragment.class,
                    CollageFragment211.class, CollageFragment212.class, CollageFragment213.class,
                    CollageFragment14.class},
            {CollageThreeOneFragment.class, CollageThreeTwoFragment.class, CollageFragment3x3.class,
                    CollageFragment3x4.class, Collage35Fragment.class, Collage36Fragment.class,
                    Collage37Fragment.class},
            {Collage4Fragment1.class, Collage4Fragment2.class, CollageFragment43.class, CollageFragment44.class,
                    CollageFragment45.class, CollageFragment46.class},
            {CollageLayoutOneFragment.class, CollageLayoutTwoFragment.class, Collage53Fragment.class,
                    Collage54Fragment.class, Collage55Fragment.class, Collage56Fragment.class},
    };

    /** The background patterns. */
    public static final int[] PATTERNS = {R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3,
            R.drawable.pattern4};
    /** The text's fonts, in the assets. */
    public static final String[] FONTS = {"fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf",
            "fonts/DejaVuSerifCondensed-Bold.ttf"};
    /** The text's colours. */
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.BLUE};

    /**
     * Matched in onActivityResult, so only the gallery pick started by the background photo button
     * is handled there.
     */
    private static final int REQUEST_BACKGROUND_PHOTO = 1;

    /**
     * The fragment now in fl_collage. It is null until onCreate's first showLayout, and every
     * callShownLayout dereferences it.
     */
    private Fragment shownLayout;
    /**
     * Found once in setupTextTool and then changed by the typing, font and colour listeners.
     */
    private TextView collageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editing);

        // The row index is the photo count minus one, so three photos use LAYOUTS[2] and its seven
        // layouts. The list must hold 1 to 5 Uris: an empty list gives index -1 and a sixth photo
        // gives index 5, and both throw. ImagePickerActivity keeps to this range because it
        // refuses an empty pick and caps picks at five.
        Class<?>[] layouts = LAYOUTS[ImagePickerActivity.selectedImageUris.size() - 1];
        LinearLayout strip = (LinearLayout) findViewById(R.id.ll_layout_strip);
        for (int i = 0; i < layouts.length; i++) {
            // A final copy of the class for the anonymous listener to capture. Each button shows
            // its own layout, so button "1" shows layouts[0].
            final Class<?> layout = layouts[i];
            Button button = new Button(this);
            button.setText(String.valueOf(i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLayout(layout);
                }
            });
            strip.addView(button);
        }
        // The first layout is shown before the tool listeners are set up, so shownLayout is
        // already set when a listener such as the blur bar calls into it.
        showLayout(layouts[0]);
        setupBackgroundTools();
        setupTextTool();
    }

    private void setupBackgroundTools() {
        findViewById(R.id.btn_background_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult under
                // REQUEST_BACKGROUND_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_BACKGROUND_PHOTO);
            }
        });

        final GridView patterns = (GridView) findViewById(R.id.gv_patterns);
        patterns.setAdapter(new PatternAdapter(this, PATTERNS));
        patterns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PatternAdapter is given the same PATTERNS array, so the grid position indexes
                // straight into it.
                showBackgroundPattern(PATTERNS[position]);
            }
        });
        findViewById(R.id.btn_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text panel is hidden first, so at most one of the two panels is open.
                togglePanel(patterns, findViewById(R.id.ll_text_panel));
            }
        });

        ((SeekBar) findViewById(R.id.sb_blur)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's progress is passed unchanged as the radius. If the layout has no
                // public setBlurRadius(int), the false result is ignored and the bar does nothing.
                callShownLayout("setBlurRadius", int.class, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupTextTool() {
        collageText = (TextView) findViewById(R.id.tv_collage_text);
        final View panel = findViewById(R.id.ll_text_panel);
        findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the pattern button: hides the pattern grid, then toggles the text
                // panel.
                togglePanel(panel, findViewById(R.id.gv_patterns));
            }
        });
        ((EditText) findViewById(R.id.et_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Copies the whole field on every change, so clearing the field also clears the
                // collage text.
                collageText.setText(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });

        ListView fonts = (ListView) findViewById(R.id.lv_fonts);
        fonts.setAdapter(new FontAdapter(this, FONTS));
        fonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // FontAdapter is given the same FONTS array, so the tapped position names the
                // asset path to load.
                collageText.setTypeface(Typeface.createFromAsset(getAssets(), FONTS[position]));
            }
        });

        GridView colors = (GridView) findViewById(R.id.gv_colors);
        colors.setAdapter(new ColorAdapter(this, COLORS));
        colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same index scheme as the fonts: ColorAdapter shows COLORS in the same order.
                collageText.setTextColor(COLORS[position]);
            }
        });
    }

    private static void togglePanel(View panel, View other) {
        other.setVisibility(View.GONE);
        // Only VISIBLE counts as open, so a panel that is GONE or INVISIBLE becomes VISIBLE, and a
        // VISIBLE panel becomes GONE.
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a failed pick or a result with no Intent leaves the background as it
        // was.
        if (requestCode == REQUEST_BACKGROUND_PHOTO && resultCode == RESULT_OK && data != null) {
            showBackgroundPhoto(data.getData());
        }
    }

    /** The background from a gallery photo, through the shown layout's setter where it has one. */
    private void showBackgroundPhoto(Uri uri) {
        // When the layout takes the Uri itself, the static fields are left alone. Otherwise they
        // are written before showLayout creates the new instance, so they are already set when
        // that instance is made.
        if (!callShownLayout("setImageFromUri", Uri.class, uri)) {
            useFirstImageBackground = false;
            backgroundUri = uri;
            showLayout(shownLayout.getClass());
        }
    }

    /** The background from a pattern, through the shown layout's setter where it has one. */
    private void showBackgroundPattern(int resId) {
        if (!callShownLayout("setImageFromResource", int.class, resId)) {
            useFirstImageBackground = false;
            backgroundResId = resId;
            // Clears any earlier gallery photo, so the pattern is the only background left
            // recorded.
            backgroundUri = null;
            showLayout(shownLayout.getClass());
        }
    }

    /** Calls the shown layout's setter by name; false when the layout has none. */
    private boolean callShownLayout(String setter, Class<?> type, Object value) {
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter type
            // must match exactly: setBlurRadius(int) matches int.class, but setBlurRadius(Integer)
            // would not. The boxed value is unboxed by invoke.
            shownLayout.getClass().getMethod(setter, type).invoke(shownLayout, value);
            return true;
        } catch (NoSuchMethodException e) {
            // A missing setter is an expected case: false lets the callers fall back to the static
            // fields.
            return false;
        } catch (ReflectiveOperationException e) {
            // Any other reflective failure, such as an inaccessible setter or an exception thrown
            // inside it, becomes an unchecked exception and ends the activity.
            throw new IllegalStateException(e);
        }
    }

    /** Shows a new instance of the layout in place of the current one. */
    private void showLayout(Class<?> layout) {
        try {
            // The layout class needs a no-argument constructor that can be reached from here.
            // Every call makes a new instance, so switching back to a layout starts it afresh
            // rather than reusing its old state.
            shownLayout = (Fragment) layout.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // replace removes the previous layout fragment from fl_collage. commit only schedules the
        // transaction, which runs later on the main thread.
        getFragmentManager().beginTransaction().replace(R.id.fl_collage, shownLayout).commit();
    }
}
