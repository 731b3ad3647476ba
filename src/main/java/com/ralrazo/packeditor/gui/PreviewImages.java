package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.compat.Gui;

import net.minecraft.class_1011;

/** 2D renderings of complete sources or selected crop regions. */
final class PreviewImages {
    private PreviewImages() {}

    /** Crops the front face out of a shield texture; the source image is closed when a crop is made. */
    static class_1011 shieldFront(class_1011 tex) {
        // s is the scale relative to a 64 px wide texture. A 12x22 face is copied from (s, s), so
        // a 128 px wide texture gives 24x44. Narrower input comes back unchanged and open.
        int s = tex.method_4307() / 64; if (s < 1) return tex;
        int w = 12 * s, h = 22 * s; class_1011 out = new class_1011(w, h, true);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) Gui.setPx(out, x, y, Gui.px(tex, s + x, s + y));
        tex.close(); return out;
    }
    static class_1011 firstFrame(class_1011 img) {
        int w = img.method_4307(), h = img.method_4323();
        // Only tall strips whose height is a whole multiple of the width are cut to the top
        // square, e.g. 16x48 to 16x16. Any other image is returned as is.
        if (h <= w || h % w != 0) return img;
        class_1011 out = new class_1011(w, w, true);
        for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) Gui.setPx(out, x, y, Gui.px(img, x, y));
        img.close(); return out;
    }
    /** An icon composite: one face of the texture centred, with another face drawn at double size over it. */
    static class_1011 crystalIcon(class_1011 tex) {
        int s = tex.method_4307() / 64; if (s < 1 || tex.method_4323() < 16 * s) return tex;
        int face = 8 * s, size = face * 2;
        // Cleared to transparent so that blend sees nothing underneath.
        class_1011 out = new class_1011(size, size, true); out.method_4326(0, 0, size, size, 0);
        int offset = face / 2;
        for (int y = 0; y < face; y++) for (int x = 0; x < face; x++) blend(out, offset + x, offset + y, Gui.px(tex, 5 * face + x, face + y));
        // With s = 1, the face at (8, 8) is scaled 2x over the whole 16x16 icon, after the face at
        // (40, 8) was placed at (4, 4).
        for (int py = 0; py < size; py++) for (int px = 0; px < size; px++) blend(out, px, py, Gui.px(tex, face + px / 2, face + py / 2));
        tex.close(); return out;
    }

    private static void blend(class_1011 out, int x, int y, int over) {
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
    private static int mix(int o, int u, float a, int ua) {
        // Over a transparent pixel the colour is taken whole rather than mixed toward black.
        return ua == 0 ? o : Math.round(o * a + u * (1f - a));
    }
}
