package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.IntUnaryOperator;
import java.util.regex.Pattern;

import net.minecraft.class_1011;
import net.minecraft.class_310;

/**
 * Recolours the celestial/sky textures — the end sky, sun and moon phases — so
 * a variant covers the whole sky, not just the ground.
 *
 * Where each sky image comes from:
 *   1. the sky files of the player's enabled resource packs and of the imported
 *      sky pack (read from the pack);
 *   2. otherwise the stock image, read from the vanilla assets, so the recolour
 *      still works with no sky pack at all.
 */
public final class SkyTint {
    private SkyTint() {
    }

    /** File names (within the pack zip) treated as sky/celestial images. */
    private static final Pattern SKY = Pattern.compile(
            "^assets/[^/]+/(optifine/sky|mcpatcher/sky|fabricskyboxes|celestial|skyboxify)/.+\\.png$",
            Pattern.CASE_INSENSITIVE);

    /** The stock sky/celestial images, used when no sky pack supplies them. */
    private static final List<String> VANILLA = List.of(
            "environment/end_sky.png",
            "environment/celestial/sun.png",
            "environment/celestial/moon/full_moon.png",
            "environment/celestial/moon/waning_gibbous.png",
            "environment/celestial/moon/third_quarter.png",
            "environment/celestial/moon/waning_crescent.png",
            "environment/celestial/moon/new_moon.png",
            "environment/celestial/moon/waxing_crescent.png",
            "environment/celestial/moon/first_quarter.png",
            "environment/celestial/moon/waxing_gibbous.png");

    /** The active recolour operation, or null. */
    public static IntUnaryOperator activeOp() {
        // No configured id, or one with an unknown prefix, means skies are left untouched.
        String id = PackEditorConfig.get(Category.SKY);
        if (id == null) {
            return null;
        }
        if (id.startsWith("recolour:")) {
            return opFor(Variant.RecolourVariant.of(id));
        }
        if (id.startsWith("style:")) {
            // A style tints the whole sky too (sun, moon, end sky) like the recolour does.
            Styles.Style s = Styles.byId(id.substring("style:".length()));
            return s == null ? null : s.op();
        }
        return null;
    }

    /** The per-pixel operation for a sky variant (either kind), or null to leave skies untouched. */
    public static IntUnaryOperator opFor(Variant v) {
        if (v instanceof Variant.StyleVariant sv) {
            return sv.style.op();
        }
        if (v instanceof Variant.RecolourVariant rv) {
            // The target colour is read once, so the returned operation keeps it even if the
            // variant changes later.
            final int target = rv.color;
            return c -> Variant.RecolourVariant.recolour(c, target);
        }
        return null;
    }

    /** Enabled user resource packs, in the order of the game's enabled pack list. */
    private static List<ExternalPack> enabledPacks() {
        class_310 client = class_310.method_1551();
        Map<String, ExternalPack> byName = new LinkedHashMap<>();
        for (ExternalPack p : ExternalPack.scan(client.method_1479())) {
            byName.put(p.fileName, p);
        }
        // Keeps the game's enabled order; ids outside "file/", the excluded id and names no longer
        // found by the scan are dropped.
        return client.field_1690.field_1887.stream()
                .filter(id -> id.startsWith("file/") && !id.equals("file/AwerialsPackEditor"))
                .map(id -> byName.get(id.substring("file/".length())))
                .filter(Objects::nonNull).toList();
    }

    /** Sky/celestial image files supplied by the enabled packs and the imported sky pack. */
    public static Map<String, ExternalPack> skyFiles() {
        // A later pack replaces an earlier one at the same path; the map keeps first-seen order
        // but the last pack's entry.
        Map<String, ExternalPack> files = new LinkedHashMap<>();
        for (ExternalPack p : enabledPacks()) {
            for (String rel : p.list(r -> SKY.matcher(r).matches() || isVanillaSky(r))) {
                files.put(rel, p);
            }
        }
        // The imported sky pack's images override the enabled packs' ones.
        ExternalPack imported = SkyImports.selected();
        if (imported != null) {
            // Only images are taken from the imported pack; its .mcmeta files are not recoloured.
            for (String rel : SkyImports.files(imported).stream()
                    .filter(r -> r.endsWith(".png")).toList())
                files.put(rel, imported);
        }
        return files;
    }

    private static boolean isVanillaSky(String rel) {
        return rel.startsWith("assets/minecraft/textures/")
                && VANILLA.contains(rel.substring("assets/minecraft/textures/".length()));
    }

