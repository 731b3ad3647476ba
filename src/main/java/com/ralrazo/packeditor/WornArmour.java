package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1011;

/** Maps armour items to their region of the worn equipment texture, and builds worn images from painted
    parts or item icons. */
public final class WornArmour {
    private WornArmour() {}

    /**
     * Regions as x, y, width, height on a 64x32 sheet.
     */
    private static final int[] HELMET = {0, 0, 64, 16}, CHESTPLATE = {16, 16, 40, 16},
            BOOTS = {0, 16, 16, 16}, WHOLE = {0, 0, 64, 32};

    private static final Map<String, Optional<Category.Target>> CACHE = new HashMap<>();

    /** The worn equipment texture and region of an armour item, or null if it has none. Cached. */
    public static Category.Target wornTarget(String id) {
        // Misses are cached as empty Optionals, because computeIfAbsent stores nothing for a null
        // result.
        return CACHE.computeIfAbsent(id, k -> Optional.ofNullable(findWornTarget(k))).orElse(null);
    }

    private static Category.Target findWornTarget(String id) {
        // The last underscore splits material from slot: netherite_helmet gives netherite and
        // helmet.
        int split = id.lastIndexOf('_');
        if (split < 0) return null;
        // Vanilla's layer materials that do not share the item's name.
        String material = switch (id.substring(0, split)) {
            case "golden" -> "gold";
            case "turtle" -> "turtle_scute";
            default -> id.substring(0, split);
        };
        String humanoid = "entity/equipment/humanoid/" + material + ".png";
        Category.Target worn = switch (id.substring(split + 1)) {
            case "helmet" -> new Category.Target(humanoid, List.of(), HELMET);
            case "chestplate" -> new Category.Target(humanoid, List.of(), CHESTPLATE);
            case "boots" -> new Category.Target(humanoid, List.of(), BOOTS);
            case "leggings" -> new Category.Target("entity/equipment/humanoid_leggings/" + material + ".png",
                    List.of(), WHOLE);
            default -> null;
        };
        // A target counts only when its vanilla texture can be read; a read failure counts as none
        // and is cached too.
        try { return worn != null && Variant.readVanilla(worn.path()) != null ? worn : null; }
        catch (IOException e) { return null; }
    }

    /** A named face of a worn part; a null box means the whole part. */
    public record Face(String label, int[] box) {}

    /** The named faces of a worn part, in the part's own pixel coordinates. */
    public static List<Face> faces(Category.Target worn) {
        int[] r = worn.region() != null ? worn.region() : WHOLE;
        if (Arrays.equals(r, HELMET)) return List.of(new Face("Whole", null),
                new Face("Top", new int[]{8, 0, 8, 8}), new Face("Front", new int[]{8, 8, 8, 8}),
                new Face("Back", new int[]{24, 8, 8, 8}), new Face("Right", new int[]{0, 8, 8, 8}),
                new Face("Left", new int[]{16, 8, 8, 8}), new Face("Bottom", new int[]{16, 0, 8, 8}));
        if (Arrays.equals(r, CHESTPLATE)) return List.of(new Face("Whole", null),
                new Face("Front", new int[]{4, 4, 8, 12}), new Face("Back", new int[]{16, 4, 8, 12}),
                new Face("Top", new int[]{4, 0, 8, 4}), new Face("Arm top", new int[]{28, 0, 4, 4}),
                new Face("Arm", new int[]{28, 4, 4, 12}), new Face("Arm out", new int[]{24, 4, 4, 12}));
        if (Arrays.equals(r, BOOTS)) return List.of(new Face("Whole", null),
                new Face("Front", new int[]{4, 4, 4, 12}), new Face("Back", new int[]{12, 4, 4, 12}),
                new Face("Side", new int[]{0, 4, 4, 12}), new Face("Sole", new int[]{8, 0, 4, 4}));
        // Leggings, and any region not matched above, use the leg faces.
        return List.of(new Face("Whole", null), new Face("Front", new int[]{20, 20, 8, 12}),
                new Face("Back", new int[]{32, 20, 8, 12}), new Face("Leg", new int[]{4, 20, 4, 12}),
                new Face("Leg out", new int[]{0, 20, 4, 12}), new Face("Leg back", new int[]{12, 20, 4, 12}));
    }

