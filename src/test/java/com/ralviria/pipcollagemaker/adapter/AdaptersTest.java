package com.ralviria.pipcollagemaker.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralviria.pipcollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void colorAdapterTintsEachRowWithItsColourAlsoWhenRecycled() {
        int[] colors = {Color.RED, Color.BLUE};
        ColorAdapter adapter = new ColorAdapter(activity, colors);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        ImageView swatch = row.findViewById(R.id.imgbutton);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), swatch.getColorFilter());

        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), swatch.getColorFilter());
    }

    @Test
    public void patternAdapterShowsEachRowsDrawableAlsoWhenRecycled() {
        int[] patterns = {android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_gallery};
        PatternAdapter adapter = new PatternAdapter(activity, patterns);

        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.img_grid_item);
        assertSameImage(patterns[0], image);

        assertSame(row, adapter.getView(1, row, parent));
        assertSameImage(patterns[1], image);
    }

    private void assertSameImage(int resId, ImageView image) {
        BitmapDrawable expected = (BitmapDrawable) activity.getDrawable(resId);
        assertTrue(expected.getBitmap().sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }
}
