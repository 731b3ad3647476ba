package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1011;

/**
 * The vanilla sprites a drawing can replace for the hearts, hunger and GUI
 * categories, one {@link Part} each. The part with a null key is the drawing's main
 * image; the others are saved as named parts of it. A region, where set, is the part's
 * area inside its vanilla texture.
 */
public final class DrawnParts {
    private DrawnParts() {}

    /**
     * region is {x, y, width, height} within the vanilla texture.
     */
    public record Part(String key, String label, String path, int[] region) {}

    private static final String H = "gui/sprites/hud/heart/";
    /**
     * The first entry, with the null key, is the main drawing; load() for the GUI relies on index
     * 0.
     */
    private static final List<Part> HEARTS = List.of(
            new Part(null, "Full", H + "full.png", null),
            new Part("half", "Half", H + "half.png", null),
            new Part("hardcore", "Hardcore", H + "hardcore_full.png", null),
            new Part("hardcore_half", "HC half", H + "hardcore_half.png", null));
    private static final List<Part> HUNGER = List.of(
            new Part(null, "Full", "gui/sprites/hud/food_full.png", null),
            new Part("half", "Half", "gui/sprites/hud/food_half.png", null));
    private static final List<Part> GUI = List.of(
            new Part(null, "Inventory", "gui/container/inventory.png", new int[]{0, 0, 176, 166}),
            new Part("hotbar", "Hotbar", "gui/sprites/hud/hotbar.png", null),
            new Part("selected", "Selected", "gui/sprites/hud/hotbar_selection.png", null),
            new Part("button", "Button", "gui/sprites/widget/button.png", null),
            new Part("button_hover", "Hover", "gui/sprites/widget/button_highlighted.png", null));

    public static boolean has(Category c) {
        return c == Category.HEARTS || c == Category.HUNGER || c == Category.GUI;
    }

    public static List<Part> parts(Category c) {
        return switch (c) {
            case HEARTS -> HEARTS;
            case HUNGER -> HUNGER;
            case GUI -> GUI;
            default -> List.of();
        };
    }

    /** The vanilla image for a part, region cut out, or null when the file isn't there. */
    public static class_1011 vanillaPart(Part p) throws IOException {
        byte[] b = Variant.readVanilla(p.path());
        if (b == null) return null;
        class_1011 full = class_1011.method_49277(b);
        if (p.region() == null) return full;
        // Only the cut-out path closes the full image; with no region the caller owns the returned
        // one.
        try (full) {
            int[] r = p.region();
            class_1011 out = new class_1011(r[2], r[3], true);
            for (int y = 0; y < r[3]; y++)
                for (int x = 0; x < r[2]; x++)
                    Gui.setPx(out, x, y, Gui.px(full, r[0] + x, r[1] + y));
            return out;
        }
    }

    /** The main drawing for a null key, otherwise the named part; null when not drawn. */
    private static class_1011 drawn(Category c, String drawing, String key) throws IOException {
        return key == null ? Drawings.load(c, drawing) : Drawings.loadPart(c, drawing, key);
    }

