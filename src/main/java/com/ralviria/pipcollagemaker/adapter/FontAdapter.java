/*
 * Supplies one text row per font so each row previews that typeface. A recycled row is reused
 * through the holder kept in its tag, and listitem_fontstyle is inflated only when no row is
 * given. Each font comes from a path inside the app's assets.
 */
package com.ralviria.pipcollagemaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.pipcollagemaker.R;

public class FontAdapter extends BaseAdapter {
    private Context context;
    private final String[] fontPaths;
    public FontAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }
    @Override
    public int getCount() {
        return fontPaths.length;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FontHolder holder;
        View row = convertView;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is reached by a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.listitem_fontstyle, parent, false);
            holder = new FontHolder();
            holder.fontLabel = (TextView) row.findViewById(R.id.img_grid_item);
            row.setTag(holder);
        } else {
            holder = (FontHolder) row.getTag();
        }
        // A new Typeface is built from the asset path on every bind, recycled rows included, and
        // the holder keeps only the latest one.
        holder.typeface = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
        holder.fontLabel.setTypeface(holder.typeface);
        return row;
    }
    static class FontHolder {
        TextView fontLabel;
        Typeface typeface;
    }
}