    /** The worn region cut out of the vanilla equipment texture, or null if there is none. */
    public static class_1011 vanillaPart(Category.Target worn) throws IOException {
        byte[] vanilla = Variant.readVanilla(worn.path());
        if (vanilla == null) return null;
        try (class_1011 full = class_1011.method_49277(vanilla)) {
            int[] r = worn.region() != null ? worn.region() : WHOLE;
            int fw = full.method_4307(), fh = full.method_4323();
            // Region units are scaled to the real texture size, as in the worn animations.
            int x0 = r[0] * fw / 64, y0 = r[1] * fh / 32, w = r[2] * fw / 64, h = r[3] * fh / 32;
            class_1011 part = new class_1011(w, h, true);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) Gui.setPx(part, x, y, Gui.px(full, x0 + x, y0 + y));
            return part;
        }
    }

    /** The equipment sheet for a worn part: the painted part, or one coloured from the icon when none was
        painted, placed at its region. Null when there is neither. Always closes the icon. */
    public static class_1011 wornImage(Category.Target worn, class_1011 painted, class_1011 icon) throws IOException {
        // The finally closes the icon even when autoPart throws.
        try { if (painted == null && icon != null) painted = autoPart(worn, icon); }
        finally { if (icon != null) icon.close(); }
        if (painted == null) return null;
        int[] r = worn.region();
        // Without a region the part already is the whole sheet and is returned without a copy.
        if (r == null) return painted;
        // Put the part back where it sits on the sheet.
        int fw = painted.method_4307() * 64 / r[2], fh = fw / 2;
        class_1011 sheet = new class_1011(fw, fh, true);
        sheet.method_4326(0, 0, fw, fh, 0);
        int x0 = r[0] * fw / 64, y0 = r[1] * fh / 32;
        // Bounds guard for when integer rounding would push the part past the sheet edge.
        for (int y = 0; y < painted.method_4323() && y0 + y < fh; y++)
            for (int x = 0; x < painted.method_4307() && x0 + x < fw; x++)
                Gui.setPx(sheet, x0 + x, y0 + y, Gui.px(painted, x, y));
        // The painted part is consumed; callers must not use it afterwards.
        painted.close();
        return sheet;
    }

    /** The vanilla part recoloured with the icon's colours, or null when there is no vanilla part. */
    public static class_1011 autoPart(Category.Target worn, class_1011 icon) throws IOException {
        class_1011 base = vanillaPart(worn);
        if (base == null) return null;
        int[] part = pixels(base), art = pixels(icon);
        class_1011 dyed = toImage(matchColours(part, art), base.method_4307(), base.method_4323());
        base.close();
        return dyed;
    }

    /** Vanilla's shading with the icon's palette laid on it: darker shading takes the icon's darker colours
        and lighter shading its lighter ones. ARGB pixels in and out. */
    public static int[] matchColours(int[] shading, int[] icon) {
        // Colours of the icon's mostly opaque pixels, preferring those that aren't near black.
        List<Integer> ink = new ArrayList<>();
        // Pixels with alpha above 64 count as ink.
        for (int argb : icon) if (argb >>> 24 > 64) ink.add(argb);
        List<Integer> bright = new ArrayList<>(ink.stream().filter(c -> luminance(c) >= 30).toList());
        // Falls back to all ink when fewer than two colours are not near black.
        if (bright.size() < 2) bright = ink;
        // Fewer than two colours cannot span light and dark, so the shading is returned unchanged.
        if (bright.size() < 2) return shading.clone();
        bright.sort(Comparator.comparingDouble(WornArmour::luminance));
        // Luminance range of the shading's visible pixels.
        float shadedMin = Float.MAX_VALUE, shadedMax = -1;
        for (int argb : shading) if (argb >>> 24 != 0) {
            float lum = luminance(argb); shadedMin = Math.min(shadedMin, lum); shadedMax = Math.max(shadedMax, lum);
        }
        int[] out = shading.clone();
        for (int i = 0; i < out.length; i++) {
            if (shading[i] >>> 24 == 0) continue;
            // t is 0 for the darkest shaded pixel and 1 for the lightest; flat shading takes the
            // middle colour. With 5 colours, t 0.6 picks index round(2.4) = 2.
            float t = shadedMax > shadedMin ? (luminance(shading[i]) - shadedMin) / (shadedMax - shadedMin) : 0.5f;
            // Keep the shaded pixel's own alpha.
            int rgb = bright.get(Math.round(t * (bright.size() - 1)));
            out[i] = (shading[i] & 0xFF000000) | (rgb & 0xFFFFFF);
        }
        return out;
    }

    public static int[] pixels(class_1011 image) {
        int w = image.method_4307(), h = image.method_4323();
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) out[y * w + x] = Gui.px(image, x, y);
        return out;
    }

    public static class_1011 toImage(int[] pixels, int w, int h) {
        class_1011 image = new class_1011(w, h, true);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) Gui.setPx(image, x, y, pixels[y * w + x]);
        return image;
    }

    private static float luminance(int argb) {
        // The weights sum to 1, so the result stays in 0..255.
        return ((argb >> 16) & 0xFF) * 0.299f + ((argb >> 8) & 0xFF) * 0.587f + (argb & 0xFF) * 0.114f;
    }
}
