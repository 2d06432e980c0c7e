/*
 * Lists the DATA paths of every MediaStore image in a grid, and tapping a cell adds or removes
 * that path in pickedPaths in tap order. Each cell shows a Picasso thumbnail and, when picked, its
 * position in the pick order. Done copies the picks into the static selectedImageUris, which
 * CollageEditingActivity reads, and opens that screen. Both lists hold plain path strings, and a
 * cell is matched to its pick by string equality.
 */
package com.ralviria.pipcollagemaker.multiselect;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.pipcollagemaker.Activities.CollageEditingActivity;
import com.ralviria.pipcollagemaker.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's start: a grid of the device's photos. A tap picks a photo or drops it again, up to
 * five, in tap order; Done opens the collage screen with the picked photos.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /** The picked photos, as Uris that hold plain file paths, in tap order. */
    public static ArrayList<Uri> selectedImageUris = new ArrayList<>();

    /**
     * Also the size of CollageEditingActivity.LAYOUTS, which is indexed by the number of photos
     * picked.
     */
    private static final int MAX_PHOTOS = 5;

    /**
     * Every image path from the query, in the provider's default order because no sort order is
     * given. Grid positions index into it.
     */
    private final ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * The picked paths in tap order. A cell's badge is its index here plus one.
     */
    private final ArrayList<String> pickedPaths = new ArrayList<>();
    private PhotoAdapter adapter;
    private TextView pickedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        loadPhotoPaths();

        pickedCount = (TextView) findViewById(R.id.tv_picked_count);
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                togglePhoto(photoPaths.get(position));
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollage();
            }
        });
        showPickedCount();
    }

    private void loadPhotoPaths() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query runs on the main thread while the screen is created. A null cursor leaves the
        // grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return;
        }
        int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
            photoPaths.add(cursor.getString(data));
        }
        cursor.close();
    }

    private void togglePhoto(String path) {
        // Matches by String equality, so tapping a picked cell removes it, and the later picks
        // move up one place.
        if (pickedPaths.contains(path)) {
            pickedPaths.remove(path);
        } else if (pickedPaths.size() < MAX_PHOTOS) {
            pickedPaths.add(path);
        }
        showPickedCount();
        // Redraws every cell, because removing one pick changes the badge numbers of the picks
        // after it.
        adapter.notifyDataSetChanged();
    }

    private void showPickedCount() {
        pickedCount.setText(getString(R.string.picker_count, pickedPaths.size(), MAX_PHOTOS));
    }

    private void openCollage() {
        // Keeps the collage screen from getting an empty list, which it cannot index.
        if (pickedPaths.isEmpty()) {
            Toast.makeText(this, R.string.picker_pick_one, Toast.LENGTH_SHORT).show();
            return;
        }
        // The static list outlives this screen, so it is cleared first. Otherwise an earlier
        // collage's photos would stay in it.
        selectedImageUris.clear();
        for (String path : pickedPaths) {
            // A bare path has no scheme, so the Uri carries only the path, as its field comment
            // notes.
            selectedImageUris.add(Uri.parse(path));
        }
        startActivity(new Intent(this, CollageEditingActivity.class));
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position. Ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses a recycled cell when the GridView offers one. Otherwise it inflates a new
            // one.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.listitem_picker_photo, parent, false);
            }
            String path = photoPaths.get(position);
            ImageView photo = (ImageView) row.findViewById(R.id.iv_photo);
            // Decodes the file into a 240 by 240 centre crop. The same image drawable is shown
            // while it loads and if it fails.
            Picasso.with(ImagePickerActivity.this).load(new File(path)).resize(240, 240).centerCrop()
                    .placeholder(R.drawable.image).error(R.drawable.image).into(photo);
            TextView order = (TextView) row.findViewById(R.id.tv_order);
            int index = pickedPaths.indexOf(path);
            // An unpicked path gives -1 and hides the badge. The first pick gives 0 and shows "1".
            order.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            order.setText(String.valueOf(index + 1));
            return row;
        }
    }
}
