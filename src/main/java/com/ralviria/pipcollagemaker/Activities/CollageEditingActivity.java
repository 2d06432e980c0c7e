package com.ralviria.pipcollagemaker.Activities;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralviria.pipcollagemaker.R;
import com.ralviria.pipcollagemaker.collage.*;
import com.ralviria.pipcollagemaker.collage2.*;
import com.ralviria.pipcollagemaker.collage3.*;
import com.ralviria.pipcollagemaker.collage4.*;
import com.ralviria.pipcollagemaker.fragments.*;
import com.ralviria.pipcollagemaker.multiselect.ImagePickerActivity;

/**
 * The collage screen: the picked photos in one of the layouts for their number, with a strip of
 * buttons to switch among those layouts. Its static fields are shared with the layouts and the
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

    private Fragment shownLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editing);

        Class<?>[] layouts = LAYOUTS[ImagePickerActivity.selectedImageUris.size() - 1];
        LinearLayout strip = (LinearLayout) findViewById(R.id.ll_layout_strip);
        for (int i = 0; i < layouts.length; i++) {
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
        showLayout(layouts[0]);
    }

    /** Shows a new instance of the layout in place of the current one. */
    private void showLayout(Class<?> layout) {
        try {
            shownLayout = (Fragment) layout.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getFragmentManager().beginTransaction().replace(R.id.fl_collage, shownLayout).commit();
    }
}