    /** The image a drawing puts at a vanilla texture path, or null to leave that file
     *  alone. For the GUI only the inventory atlas is built here, with the drawing laid
     *  over its region; for hearts and hunger an undrawn part falls back to a drawn one,
     *  and blinking sprites are lightened. */
    static class_1011 load(Category c, String drawing, String path) throws IOException {
        if (c == Category.GUI) {
            Part main = GUI.get(0);
            if (!path.equals(main.path())) return null;
            // The drawing is closed on the way out; every image returned is a new one.
            try (class_1011 inv = Drawings.load(c, drawing)) {
                byte[] b = Variant.readVanilla(path);
                if (inv == null || b == null) return null;
                class_1011 full = class_1011.method_49277(b);
                int[] r = main.region();
                // A square drawing of 128 or more is taken as the whole atlas.
                if (inv.method_4307() == inv.method_4323() && inv.method_4307() >= 128) {
                    class_1011 atlas = new class_1011(inv.method_4307(), inv.method_4323(), true);
                    for (int y = 0; y < inv.method_4323(); y++)
                        for (int x = 0; x < inv.method_4307(); x++)
                            Gui.setPx(atlas, x, y, Gui.px(inv, x, y));
                    full.close();
                    return atlas;
                }
                // A drawing at an exact multiple of the inventory region scales the
                // vanilla atlas up nearest-neighbour to match; anything else is laid on
                // at 1x.
                int scale = (inv.method_4307() % r[2] == 0 && inv.method_4323() % r[3] == 0
                        && inv.method_4307() / r[2] == inv.method_4323() / r[3])
                        ? Math.max(1, inv.method_4307() / r[2]) : 1;
                if (scale > 1) {
                    class_1011 atlas = new class_1011(full.method_4307() * scale,
                            full.method_4323() * scale, true);
                    for (int y = 0; y < atlas.method_4323(); y++)
                        for (int x = 0; x < atlas.method_4307(); x++)
                            Gui.setPx(atlas, x, y, Gui.px(full, x / scale, y / scale));
                    full.close();
                    full = atlas;
                }
                // Copying stops at the drawing's edge, so a smaller drawing covers only the
                // top-left of the region and a larger one is cropped to it.
                for (int y = 0; y < Math.min(r[3] * scale, inv.method_4323()); y++)
                    for (int x = 0; x < Math.min(r[2] * scale, inv.method_4307()); x++)
                        Gui.setPx(full, r[0] * scale + x, r[1] * scale + y, Gui.px(inv, x, y));
                return full;
            }
        }
        // A blinking sprite maps to the part of its plain path, e.g. "full_blinking.png" to
        // "full.png", and is lightened afterwards.
        boolean blinking = path.contains("_blinking");
        String base = path.replace("_blinking", "");
        Part part = null;
        for (Part p : parts(c)) if (p.path().equals(base)) part = p;
        if (part == null) return null;
        class_1011 img = drawn(c, drawing, part.key());
        // An undrawn part falls back to a drawn one: the hardcore half to the hardcore
        // full first, then everything to the main drawing.
        if (img == null && part.key() != null) {
            // Only hardcore_half has a fallback before the main drawing.
            class_1011 from = "hardcore_half".equals(part.key()) ? drawn(c, drawing, "hardcore") : null;
            if (from == null) from = drawn(c, drawing, null);
            if (from == null) return null;
            // Matches both "half" and "hardcore_half".
            if (part.key().endsWith("half")) {
                // Halves keep only the pixels inside the vanilla half's shape.
                try (class_1011 full = from) { img = cutTo(full, part.path()); }
            } else img = from;
        }
        // Lightens in place; drawn and fallback images alike.
        if (img != null && blinking) lighten(img);
        return img;
    }

    /** A painted sprite cut to a vanilla sprite's shape. */
    private static class_1011 cutTo(class_1011 full, String shapePath) throws IOException {
        byte[] b = Variant.readVanilla(shapePath);
        // Without the vanilla shape the result stays blank.
        int w = full.method_4307(), h = full.method_4323();
        class_1011 out = new class_1011(w, h, true);
        if (b == null) return out;
        try (class_1011 shape = class_1011.method_49277(b)) {
            int sw = shape.method_4307(), sh = shape.method_4323();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    // The shape is sampled nearest-neighbour at the drawing's size, e.g. a 9-wide
                    // shape under an 18-wide drawing: x 10 reads 10 * 9 / 18 = 5.
                    boolean in = Gui.px(shape, x * sw / w, y * sh / h) >>> 24 != 0;
                    Gui.setPx(out, x, y, in ? Gui.px(full, x, y) : 0);
                }
        }
        return out;
    }

    /** Move every visible pixel 45% toward white, keeping its alpha. */
    private static void lighten(class_1011 img) {
        for (int y = 0; y < img.method_4323(); y++)
            for (int x = 0; x < img.method_4307(); x++) {
                int c = Gui.px(img, x, y);
                if (c >>> 24 == 0) continue;
                int r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                // Integer maths, e.g. r 100 becomes 100 + 155 * 45 / 100 = 169.
                r += (255 - r) * 45 / 100; g += (255 - g) * 45 / 100; b += (255 - b) * 45 / 100;
                Gui.setPx(img, x, y, (c & 0xFF000000) | r << 16 | g << 8 | b);
            }
    }

    /** Write a GUI drawing's named parts as loose sprites under {@code textures}, with
     *  the vanilla .mcmeta where one exists. Parts that weren't drawn are skipped.
     *  Returns how many parts were written. */
    static int writeExtras(Path textures, Category c, String drawing) {
        int n = 0;
        for (Part p : parts(c)) {
            if (p.key() == null || c != Category.GUI) continue; // only the GUI's named parts are written here
            try {
                class_1011 img = Drawings.loadPart(c, drawing, p.key());
                if (img == null) continue;
                try (img) {
                    Path dest = textures.resolve(p.path());
                    Files.createDirectories(dest.getParent());
                    img.method_4314(dest);
                    // The vanilla .mcmeta is copied unchanged, so its settings still apply to the
                    // drawn sprite.
                    byte[] meta = Variant.readVanilla(p.path() + ".mcmeta");
                    if (meta != null)
                        Files.write(textures.resolve(p.path() + ".mcmeta"), meta);
                    // Counts only parts actually written; an IOException skips that part and the
                    // loop goes on.
                    n++;
                }
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Couldn't write the drawn {}: {}", p.label(), e.toString());
            }
        }
        return n;
    }
}