    /** Writes recoloured copies of the sky images into the stage. Returns how many were written. */
    public static int write(Path packRoot, IntUnaryOperator op) {
        // A failing image is logged and skipped, so one bad file never stops the rest; n counts
        // only images actually written.
        Map<String, ExternalPack> files = skyFiles();
        int n = 0;
        for (Map.Entry<String, ExternalPack> e : files.entrySet()) {
            try {
                byte[] b = e.getValue().readFile(e.getKey());
                if (b != null && writeTinted(packRoot.resolve(e.getKey()), b, op)) {
                    n++;
                }
            } catch (Exception ex) {
                PackEditorClient.LOGGER.warn("Couldn't recolour sky image {}: {}", e.getKey(), ex.toString());
            }
        }
        // Stock images not already supplied by a pack: recolour the vanilla copy.
        for (String v : VANILLA) {
            String rel = "assets/minecraft/textures/" + v;
            // The vanilla fallback is used only where no pack supplied that exact path.
            if (files.containsKey(rel)) {
                continue;
            }
            try {
                byte[] b = Variant.readVanilla(v);
                if (b != null && writeTinted(packRoot.resolve(rel), b, op)) {
                    n++;
                }
            } catch (Exception ex) {
                PackEditorClient.LOGGER.warn("Couldn't recolour {}: {}", v, ex.toString());
            }
        }
        return n;
    }

    /** Decodes an image from its bytes, recolours it, and writes it out. */
    private static boolean writeTinted(Path dest, byte[] png, IntUnaryOperator op) throws IOException {
        // try-with-resources closes the decoded image even when creating folders or writing fails.
        try (class_1011 img = class_1011.method_49277(png)) {
            tint(img, op);
            Files.createDirectories(dest.getParent());
            img.method_4314(dest);
            return true;
        }
    }

    /** Tints every visible pixel of an image in place, according to the pixel operation. */
    static void tint(class_1011 img, IntUnaryOperator op) {
        for (int y = 0; y < img.method_4323(); y++) {
            for (int x = 0; x < img.method_4307(); x++) {
                int c = Gui.px(img, x, y);
                // Fully transparent pixels are left as they are; the unsigned shift gives an alpha
                // of 0..255 whatever the sign bit.
                if ((c >>> 24) != 0) {
                    Gui.setPx(img, x, y, op.applyAsInt(c));
                }
            }
        }
    }

    /** Fixed size of a sky preview swatch, whatever it was rendered from. */
    private static final int PREVIEW = 48;

    /**
     * The active packs' sky image, sampled once and kept as plain ints so building each
     * preview only has to recolour cheap pixels rather than re-decode the texture.
     */
    private static int[] previewBase;
    /**
     * Cache key: the game's enabled pack ids plus "imported:" and the chosen sky name (just
     * "imported:" when none).
     */
    private static List<String> previewPacks;

    /** A square thumbnail of the sky recoloured by the given operation (unchanged when null). */
    public static synchronized class_1011 preview(IntUnaryOperator op) {
        // Rebuild from scratch only when the enabled packs change, or the first time.
        List<String> packs = new ArrayList<>(
                class_310.method_1551().field_1690.field_1887);
        packs.add("imported:" + PvpPreferences.sky());
        // Only a change in that key resamples, so images edited inside the same packs keep the old
        // sample until the list changes.
        if (previewBase == null || !packs.equals(previewPacks)) {
            previewBase = sample();
            previewPacks = packs;
        }

        // A fresh 48x48 image each call; the operation works on copies of the cached pixels,
        // leaving the cache unchanged.
        class_1011 out = new class_1011(PREVIEW, PREVIEW, true);
        for (int y = 0; y < PREVIEW; y++) {
            for (int x = 0; x < PREVIEW; x++) {
                int c = previewBase[y * PREVIEW + x];
                Gui.setPx(out, x, y, op != null ? op.applyAsInt(c) : c);
            }
        }
        return out;
    }

    /** A base sky to recolour: a pack image scaled to the preview, or a sky-blue gradient. */
    private static int[] sample() {
        final int s = PREVIEW;
        int[] px = new int[s * s];
        class_1011 src = null;
        try {
            // Any failure while finding or decoding an image falls back to the gradient below.
            for (var e : skyFiles().entrySet()) {
                // Take the first sky-folder image, or any image from the imported sky pack.
                if (SKY.matcher(e.getKey()).matches()
                        || e.getValue().fileName.equals(PvpPreferences.sky())) {
                    byte[] b = e.getValue().readFile(e.getKey());
                    if (b != null) {
                        src = class_1011.method_49277(b);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        for (int y = 0; y < s; y++) {
            for (int x = 0; x < s; x++) {
                if (src != null) {
                    // Samples the top-left third by half of the image; a 768x512 sheet gives a
                    // 256x256 area read at x*256/48. The max(1, …) stops tiny images collapsing to
                    // a zero-sized area.
                    int fw = Math.max(1, src.method_4307() / 3);
                    int fh = Math.max(1, src.method_4323() / 2);
                    // Alpha is forced opaque so transparent sky pixels still show in the swatch.
                    px[y * s + x] = Gui.px(src, x * fw / s, y * fh / s) | 0xFF000000;
                } else {
                    // Plain sky gradient when no pack image is available.
                    px[y * s + x] = lerp(0xFF78A7FF, 0xFFC0D8FF, (float) y / s);
                }
            }
        }
        if (src != null) {
            src.close();
        }
        return px;
    }

    private static int lerp(int a, int b, float f) {
        // Each channel is interpolated on its own; red at f = 0.5 goes from 0x78 (120) to 156.
        // Alpha is always 0xFF.
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * f);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * f);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }
}
