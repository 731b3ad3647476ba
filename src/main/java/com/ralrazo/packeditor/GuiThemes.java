package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3268;

/** The GUI themes, and the pass that writes the vanilla GUI textures recoloured into a pack. */
public final class GuiThemes {
    /** Darkens every colour while keeping its hue. */
    public static final Styles.Style DARK = new Styles.Style("gui_dark", "Dark", c -> dark(c));

    /** Greys turn partly see through while coloured pixels stay as they are. */
    public static final Styles.Style CLEAR = new Styles.Style("gui_clear", "Clear", c -> clear(c, c));

    /** DARK, with the pixels that were grey before darkening made partly see through. */
    public static final Styles.Style CLEAR_DARK = new Styles.Style("gui_clear_dark", "Clear Dark",
            c -> clear(dark(c), c));

    /**
     * The theme list, in this order: DARK, CLEAR, CLEAR_DARK.
     */
    public static final List<Styles.Style> THEMES = List.of(DARK, CLEAR, CLEAR_DARK);

    private GuiThemes() {
    }

    /** Whether the chosen GUI colours are dark enough to need light text. */
    public static boolean lightText() {
        String id = PackEditorConfig.get(Category.GUI);
        if (id != null && id.startsWith("guigrad:")) {
            Variant.GuiGradientVariant gg = Variant.GuiGradientVariant.of(id);
            if (gg != null) {
                int c = mix(gg.a, gg.b, 0.5f);
                // Luma with weights 299, 587 and 114 (summing to 1000), taken at the gradient's
                // midpoint; below 110 of 255 asks for light text. Pure blue gives 255*114/1000 =
                // 29, so light text; 0x808080 gives 128, so dark text.
                return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000 < 110;
            }
        }
        if (id != null && id.startsWith("recolour:")) {
            Variant.RecolourVariant rv = Variant.RecolourVariant.of(id);
            if (rv != null) {
                int c = rv.color;
                // Same luma test as the gradient case, on the single recolour colour.
                return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000 < 110;
            }
        }
        // Named styles: only DARK and CLEAR_DARK want light text. CLEAR alone keeps dark text, as
        // does a null or unrecognised id.
        return ("style:" + DARK.id()).equals(id) || ("style:" + CLEAR_DARK.id()).equals(id);
    }

    /** Scales the brightest channel to between 0.05 and 0.37 of full, keeping the hue. */
    private static int dark(int argb) {
        int r = argb >> 16 & 255;
        int g = argb >> 8 & 255;
        int b = argb & 255;
        float lum = Math.max(r, Math.max(g, b)) / 255f;
        // Pure black is returned unchanged, which also avoids dividing by zero below.
        if (lum <= 0) return argb;
        float target = 0.05f + 0.32f * lum;
        float f = target / lum;
        return (argb & 0xFF000000) | (clamp(r * f) << 16) | (clamp(g * f) << 8) | clamp(b * f);
    }

