/*
 * Serves media store image rows and bytes from one folder's picture files.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store (authority "media"): MediaStore.Images rows for the
 * picture files of one folder, {@link #folder}, with their _id (1, 2, ... in name order) and _data
 * (the file's path), and the file's bytes for a row's content uri. The host registers it, as
 * Robolectric.setupContentProvider(FolderMediaStore.class, "media"). Read only.
 */
public class FolderMediaStore extends ContentProvider {

    /** The folder whose pictures the store holds. */
    public static File folder;

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<File> pictures() {
        List<File> pictures = new ArrayList<>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return pictures;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                pictures.add(file);
            }
        }
        return pictures;
    }

    /** The picture a row uri names, or null for the whole table. */
    private static File pictureOf(Uri uri) {
        // The images table uri has three path segments, so a fourth, the id, marks a row.
        if (uri.getPathSegments().size() < 4) {
            return null;
        }
        List<File> pictures = pictures();
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < pictures.size() ? pictures.get(index) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored, unlike the platform media store; ids
        // are list positions, so a new file renumbers later rows.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> pictures = pictures();
        File only = pictureOf(uri);
        for (int i = 0; i < pictures.size(); i++) {
            File picture = pictures.get(i);
            if (only != null && !only.equals(picture)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (MediaStore.Images.Media._ID.equals(columns[c])) {
                    row[c] = i + 1;
                } else if (MediaStore.Images.Media.DATA.equals(columns[c])) {
                    row[c] = picture.getAbsolutePath();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File picture = pictureOf(uri);
        if (picture == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return pictureOf(uri) == null ? null : "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
