package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.CrystalIcon;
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
        class_1011 out = CrystalIcon.itemTexture(tex);
        tex.close(); return out;
    }
}