    /** Greys of {@code original} turn see through; strongly coloured pixels stay. Light greys
     * lose more alpha than mid greys, dark greys keep theirs. */
    private static int clear(int argb, int original) {
        // Greyness is judged on the original colour, not on argb. Darkening shrinks the channel
        // spread, so judging the darkened colour would count more pixels as grey.
        int r = original >> 16 & 255;
        int g = original >> 8 & 255;
        int b = original & 255;
        int mx = Math.max(r, Math.max(g, b));
        int mn = Math.min(r, Math.min(g, b));
        // Neutral means the channel spread is under 24; (200,190,180) has spread 20 and counts.
        boolean neutral = mx - mn < 24;
        int alpha = argb >>> 24;
        // Integer maths: alpha 255 becomes 89 for light greys and 153 for mid greys. Greys with
        // max 60 or below, and coloured pixels, keep their alpha.
        if (neutral && mx > 150) alpha = alpha * 35 / 100;
        else if (neutral && mx > 60) alpha = alpha * 60 / 100;
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    private static int clamp(float v) {
        // Rounds, then limits the result to 0..255.
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** The vanilla GUI textures (containers, widgets, hotbar, recipe book), as paths relative to
     * {@code textures/}. */
    static List<String> textures() {
        List<String> out = new ArrayList<>();
        class_3268 pack = class_310.method_1551().method_45573();
        for (String dir : List.of("textures/gui/container",
                "textures/gui/sprites/container",
                "textures/gui/sprites/widget",
                "textures/gui/sprites/hud",
                "textures/gui/sprites/recipe_book")) {
            // Lists every resource under each directory in the "minecraft" namespace.
            pack.method_14408(class_3264.field_14188, "minecraft", dir, (id, supplier) -> {
                String p = id.method_12832();
                if (!p.endsWith(".png")) return;
                // Of the hud sprites, only those whose path starts with hotbar are kept.
                if (p.startsWith("textures/gui/sprites/hud/") && !p.startsWith("textures/gui/sprites/hud/hotbar")) return;
                // Stored relative to textures/; "textures/gui/container/x.png" becomes
                // "gui/container/x.png".
                out.add(p.substring("textures/".length()));
            });
        }
        return out;
    }

    /** Colours an image in place with a two stop gradient, direction 'v' (top to bottom), 'h' (left
     * to right) or 'd' (diagonal). */
    public static void applyGradient(class_1011 img, int a, int b, char dir) {
        int w = img.method_4307(), h = img.method_4323();
        // Finds the bounding box of pixels with non-zero alpha, so the gradient spans the visible
        // shape rather than the whole canvas.
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (Gui.px(img, x, y) >>> 24 != 0) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
        // A fully transparent image is left untouched.
        if (x1 < 0) return;
        // At least 1, so a single row or column doesn't divide by zero; t still reaches 1 at the
        // far edge.
        float bw = Math.max(1, x1 - x0), bh = Math.max(1, y1 - y0);
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) {
                int c = Gui.px(img, x, y);
                if (c >>> 24 == 0) continue;
                // Any dir other than 'h' or 'd' runs top to bottom. For 'd', t is the mean of the
                // two axes, so it is 0 at the top left and 1 at the bottom right.
                float t = dir == 'h' ? (x - x0) / bw
                        : dir == 'd' ? ((x - x0) / bw + (y - y0) / bh) / 2f
                        : (y - y0) / bh;
                Gui.setPx(img, x, y, Variant.RecolourVariant.recolour(c, mix(a, b, t)));
            }
    }

    /** Linear interpolation between two RGB colours. */
    public static int mix(int a, int b, float t) {
        // t is not clamped. Example: mix(0x000000, 0xFFFFFF, 0.5) rounds 127.5 to 128 in each
        // channel, giving 0x808080.
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        // The result carries no alpha byte.
        return (r << 16) | (g << 8) | bl;
    }

    /** Writes every vanilla GUI texture into {@code textures}, coloured with a gradient rather than
     * a flat theme colour. Returns the number written. */
    public static int writeGradient(java.nio.file.Path textures, int a, int b, char dir) {
        int n = 0;
        for (String path : textures()) {
            try {
                byte[] png = Variant.readVanilla(path);
                // Textures that can't be read are skipped and not counted.
                if (png == null) continue;
                try (class_1011 img = class_1011.method_49277(png)) {
                    applyGradient(img, a, b, dir);
                    java.nio.file.Path dest = textures.resolve(path);
                    java.nio.file.Files.createDirectories(dest.getParent());
                    img.method_4314(dest);
                }
                // Any .mcmeta beside the texture is copied unchanged.
                byte[] meta = Variant.readVanilla(path + ".mcmeta");
                if (meta != null) java.nio.file.Files.write(textures.resolve(path + ".mcmeta"), meta);
                n++;
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Couldn't colour {}: {}", path, e.toString());
            }
        }
        return n;
    }

    /** Writes every vanilla GUI texture into {@code textures}, with {@code op} applied to each pixel.
     * Returns the number of textures written. */
    public static int write(java.nio.file.Path textures, java.util.function.IntUnaryOperator op) {
        int n = 0;
        for (String path : textures()) {
            try {
                byte[] png = Variant.readVanilla(path);
                if (png == null) continue;
                try (class_1011 img = class_1011.method_49277(png)) {
                    for (int y = 0; y < img.method_4323(); y++)
                        for (int x = 0; x < img.method_4307(); x++) {
                            int c = Gui.px(img, x, y);
                            // Fully transparent pixels are never passed to op; op's alpha is
                            // written as returned.
                            if (c >>> 24 == 0) continue;
                            Gui.setPx(img, x, y, op.applyAsInt(c));
                        }
                    java.nio.file.Path dest = textures.resolve(path);
                    java.nio.file.Files.createDirectories(dest.getParent());
                    img.method_4314(dest);
                }
                byte[] meta = Variant.readVanilla(path + ".mcmeta");
                if (meta != null) java.nio.file.Files.write(textures.resolve(path + ".mcmeta"), meta);
                n++;
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Couldn't theme {}: {}", path, e.toString());
            }
        }
        return n;
    }
}
