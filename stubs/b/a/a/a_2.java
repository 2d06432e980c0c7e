package b.a.a;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

/**
 * Stand-in: Blurry (jp.wasabeef.blurry 4.0.1) under the shrunk name the layouts call. Each call
 * hands on to the real library: a(Context) = Blurry.with, a(int) = radius, b(int) = sampling,
 * a() = async, a(View) = capture, then Capture.a(ImageView) = into.
 */
public class a_2 {

    private final Blurry.Composer composer;

    private a_2(Blurry.Composer composer) {
        this.composer = composer;
    }

    public static a_2 a(Context context) {
        return new a_2(Blurry.with(context));
    }

    public a_2 a(int radius) {
        composer.radius(radius);
        return this;
    }

    public a_2 b(int sampling) {
        composer.sampling(sampling);
        return this;
    }

    public a_2 a() {
        composer.async();
        return this;
    }

    public Capture a(View view) {
        return new Capture(composer.capture(view));
    }

    /** Blurry's ImageComposer: what capture(View) gives. */
    public static class Capture {
        private final Blurry.ImageComposer composer;

        Capture(Blurry.ImageComposer composer) {
            this.composer = composer;
        }

        public void a(ImageView target) {
            composer.into(target);
        }
    }
}
