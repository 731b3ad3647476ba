/*
 * Builds a small item icon from an end-crystal entity texture. One 8×8 face is drawn centred, then
 * a second face is drawn at double size on top, and each pixel is blended with source-over alpha.
 * The scale s follows the texture width, so a 128-wide sheet gives s = 2 and a 32×32 icon.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import net.minecraft.class_1011;

/** The end-crystal item icon, composed from a crystal's in-world texture (the 64x32 entity sheet). */
public final class CrystalIcon {
    private CrystalIcon() {}

    /** The item model written beside the icon. */
    public static final String MODEL = "{\"parent\":\"minecraft:item/generated\",\"textures\":{\"layer0\":\"minecraft:item/end_crystal\"}}";

    /** One face of the texture centred, with another face drawn at double size over it; a new image, the input stays open. */
    public static class_1011 itemTexture(class_1011 tex) {
        // Widths under 64 still give s = 1, so a smaller texture is read at the positions of a
        // 64×32 sheet.
        int s = Math.max(1, tex.method_4307() / 64);
        int face = 8 * s, size = face * 2;
        // Cleared to transparent so that blend sees nothing underneath.
        class_1011 out = new class_1011(size, size, true); out.method_4326(0, 0, size, size, 0);
        int offset = face / 2;
        for (int y = 0; y < face; y++) for (int x = 0; x < face; x++) blend(out, offset + x, offset + y, Gui.px(tex, 5 * face + x, face + y));
        // With s = 1, the face at (8, 8) is scaled 2x over the whole 16x16 icon, after the face at
        // (40, 8) was placed at (4, 4).
        for (int py = 0; py < size; py++) for (int px = 0; px < size; px++) blend(out, px, py, Gui.px(tex, face + px / 2, face + py / 2));
        return out;
    }

    private static void blend(class_1011 out, int x, int y, int over) {
        // A fully transparent pixel leaves the pixel below it as it is. A fully opaque one
        // replaces it without mixing.
        int a = over >>> 24; if (a == 0) return;
        if (a == 255) { Gui.setPx(out, x, y, over); return; }
        int under = Gui.px(out, x, y), ua = under >>> 24;
        float alpha = a / 255f;
        // Source-over alpha: a = 128 over ua = 255 gives 255.
        int outA = Math.min(255, a + ua * (255 - a) / 255);
        int r = mix(over >> 16 & 255, under >> 16 & 255, alpha, ua);
        int g = mix(over >> 8 & 255, under >> 8 & 255, alpha, ua);
        int b = mix(over & 255, under & 255, alpha, ua);
        Gui.setPx(out, x, y, (outA << 24) | (r << 16) | (g << 8) | b);
    }
    /**
     * With o = 200, u = 100 and alpha 0.5 the result is 150; the under pixel's alpha matters only
     * when it is zero.
     */
    private static int mix(int o, int u, float a, int ua) {
        // Over a transparent pixel the colour is taken whole rather than mixed toward black.
        return ua == 0 ? o : Math.round(o * a + u * (1f - a));
    }
}
