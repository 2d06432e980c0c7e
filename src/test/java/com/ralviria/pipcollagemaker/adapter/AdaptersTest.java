/*
 * Checks that the colour, pattern and font adapters bind each row to its item, including when
 * getView is handed the previous row to reuse. Each test gets the row for item 0 and keeps a
 * reference to its inner view, then asks for item 1 with that row. The same row must come back
 * with that inner view rebound.
 */
package com.ralviria.pipcollagemaker.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.Fonts;
import com.ralviria.pipcollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh activity
     * and parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void colorAdapterTintsEachRowWithItsColourAlsoWhenRecycled() {
        int[] colors = {Color.RED, Color.BLUE};
        ColorAdapter adapter = new ColorAdapter(activity, colors);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        ImageView swatch = row.findViewById(R.id.imgbutton);
        // The swatch is tinted with a SRC_ATOP colour filter; equality compares the filter's
        // colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), swatch.getColorFilter());

        // swatch still refers to the first binding's view, so this checks that the recycled row
        // itself was retinted.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), swatch.getColorFilter());
    }

    @Test
    public void patternAdapterShowsEachRowsDrawableAlsoWhenRecycled() {
        int[] patterns = CollageEditingActivity.PATTERNS;
        PatternAdapter adapter = new PatternAdapter(activity, patterns);

        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.img_grid_item);
        assertSameImage(patterns[0], image);

        assertSame(row, adapter.getView(1, row, parent));
        assertSameImage(patterns[1], image);
    }

    private void assertSameImage(int resId, ImageView image) {
        // Bitmaps are compared pixel by pixel with sameAs, so the result does not depend on the
        // two being the same object. A pattern that is not a BitmapDrawable fails with
        // ClassCastException.
        BitmapDrawable expected = (BitmapDrawable) activity.getDrawable(resId);
        assertTrue(expected.getBitmap().sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void fontAdapterSetsEachRowsTypefaceAlsoWhenRecycled() {
        String[] fonts = CollageEditingActivity.FONTS;
        FontAdapter adapter = new FontAdapter(activity, fonts);

        View row = adapter.getView(0, null, parent);
        TextView label = row.findViewById(R.id.img_grid_item);
        // Fonts are compared by the width Fonts.width measures, and font 0's width is what row 0
        // must show.
        float serif = Fonts.width(Typeface.createFromAsset(activity.getAssets(), fonts[0]));
        assertEquals(serif, Fonts.width(label.getTypeface()), 0.01);

        assertSame(row, adapter.getView(1, row, parent));
        float mono = Fonts.width(Typeface.createFromAsset(activity.getAssets(), fonts[1]));
        // The two fonts must measure differently; otherwise the recycled-row check could pass
        // without any rebind.
        assertNotEquals(serif, mono, 0.01);
        assertEquals(mono, Fonts.width(label.getTypeface()), 0.01);
    }
}
