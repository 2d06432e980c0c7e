package com.d.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Stand-in: Picasso (com.squareup.picasso 2.5.2) under the shrunk name the layouts call. Each call
 * hands on to the real library: a(Context) = Picasso.with, a(File) / a(Uri) = load,
 * a(int, int) = resize, a(int) = placeholder, b(int) = error, a(ImageView) = into.
 */
public class r {

    private final Picasso picasso;
    private RequestCreator request;

    private r(Picasso picasso) {
        this.picasso = picasso;
    }

    public static r a(Context context) {
        return new r(Picasso.with(context));
    }

    public r a(File file) {
        request = picasso.load(file);
        return this;
    }

    public r a(Uri uri) {
        request = picasso.load(uri);
        return this;
    }

    public r a(int width, int height) {
        request.resize(width, height);
        return this;
    }

    public r a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public r b(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
