/*
 * Supplies the images, .mcmeta bytes and model bytes that each selectable variant gives for a
 * category's targets. Most subclasses start from vanilla bytes read through readVanilla and then
 * repaint the pixels (hue recolour, style, gradient); others read user drawings or installed
 * packs, or emit a fixed item model. The static legacyGlint and classicGlintPack fields are shared
 * by every variant, because readVanilla consults them on each call. A PackVariant is configured
 * through useIconFrom or deriveCrystalIcon after of() builds it, and only later loads see that
 * setting.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.ralrazo.packeditor.compat.Paths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3532;
import net.minecraft.class_7367;

public abstract class Variant {
    /**
     * Every Vanilla row shares this id whatever its display name, so a stored "vanilla" selection
     * matches "Original" or "Vanilla Glint" as well.
     */
    public static final String VANILLA_ID = "vanilla";

    /**
     * id is what stored selections are matched against; the GuiGradientVariant and RecolourVariant
     * ids also encode their colours, so those ids can be rebuilt later.
     */
    public final String id;
    public final String name;
    public final String source;

    protected Variant(String id, String name, String source) {
        this.id = id;
        this.name = name;
        this.source = source;
    }

    /** The image for one of this category's files, or null if this variant has none. */
    public abstract class_1011 loadImage(Category.Target target) throws IOException;

    /** Optional .mcmeta bytes for the target (animations, etc.). */
    public byte[] loadMeta(Category.Target target) throws IOException {
        // Because the path gains ".mcmeta", readVanilla's glint test, which needs a ".png" ending,
        // never matches here; a missing vanilla sidecar gives null.
        return readVanilla(target.path() + ".mcmeta");
    }

    /** Replacement bytes for an asset this variant brings (e.g. item model JSON), or null. */
    public byte[] loadModel(String assetPath) throws IOException {
        // Null means no replacement asset, so by default a variant changes only textures.
        return null;
    }

    public boolean isVanilla() {
        return false;
    }

    // ------------------------------------------------------------------

    public static final class Vanilla extends Variant {
        public Vanilla() { this("Vanilla"); }

        /** A row that is the vanilla texture under a more specific name (e.g. "Vanilla Glint"). */
        public Vanilla(String name) {
            // The id stays VANILLA_ID and only the shown name changes.
            super(VANILLA_ID, name, "Default Minecraft");
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            byte[] b = readVanilla(target.path());
            // Null when vanilla has no file at that path; otherwise the bytes become a class_1011
            // through method_49277.
            return b == null ? null : class_1011.method_49277(b);
        }

        @Override
        public boolean isVanilla() {
            // The registry's deletion filter skips rows that return true, so vanilla rows are
            // never removed.
            return true;
        }
    }

    /**
     * Re-scales the held totem via its item model's first-person display
     * settings; the fixed (in-frame) view gets its own fixed values.
     */
    public static final class SizeVariant extends Variant {
        public final float previewScale;
        private final String json;

        /**
         * With scale 0.40 and height 2.0, s is "[0.40, 0.40, 0.40]" and t is "[1.13, 2.00, 1.13]";
         * Locale.ROOT keeps '.' as the decimal mark so the JSON stays valid in comma locales.
         */
        public SizeVariant(String id, String name, float scale, float height, float previewScale) {
            super(id, name, "Held totem size • small pop");
            this.previewScale = previewScale;
            String s = String.format(Locale.ROOT, "[%.2f, %.2f, %.2f]", scale, scale, scale);
            String t = String.format(Locale.ROOT, "[1.13, %.2f, 1.13]", height);
            // Built once per instance. Both hands share the same translation and scale, with
            // mirrored rotations, while the fixed view keeps constant values whatever the
            // arguments.
            this.json = "{\n"
                    + "  \"parent\": \"minecraft:item/generated\",\n"
                    + "  \"textures\": { \"layer0\": \"minecraft:item/totem_of_undying\" },\n"
                    + "  \"display\": {\n"
                    + "    \"firstperson_righthand\": { \"rotation\": [0, -90, 25], \"translation\": " + t + ", \"scale\": " + s + " },\n"
                    + "    \"firstperson_lefthand\": { \"rotation\": [0, 90, -25], \"translation\": " + t + ", \"scale\": " + s + " },\n"
                    + "    \"fixed\": { \"rotation\": [0, 180, 0], \"translation\": [0, -4, 0], \"scale\": [0.3, 0.3, 0.3] }\n"
                    + "  }\n"
                    + "}\n";
        }

        public static List<Variant> all() {
            // The first row's id equals VANILLA_ID, so a stored vanilla choice resolves to the big
            // size, yet isVanilla() still returns false for it.
            return List.of(
                    new SizeVariant("vanilla", "Big Totem", 0.68f, 3.2f, 1.0f),
                    new SizeVariant("size:small", "Small Totem", 0.40f, 2.0f, 0.62f),
                    new SizeVariant("size:very_small", "Very Small Totem", 0.25f, 1.5f, 0.40f)
            );
        }

        @Override
        public class_1011 loadImage(Category.Target target) {
            return null; // the model does the work
        }

        @Override
        public byte[] loadModel(String assetPath) {
            // The same JSON is returned for every asset path asked for, as a new array on each
            // call.
            return json.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Your two colours blended across the GUI. Stored as
     * {@code guigrad:aaaaaa:bbbbbb:dir} so it round-trips through the config.
     */
    public static final class GuiGradientVariant extends Variant {
        public static final String PREFIX = "guigrad:";
        public final int a;
        public final int b;
        public final char dir;

        public GuiGradientVariant(int a, int b, char dir) {
            // For 0x9D7BFF, 0x3BA7FF and 'v' the id is "guigrad:9d7bff:3ba7ff:v"; the alpha byte
            // is masked off, so each colour field is at most six hex digits.
            super(PREFIX + String.format("%06x:%06x:", a & 0xFFFFFF, b & 0xFFFFFF) + dir,
                    "Gradient", "Your two colours, blended across the GUI");
            this.a = a & 0xFFFFFF;
            this.b = b & 0xFFFFFF;
            this.dir = dir;
        }

        public static GuiGradientVariant of(String id) {
            try {
                String[] p = id.substring(PREFIX.length()).split(":");
                // The direction falls back to 'v' when the third field is missing, longer than one
                // character, or not one of v, h, d; for example "guigrad:ff0000:00ff00" parses
                // with 'v'.
                char d = (p.length > 2 && p[2].length() == 1 && "vhd".contains(p[2])) ? p[2].charAt(0) : 'v';
                return new GuiGradientVariant(Integer.parseInt(p[0], 16), Integer.parseInt(p[1], 16), d);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            byte[] png = readVanilla(target.path());
            if (png == null) return null;
            class_1011 img = class_1011.method_49277(png);
            // The gradient is painted into the decoded vanilla image in place.
            GuiThemes.applyGradient(img, a, b, dir);
            return img;
        }
    }

    /** A drawing from the user's Drawings folder. */
    public static final class DrawnVariant extends Variant {
        public final Category category;
        public final String drawingName;

        public DrawnVariant(Category category, String drawingName) {
            super("drawn:" + drawingName, drawingName, "Your drawing");
            this.category = category;
            this.drawingName = drawingName;
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            if (category == Category.END_CRYSTAL) {
                // A crystal drawing serves as the in-world crystal and, derived
                // from it, as the item icon.
                if (target.path().equals("entity/end_crystal/end_crystal.png")) {
                    return Drawings.load(category, drawingName);
                }
                if (target.path().equals("item/end_crystal.png")) {
                    // The full crystal image is only an intermediate and is closed once the icon
                    // is derived; a null from Drawings.load is allowed as a try resource and
                    // simply yields null.
                    try (class_1011 entity = Drawings.load(category, drawingName)) {
                        return entity == null ? null : CrystalIcon.itemTexture(entity);
                    }
                }
                // No other crystal target takes the drawing.
                return null;
            }
            if (category == Category.RESPAWN_ANCHOR) {
                // Anchor drawings choose their part image by target path.
                return AnchorParts.load(drawingName, target.path());
            }
            // Categories drawn in parts resolve each target through DrawnParts.
            if (DrawnParts.has(category)) {
                return DrawnParts.load(category, drawingName, target.path());
            }
            // The worn armour texture is built from the worn drawing and the item drawing.
            Category.Target worn = category.wornTarget();
            // Both the worn drawing and the item drawing are loaded again on each request for the
            // worn target.
            if (target == worn) return WornArmour.wornImage(worn,
                    Drawings.loadWorn(category, drawingName), Drawings.load(category, drawingName));
            // The drawing covers the first target; fire uses it for every target.
            if (target == category.targets.get(0) || category == Category.FIRE) {
                return Drawings.load(category, drawingName);
            }
            return null;
        }

        @Override
        public byte[] loadModel(String assetPath) {
            // Crystal drawings use the shared crystal item model.
            if (category == Category.END_CRYSTAL && assetPath.equals("models/item/end_crystal.json")) {
                return CrystalIcon.MODEL.getBytes(StandardCharsets.UTF_8);
            }
            return null;
        }

        @Override
        public byte[] loadMeta(Category.Target target) throws IOException {
            // Only targets that take the drawing image ask for its frame time; any other target
            // counts as 0 ticks and so is never animated.
            int ticks = (target == category.targets.get(0) || category == Category.FIRE)
                    ? Drawings.frameTime(category, drawingName)
                    : 0;
            // A positive frame time makes the drawing an animation strip with generated metadata.
            if (ticks > 0) return Drawings.animationMeta(ticks);
            // A still GUI drawing keeps vanilla's sidecar; other still targets get none, unlike
            // the base loadMeta.
            if (target.path().startsWith("gui/")) return readVanilla(target.path() + ".mcmeta");
            return null;
        }
    }

    /** Keep this image's brightness structure, paint it your chosen hue. */
    public static final class RecolourVariant extends Variant {
        public static final String PREFIX = "recolour:";
        public final int color;

        public RecolourVariant(int color) {
            // For 0x9D7BFF the id is "recolour:9d7bff".
            super(PREFIX + String.format("%06x", color & 0xFFFFFF), "Custom", "Your colour");
            this.color = color & 0xFFFFFF;
        }

        public static RecolourVariant of(String id) {
            try {
                // Hex above 7fffffff, such as eight f digits, overflows parseInt and gives null,
                // as does an id shorter than the prefix.
                return new RecolourVariant(Integer.parseInt(id.substring(PREFIX.length()), 16));
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * Recolours one pixel with the target colour's hue. The pixel's own
         * saturation scales the target's saturation, and its brightness is
         * scaled by a factor derived from the target's brightness; alpha is kept.
         */
        public static int recolour(int argb, int target) {
            // These steps turn the target colour into HSV hue th and saturation ts; for 0x9D7BFF,
            // blue is the max (1.0), the min is about 0.482, so ts is about 0.518 and th = (4 +
            // 0.133/0.518)/6, about 0.71.
            float tr = ((target >> 16) & 0xFF) / 255f;
            float tg = ((target >> 8) & 0xFF) / 255f;
            float tb = (target & 0xFF) / 255f;
            float tmax = Math.max(tr, Math.max(tg, tb));
            float tmin = Math.min(tr, Math.min(tg, tb));
            float th = 0f, ts = (tmax == 0f) ? 0f : (tmax - tmin) / tmax;
            if (tmax > tmin) {
                if (tmax == tr) th = (tg - tb) / (tmax - tmin) / 6f;
                else if (tmax == tg) th = (2f + (tb - tr) / (tmax - tmin)) / 6f;
                else th = (4f + (tr - tg) / (tmax - tmin)) / 6f;
                // A red-sector hue is negative when blue exceeds green; adding 1 wraps it into [0,
                // 1).
                if (th < 0f) th++;
            }
            float r = ((argb >> 16) & 0xFF) / 255f;
            float g = ((argb >> 8) & 0xFF) / 255f;
            float b = (argb & 0xFF) / 255f;
            float max = Math.max(r, Math.max(g, b));
            float min = Math.min(r, Math.min(g, b));
            float s = (max == 0f) ? 0f : (max - min) / max;
            // A grey pixel (s = 0) takes 35% of the target saturation and a fully saturated pixel
            // takes all of it, so shading contrast survives.
            float ns = ts * (0.35f + 0.65f * s);
            // The brightness factor is 1.0 for a target at full brightness, 0.775 at tmax 0.5 from
            // either branch (the two meet there), and 0.1 for black.
            float v = max * (tmax >= 0.5f ? 0.55f + 0.45f * tmax : 0.1f + 1.35f * tmax);
            int rgb = class_3532.method_15369(th, Math.min(1f, ns), Math.min(1f, v));
            // Only the low 24 bits of the converted colour are kept, and the source pixel's alpha
            // byte is put back on top.
            return (argb & 0xFF000000) | (rgb & 0xFFFFFF);
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            byte[] b = readVanilla(target.path());
            if (b == null) return null;
            class_1011 img = class_1011.method_49277(b);
            for (int y = 0; y < img.method_4323(); y++)
                for (int x = 0; x < img.method_4307(); x++) {
                    int c = Gui.px(img, x, y);
                    // Fully transparent pixels stay as they are; partly transparent ones are
                    // recoloured with their alpha kept.
                    if ((c >>> 24) == 0) continue;
                    Gui.setPx(img, x, y, recolour(c, color));
                }
            return img;
        }
    }

    public static final class StyleVariant extends Variant {
        public final Styles.Style style;

        public StyleVariant(Styles.Style style) {
            // The id is "style:" plus the style's own id, so each built-in style has one stable
            // id.
            super("style:" + style.id(), style.name(), "Built-in style");
            this.style = style;
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            byte[] b = readVanilla(target.path());
            if (b == null) return null;
            class_1011 img = class_1011.method_49277(b);
            for (int y = 0; y < img.method_4323(); y++)
                for (int x = 0; x < img.method_4307(); x++) {
                    int c = Gui.px(img, x, y);
                    if ((c >>> 24) == 0) continue;
                    // The style operator receives the whole ARGB value, and its result is written
                    // unchanged, alpha included.
                    Gui.setPx(img, x, y, style.op().applyAsInt(c));
                }
            return img;
        }
    }

    /** Set by the scanner: the installed "Classic Glint" pack, if any. */
    public static ExternalPack classicGlintPack;

    /** When set, vanilla enchantment glint textures are replaced by the legacy glint. */
    public static boolean legacyGlint;

    /** True when a legacy glint source is available. */
    public static boolean legacyGlintAvailable() {
        // Either the LegacyGlint source or the classic glint pack counts.
        return LegacyGlint.ready() || classicGlintPack != null;
    }

    /**
     * Reads one of vanilla's textures for a variant to build on. When the legacy
     * glint is on, the enchantment glint textures are substituted with it.
     */
    static byte[] readVanilla(String texturePath) throws IOException {
        String path = Paths.game(texturePath);
        // The glint test runs on the path after Paths.game maps it.
        boolean glint = path.startsWith("misc/enchanted_") && path.endsWith(".png");
        if (legacyGlint && glint) {
            // The LegacyGlint bytes come first; when they are null the pack is tried next.
            byte[] old = LegacyGlint.get();
            if (old != null) return old;
        }
        // Fallback: the classic glint pack's texture.
        if (legacyGlint && classicGlintPack != null && glint) {
            // The requested path is searched first, then three fixed glint file names, so a pack
            // holding only one of them still serves every glint target.
            String p = classicGlintPack.find(List.of(path,
                    "misc/enchanted_glint_armor.png", "misc/enchanted_glint_item.png",
                    "misc/enchanted_item_glint.png"));
            if (p != null) return classicGlintPack.readTexture(p);
        }
        // Without legacy glint, or when no source gives bytes, the plain vanilla texture is read.
        return readVanillaAsset("textures/" + path);
    }

    /** Reads a vanilla asset resource (e.g. {@code textures/misc/enchanted_item_glint.png}). */
    public static byte[] readVanillaAsset(String assetPath) throws IOException {
        class_7367<InputStream> in = class_310.method_1551()
                .method_45573().method_14405(
                        class_3264.field_14188, class_2960.method_60656(assetPath));
        // A null supplier means the resource lookup found nothing, and the caller gets null.
        if (in == null) return null;
        // The stream is closed once all its bytes are read.
        try (InputStream s = in.get()) {
            return s.readAllBytes();
        }
    }

    /** An installed resource pack's textures for a category. */
    public static final class PackVariant extends Variant {
        public final ExternalPack pack;
        /**
         * Maps each target's main path to the file path actually found in the pack, filled only by
         * of().
         */
        private final Map<String, String> resolved = new HashMap<>();
        /**
         * iconSource and iconRecolor are set together by useIconFrom, after construction.
         */
        private ExternalPack iconSource;
        private IntUnaryOperator iconRecolor;
        private boolean crystalIconFromEntity;

        private PackVariant(ExternalPack pack) {
            // The id is "pack:" plus the file name; the source label prefers bundled, then
            // user-added, then names the file.
            super("pack:" + pack.fileName, pack.displayName,
                    pack.bundled ? "Built into the mod"
                        : pack.userAdded ? "Your uploaded pack" : "From pack: " + pack.fileName);
            this.pack = pack;
        }

        public static PackVariant of(ExternalPack pack, Category category) {
            PackVariant v = new PackVariant(pack);
            for (Category.Target t : category.targets) {
                String found = pack.find(t.allPaths());
                if (found != null) v.resolved.put(t.path(), found);
            }
            // A pack holding none of this category's targets gives null, and the registry leaves
            // it out.
            return v.resolved.isEmpty() ? null : v;
        }

        /**
         * Takes this variant's item icons and models from another pack,
         * recolouring the icons' pixels with {@code recolor}.
         */
        public void useIconFrom(ExternalPack source, IntUnaryOperator recolor) {
            this.iconSource = source;
            this.iconRecolor = recolor;
        }

        /** The icon is derived from this pack's own entity crystal texture. */
        public void deriveCrystalIcon() {
            this.crystalIconFromEntity = true;
        }

        private boolean isIcon(Category.Target target) {
            // Once an icon source is set, every target under "item/" is read from it.
            return iconSource != null && target.path().startsWith("item/");
        }

        @Override
        public class_1011 loadImage(Category.Target target) throws IOException {
            // A derived crystal icon outranks an icon source, which in turn outranks the pack's
            // own files.
            if (crystalIconFromEntity && target.path().equals("item/end_crystal.png")) {
                String p = resolved.get("entity/end_crystal/end_crystal.png");
                byte[] b = p == null ? null : pack.readTexture(p);
                if (b == null) return null;
                // The decoded entity texture is closed after the icon is built from it.
                try (class_1011 entity = class_1011.method_49277(b)) {
                    return CrystalIcon.itemTexture(entity);
                }
            }
            if (isIcon(target)) {
                String p = iconSource.find(target.allPaths());
                byte[] b = p == null ? null : iconSource.readTexture(p);
                if (b == null) return null;
                class_1011 img = class_1011.method_49277(b);
                for (int y = 0; y < img.method_4323(); y++)
                    for (int x = 0; x < img.method_4307(); x++) {
                        int c = Gui.px(img, x, y);
                        if ((c >>> 24) == 0) continue;
                        // useIconFrom sets this operator along with iconSource, and it is applied
                        // only to pixels whose alpha is not zero.
                        Gui.setPx(img, x, y, iconRecolor.applyAsInt(c));
                    }
                return img;
            }
            String p = resolved.get(target.path());
            if (p == null) return null;
            byte[] b = pack.readTexture(p);
            return b == null ? null : class_1011.method_49277(b);
        }

        @Override
        public byte[] loadMeta(Category.Target target) throws IOException {
            if (isIcon(target)) {
                String p = iconSource.find(target.allPaths());
                // Icon metadata comes only from the icon source, with no vanilla fallback.
                return p == null ? null : iconSource.readTextureMeta(p);
            }
            String p = resolved.get(target.path());
            if (p == null) return null;
            byte[] meta = pack.readTextureMeta(p);
            // Without the pack's own .mcmeta, fall back to vanilla's.
            return meta != null ? meta : super.loadMeta(target);
        }

        @Override
        public byte[] loadModel(String assetPath) throws IOException {
            if (crystalIconFromEntity && assetPath.equals("models/item/end_crystal.json")) {
                // Use the shared crystal item model for the derived icon.
                return CrystalIcon.MODEL.getBytes(StandardCharsets.UTF_8);
            }
            // With an icon source set, every model asset is read from it, not just item icons.
            return (iconSource != null ? iconSource : pack).readAsset(assetPath);
        }
    }
}
