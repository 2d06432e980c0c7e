/*
 * Gives the image editor a fixed set of colour effects, each made by putting a
 * ColorMatrixColorFilter on an ImageView. Most effects come from three helpers: saturation, a
 * per-channel scale with a shared offset, or greyscale followed by such a scale. Each new effect
 * replaces the view's previous filter rather than stacking on it, and applyOriginal removes the
 * filter altogether. Results are clamped by ColorMatrix to the 0–255 range of each channel.
 */
package com.ralviria.pipcollagemaker;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour effects: each puts its own 4x5 colour matrix on an ImageView.
 */
public class EffectFilters {

    /**
     * Takes the raw 20-value row-major matrix, as written inline by several effects.
     */
    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Takes a composed ColorMatrix, as built by saturation and tinted.
     */
    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 gives grey, 1 leaves the colours as they are, and values above 1
        // strengthen them.
        matrix.setSaturation(saturation);
        return matrix;
    }

    /**
     * Each output channel is scale * input + offset, and alpha is kept. For effect 9, white gives
     * 0.7 * 255 + 60 = 238.5 and black gives 60, which is the faded look.
     */
    private static float[] scaleAndOffset(float r, float g, float b, float offset) {
        return new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0};
    }

    private static ColorMatrix tinted(float r, float g, float b) {
        ColorMatrix matrix = saturation(0);
        // postConcat runs the scale after the grey step, so all three channels start from the same
        // grey value and are then pushed apart into a tint.
        matrix.postConcat(new ColorMatrix(scaleAndOffset(r, g, b, 0)));
        return matrix;
    }

    public static void applyOriginal(ImageView view) {
        // Leaves the view with no filter at all (getColorFilter returns null), not an identity
        // matrix.
        view.clearColorFilter();
    }

    /** Grey. */
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0));
    }

    /** Sepia. */
    public static void applyEffect2(ImageView view) {
        apply(view, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Invert. */
    public static void applyEffect3(ImageView view) {
        // Each channel becomes 255 minus itself, so 30 becomes 225.
        apply(view, new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    /** Warm. */
    public static void applyEffect4(ImageView view) {
        apply(view, scaleAndOffset(1.2f, 1.05f, 0.8f, 0));
    }

    /** Cool. */
    public static void applyEffect5(ImageView view) {
        apply(view, scaleAndOffset(0.8f, 1.0f, 1.25f, 0));
    }

    /** Red and blue swapped. */
    public static void applyEffect6(ImageView view) {
        apply(view, new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Red and green swapped. */
    public static void applyEffect7(ImageView view) {
        apply(view, new float[]{
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Channels rotated. */
    public static void applyEffect8(ImageView view) {
        apply(view, new float[]{
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Faded. */
    public static void applyEffect9(ImageView view) {
        // Lifts black to 60 and brings white down to about 238, which narrows the range.
        apply(view, scaleAndOffset(0.7f, 0.7f, 0.7f, 60));
    }

    /** High contrast. */
    public static void applyEffect10(ImageView view) {
        // 1.6 * x - 77 leaves x near 128 about where it was (128 gives 127.8), sends 0 to -77 and
        // 255 to 331, and both of those are clamped to the channel limits.
        apply(view, scaleAndOffset(1.6f, 1.6f, 1.6f, -77));
    }

    /** Bright. */
    public static void applyEffect11(ImageView view) {
        apply(view, scaleAndOffset(1, 1, 1, 50));
    }

    /** Dark. */
    public static void applyEffect12(ImageView view) {
        apply(view, scaleAndOffset(0.6f, 0.6f, 0.6f, 0));
    }

    /** Vivid. */
    public static void applyEffect13(ImageView view) {
        apply(view, saturation(2));
    }

    /** Muted. */
    public static void applyEffect14(ImageView view) {
        apply(view, saturation(0.4f));
    }

    /** Red only. */
    public static void applyEffect15(ImageView view) {
        apply(view, scaleAndOffset(1, 0, 0, 0));
    }

    /** Green only. */
    public static void applyEffect16(ImageView view) {
        apply(view, scaleAndOffset(0, 1, 0, 0));
    }

    /** Blue only. */
    public static void applyEffect17(ImageView view) {
        apply(view, scaleAndOffset(0, 0, 1, 0));
    }

    /** Grey tinted blue. */
    public static void applyEffect18(ImageView view) {
        apply(view, tinted(0.8f, 0.9f, 1.2f));
    }

    /** Grey tinted green. */
    public static void applyEffect19(ImageView view) {
        apply(view, tinted(0.85f, 1.15f, 0.85f));
    }

    /** Grey tinted purple. */
    public static void applyEffect20(ImageView view) {
        apply(view, tinted(1.1f, 0.8f, 1.15f));
    }

    /** Black and white, by threshold. */
    public static void applyEffect21(ImageView view) {
        ColorMatrix matrix = saturation(0);
        // Grey g becomes 8g - 1024: g = 128 or less gives 0 or below, which clamps to black, and g
        // of about 160 or more reaches 255. Only a narrow band in between keeps grey tones.
        matrix.postConcat(new ColorMatrix(scaleAndOffset(8, 8, 8, -1024)));
        apply(view, matrix);
    }

    /** Golden: red and green lifted, blue lowered. */
    public static void applyEffect22(ImageView view) {
        // Red gains a fifth of green plus 20, green gains a tenth of red plus 10, and blue is cut
        // to 0.6.
        apply(view, new float[]{
                1, 0.2f, 0, 0, 20,
                0.1f, 1, 0, 0, 10,
                0, 0, 0.6f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
