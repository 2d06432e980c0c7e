/*
 * Supplies one image row per pattern drawable for a list or grid. A recycled row is reused through
 * the holder kept in its tag, and listitem_pattern is inflated only when no row is given. Each
 * bind sets the row's image to the resource id at that position.
 */
package com.ralviria.pipcollagemaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralviria.pipcollagemaker.R;

public class PatternAdapter extends BaseAdapter {
    private Context context;
    private final int[] patternIds;
    public PatternAdapter(Context context, int[] patternIds) {
        this.context = context;
        this.patternIds = patternIds;
    }
    @Override
    public int getCount() {
        return patternIds.length;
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

        PatternHolder holder;
        View row = convertView;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is reached by a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.listitem_pattern, parent, false);
            holder = new PatternHolder();
            holder.patternImage = (ImageView) row.findViewById(R.id.img_grid_item);
            row.setTag(holder);
        } else {
            holder = (PatternHolder) row.getTag();
        }
        // Setting the resource on every bind overwrites the pattern a recycled row showed before.
        holder.patternImage.setImageResource(patternIds[position]);
        return row;
    }
    static class PatternHolder {
        ImageView patternImage;
    }
}
