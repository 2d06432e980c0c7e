/*
 * Supplies one row per color to a list or grid, each row being an image tinted with that color.
 * getView reuses a recycled row when one is passed in and finds its ImageView through a holder
 * stored as the row's tag. It inflates listitem_color only when there is no row to reuse.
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

public class ColorAdapter extends BaseAdapter {
	private Context context;
	private final int[] colors;

	public ColorAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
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

		ColorHolder holder;
		View row = convertView;
		if (convertView == null) {
			// The context must be an Activity, because its layout inflater is reached by a cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.listitem_color, parent, false);
			holder = new ColorHolder();
			holder.colorImage = (ImageView) row.findViewById(R.id.imgbutton);
			row.setTag(holder);
		} else {
			holder = (ColorHolder) row.getTag();
		}

		holder.colorImage.setTag(holder);
		// The tint for colors[position] replaces whatever tint a recycled row still carried.
		holder.colorImage.setColorFilter(colors[position]);

		return row;
	}

	static class ColorHolder {
		ImageView colorImage;
	}
}
