/*
 * Thin static wrappers over the drawing context, image pixels, text styles, dynamic textures, the
 * UI click sound, mouse position and key bindings. The only shared state is the key category,
 * created on the first keyBinding call and reused afterwards. Callers that use translate or scale
 * must bracket them with push and pop so the transform does not leak into later drawing.
 */
package com.ralrazo.packeditor.compat;

import java.net.URI;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11719;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_640;
import net.minecraft.class_8519;

/** Drawing, textures, text and key bindings. */
public final class Gui {
    private Gui() {}

    /** Pose-stack helpers. */
    public static void push(class_332 ctx) { ctx.method_51448().pushMatrix(); }
    /**
     * Each pop must match an earlier push by the same caller; this undoes any translate or scale
     * made in between.
     */
    public static void pop(class_332 ctx) { ctx.method_51448().popMatrix(); }
    public static void translate(class_332 ctx, float x, float y) {
        ctx.method_51448().translate(x, y);
    }
    public static void scale(class_332 ctx, float x, float y) {
        ctx.method_51448().scale(x, y);
    }

    /** A whole texture drawn at w by h, tinted ``tintArgb``. */
    public static void texture(class_332 ctx, class_2960 id, int x, int y, int w, int h,
            int textureWidth, int textureHeight, int tintArgb) {
        // The texture size goes in as both the region and the full size from 0,0, so the whole
        // texture is scaled into w by h.
        ctx.method_25293(class_10799.field_56883, id, x, y, 0f, 0f,
                w, h, textureWidth, textureHeight, textureWidth, textureHeight, tintArgb);
    }

    /**
     * Returns the pixel value in the image's own format at x, y, with no bounds check in this
     * method.
     */
    public static int px(class_1011 image, int x, int y) {
        return image.method_61940(x, y);
    }

    public static void setPx(class_1011 image, int x, int y, int pixel) {
        image.method_61941(x, y, pixel);
    }

    /**
     * URI.create throws IllegalArgumentException if url is not a valid URI.
     */
    public static class_2583 openUrl(class_2583 style, String url) {
        return style.method_10958(new class_2558.class_10608(URI.create(url)));
    }

    public static class_2583 hover(class_2583 style, class_2561 text) {
        return style.method_10949(new class_2568.class_10613(text));
    }

    public static class_2583 font(class_2583 style, class_2960 font) {
        return style.method_27704(new class_11719.class_11721(font));
    }

    /**
     * The text is used literally and is not treated as a translation key.
     */
    public static class_8519 splash(String text) {
        return new class_8519(class_2561.method_43470(text));
    }

    /**
     * The label is supplied through a lambda, so the texture reads it only when it needs a name.
     */
    public static class_1043 dynamicTexture(String label, class_1011 image) {
        return new class_1043(() -> label, image);
    }

    public static class_1043 dynamicTexture(String label, int width, int height) {
        return new class_1043(() -> label, width, height, false);
    }

    /** GameProfile.id is a record accessor, not getId(). */
    public static UUID profileId(class_640 entry) {
        return entry.method_2966().id();
    }

    /** Plays the UI button click. */
    public static void clickSound() {
        // Sends the fixed button-click sound through the client's sound manager.
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_47978(class_3417.field_15015, 1f));
    }

    /** Current mouse position in scaled GUI coordinates. */
    public static double[] mouse() {
        // Both coordinates are converted with the current window, so they are in scaled GUI units
        // and are returned as [x, y] in a new array on every call.
        class_310 client = class_310.method_1551();
        return new double[] {
            client.field_1729.method_68879(client.method_22683()),
            client.field_1729.method_68883(client.method_22683()) };
    }

    /** All key bindings share one lazily registered category. */
    private static class_304.class_11900 keyCategory;

    public static class_304 keyBinding(String translationKey, int defaultKey) {
        // The first call creates the category awerialspackeditor:main; every later binding reuses
        // the same object.
        if (keyCategory == null) {
            keyCategory = class_304.class_11900.method_74698(
                    class_2960.method_60655("awerialspackeditor", "main"));
        }
        // Each call builds a new binding object under the shared category.
        return new class_304(translationKey, class_3675.class_307.field_1668, defaultKey, keyCategory);
    }
}
