package com.ralrazo.packeditor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_7923;

/**
 * Drawings for vanilla items that have no category tab of their own.
 *
 * Files live in drawings/items/: <itemId>.png for the drawing, <itemId>.worn.png for worn
 * armour art, <itemId>.<face>.png for extra block faces and <itemId>.anim for the
 * animation speed.
 */
public final class ItemTextures {

    private ItemTextures() {}

    /** One paintable item shape: texture path relative to textures/ plus the item that
     *  uses it. */
    public record Entry(String id, String texture, class_1792 item) {}

    /**
     * all() fills all, everything and both maps together, so everything() and anyItem() call it
     * first.
     */
    private static List<Entry> all;
    private static final Map<String, Entry> BY_ID = new HashMap<>();

    /** Cached ids of items with a custom drawing; null until listed again. */
    private static Set<String> drawn;

    /** Every vanilla item with a texture, including blocks and category items. */
    private static List<Entry> everything;

    private static final Map<String, Entry> EVERY_BY_ID = new HashMap<>();

    /** Entries that BlockDrawings treats as blocks. */
    private static List<Entry> blocks;

    public static synchronized List<Entry> blocks() {
        if (blocks == null) {
            // Built once from everything(), so category items are included too.
            blocks = everything().stream().filter(BlockDrawings::isBlock).toList();
        }
        return blocks;
    }

    /** Every vanilla item with a texture, item shape or block. */
    public static synchronized List<Entry> everything() {
        all(); // builds it
        return everything;
    }

    public static Entry anyItem(String id) {
        everything();
        return EVERY_BY_ID.get(id);
    }

    /** The item's display name, cached once per item. */
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    /** Lower-case display name for the search box. */
    public static String searchName(Entry entry) {
        // Keyed by item id and read the first time only, so later changes to an item's name are
        // not picked up.
        return NAMES.computeIfAbsent(entry.id(), id -> new class_1799(entry.item())
                .method_7964().getString().toLowerCase(Locale.ROOT));
    }

    /** Fills the name cache for every listed item. */
    static void searchNames() { for (Entry e : all()) searchName(e); }

    public static synchronized List<Entry> all() {
        if (all != null) return all;
        var list = new ArrayList<Entry>();
        var every = new ArrayList<Entry>();
        // Skips class_1802.field_8162 and every item outside the minecraft namespace.
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (item == class_1802.field_8162 || !id.method_12836().equals("minecraft")) continue;
            String path = id.method_12832();
            // The first of these candidate textures that exists is the item's texture.
            for (String tex : List.of("item/" + path, "block/" + path,
                    "item/" + path + "_standby", "block/" + path + "_front",
                    "block/" + path + "_side", "block/" + path + "_top")) {
                // Only the first existing candidate counts, because of the break below. An item
                // with only block/<path>_front.png gets that file as its texture.
                if (exists(tex + ".png")) {
                    // The texture keeps its ".png" suffix and is relative to textures/.
                    var entry = new Entry(path, tex + ".png", item);
                    every.add(entry);
                    EVERY_BY_ID.put(path, entry);
                    // Items owned by a category and block items are left out of this list.
                    if (categoryFor(path) == null && !item.method_7876().startsWith("block.")) {
                        list.add(entry);
                        BY_ID.put(path, entry);
                    }
                    break;
                }
            }
        }
        // Immutable copies. Once all is set, the lists and maps are never rebuilt.
        everything = List.copyOf(every);
        all = List.copyOf(list);
        return all;
    }

    public static Entry get(String id) { all(); return BY_ID.get(id); }

    /** A paintable face of an item: the key used in file names, a label for the list, and
     *  the vanilla texture it stands in for (null when there is none). */
    public record Face(String key, String label, String texture) {}

    private static final Map<String, List<Face>> FACES = new ConcurrentHashMap<>();

    /** The faces worth painting for this item, computed once per item and cached. */
    public static List<Face> faces(Entry entry) {
        // Cached per id, so the faces reflect the textures that existed when the item was first
        // asked about.
        return FACES.computeIfAbsent(entry.id(), id -> {
        var out = new ArrayList<Face>();
        // Non-block textures have a single "Item" face.
        if (!entry.texture().startsWith("block/")) {
            return List.of(new Face("main", "Item", entry.texture()));
        }
        // The main texture, labelled by its suffix when it has one.
        String main = entry.texture();
        String mainLabel = "All sides";
        // For id "furnace" with main "block/furnace_front.png", the label becomes "Front".
        for (String[] face : SUFFIXES)
            if (main.equals("block/" + id + "_" + face[0] + ".png")) mainLabel = face[1];
        out.add(new Face("main", mainLabel, main));
        for (String[] face : SUFFIXES) {
            String texture = "block/" + id + "_" + face[0] + ".png";
            // The main texture is not listed a second time.
            if (!texture.equals(main) && exists(texture)) out.add(new Face(face[0], face[1], texture));
        }
        // A plain block/<id>.png beside suffixed faces covers the remaining sides, so it is
        // relabelled "Sides".
        if (out.size() > 1 && mainLabel.equals("All sides")) out.set(0, new Face("main", "Sides", main));
        // A plain cube_all block gets texture-less top and bottom faces to paint.
        if (out.size() == 1 && main.equals("block/" + id + ".png") && isCubeAll(id)) {
            out.set(0, new Face("main", "Sides", main));
            out.add(new Face("top", "Top", null));
            out.add(new Face("bottom", "Bottom", null));
        }
        return List.copyOf(out);
        });
    }

    static boolean isCubeAll(String id) {
        try {
            // Only the quoted, namespaced "minecraft:block/cube_all" matches. A missing or
            // unreadable model counts as not cube_all.
            byte[] model = Variant.readVanillaAsset("models/block/" + id + ".json");
            return model != null && new String(model, StandardCharsets.UTF_8)
                    .contains("\"minecraft:block/cube_all\"");
        } catch (IOException e) { return false; }
    }

    /** Texture path for a face that has no vanilla texture of its own. */
    public static String newFaceTexture(String id, String key) {
        // Id "stone" with key "top" gives block/ape_stone_top.png.
        return "block/ape_" + id + "_" + key + ".png";
    }

    /** Face keys and labels; painted faces are one png per face in the items dir: <id>.side.png. */
    private static final String[][] SUFFIXES = {
        { "top", "Top" }, { "bottom", "Bottom" }, { "side", "Side" },
        { "front", "Front" }, { "back", "Back" }, { "end", "Ends" },
    };

    private static boolean isFaceKey(String key) {
        // Only the six SUFFIXES keys qualify, so "main" and "worn" are not face keys.
        for (String[] suffix : SUFFIXES) if (suffix[0].equals(key)) return true;
        return false;
    }

    static Path faceFile(String id, String key) { return dir().resolve(id + "." + key + ".png"); }

    public static class_1011 loadFace(String id, String key) throws IOException {
        Path file = faceFile(id, key);
        return Files.isRegularFile(file) ? class_1011.method_49277(Files.readAllBytes(file)) : null;
    }

    public static void saveFace(String id, String key, class_1011 image) throws IOException {
        Files.createDirectories(dir());
        image.method_4314(faceFile(id, key));
        // Resetting drawn lets the item of the new face show up in the next listing.
        drawn = null;
    }

    private static boolean exists(String texture) {
        return class_310.method_1551().method_45573()
                .method_14405(class_3264.field_14188,
                        class_2960.method_60656("textures/" + texture)) != null;
    }

    /** The current vanilla sprite for this shape, to start a drawing from. */
    public static class_1011 loadVanilla(Entry entry) throws IOException {
        byte[] bytes = Variant.readVanillaAsset("textures/" + entry.texture());
        return bytes == null ? null : class_1011.method_49277(bytes);
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("awerialspackeditor").resolve("drawings").resolve("items");
    }

    /** The category whose targets include this item's texture, or null when there is none. */
    public static Category categoryFor(String itemId) {
        // The first match in Category.values() order wins. startsWith also matches longer names:
        // for id "foo", both block/foo_top.png and block/foo_topx.png count.
        for (Category c : Category.values())
            for (Category.Target t : c.targets) {
                String p = t.path();
                if (p.equals("item/" + itemId + ".png") || p.equals("block/" + itemId + ".png")
                        || p.startsWith("block/" + itemId + "_side") || p.startsWith("block/" + itemId + "_top"))
                    return c;
            }
        return null;
    }

    /** Moves item drawings that belong to a category's main texture into that category's
     *  drawings, together with their worn and animation files, and selects them there. */
    static void moveToOwnTabs() {
        if (!Files.isDirectory(dir())) return;
        var moved = new ArrayList<String>();
        try (var files = Files.list(dir())) {
            for (var path : files.toList()) {
                String file = path.getFileName().toString();
                // Worn files are skipped here because each one moves along with its drawing below.
                if (!file.endsWith(".png") || file.endsWith(".worn.png")) continue;
                String id = file.substring(0, file.length() - ".png".length());
                Category owner = categoryFor(id);
                if (owner == null) continue;
                String main = owner.targets.get(0).path();
                // A drawing is moved only when the category's first target is this item's plain
                // item or block texture. One matched through a _side or _top target stays where it
                // is.
                if (!(main.equals("item/" + id + ".png") || main.equals("block/" + id + ".png"))) continue;
                // A name not yet used in the other tab.
                String name = Drawings.cleanName("From Items");
                // The loop tries "From Items", then "From Items 2", "From Items 3" and so on,
                // until the name is not among the tab's listed drawings.
                for (int n = 2; Drawings.list(owner).contains(name); n++) name = Drawings.cleanName("From Items " + n);
                Path target = Drawings.dir(owner);
                Files.createDirectories(target);
                // Files.move without options fails on an existing target. That IOException ends
                // the whole pass and leaves the later files in place.
                Files.move(path, target.resolve(name + ".png"));
                Path worn = dir().resolve(id + ".worn.png"), anim = dir().resolve(id + ".anim");
                if (Files.exists(worn)) Files.move(worn, target.resolve(name + ".worn.png"));
                if (Files.exists(anim)) Files.move(anim, target.resolve(name + ".anim"));
                // The moved drawing becomes the tab's selection.
                PackEditorConfig.select(owner, "drawn:" + name);
                moved.add(id + " -> " + owner.displayName);
            }
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Could not move item drawings to their tabs", e);
        }
        if (!moved.isEmpty()) {
            drawn = null;
            PackEditorClient.LOGGER.info("Moved item drawings to their own tabs: {}", moved);
        }
    }

    /** Item ids with a custom drawing, cached until invalidated. */
    public static Set<String> drawn() {
        if (drawn != null) return drawn;
        // Face files (<id>.<face>.png) count for their item; other dotted files are skipped,
        // and so are items owned by a category.
        var set = new LinkedHashSet<String>();
        if (Files.isDirectory(dir())) {
            try (var files = Files.list(dir())) {
                // Sorted, so the set's order stays stable between listings.
                for (var path : files.sorted().toList()) {
                    String file = path.getFileName().toString();
                    // "anvil.png.mcmeta" does not end in .png and is skipped here.
                    if (!file.endsWith(".png")) continue;
                    String base = file.substring(0, file.length() - ".png".length());
                    int dot = base.indexOf('.');
                    // "anvil.top.png" counts for anvil, while "anvil.worn.png" is skipped because
                    // "worn" is not a face key.
                    if (dot >= 0 && !isFaceKey(base.substring(dot + 1))) continue; // not a face file
                    String id = dot < 0 ? base : base.substring(0, dot);
                    if (categoryFor(id) != null) continue; // owned by a category
                    set.add(id);
                }
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Could not list item drawings", e);
            }
        }
        // Stays cached until save, saveFace, delete, moveToOwnTabs or invalidate resets it.
        drawn = set;
        return set;
    }

    public static void invalidate() { drawn = null; }

    public static boolean isDrawn(String itemId) { return drawn().contains(itemId); }

    /** Path of the item's drawing. */
    static Path file(String itemId) { return dir().resolve(itemId + ".png"); }

    public static class_1011 load(String itemId) throws IOException {
        Path p = file(itemId);
        return Files.isRegularFile(p) ? class_1011.method_49277(Files.readAllBytes(p)) : null;
    }

    /** The worn armour drawing. {@code null} when there is none. */
    public static class_1011 loadWorn(String itemId) throws IOException {
        Path p = dir().resolve(itemId + ".worn.png");
        return Files.isRegularFile(p) ? class_1011.method_49277(Files.readAllBytes(p)) : null;
    }

    /** Saves both pieces: {@code worn} is the worn armour art (null for items without
     *  worn art, which deletes any old one), {@code image} is the item drawing. */
    public static void save(String itemId, class_1011 image, class_1011 worn) throws IOException {
        // The deletion below runs before the write, so an older .mcmeta does not animate the new
        // drawing. Callers adding their own .mcmeta must write it after this call.
        Files.createDirectories(dir());
        // Drop any old animation metadata next to the drawing.
        Files.deleteIfExists(file(itemId).resolveSibling(file(itemId).getFileName() + ".mcmeta"));
        image.method_4314(file(itemId));
        Path wornFile = dir().resolve(itemId + ".worn.png");
        if (worn != null) worn.method_4314(wornFile);
        else Files.deleteIfExists(wornFile);
        drawn = null;
    }

    /** Ticks per animation frame for this item's drawing, as stored in its .anim file. */
    public static int frameTime(String itemId) {
        return Drawings.readFrameTime(dir().resolve(itemId + ".anim"));
    }

    public static void saveFrameTime(String itemId, int ticks) throws IOException {
        Drawings.writeFrameTime(dir().resolve(itemId + ".anim"), ticks);
    }

    public static void delete(String itemId) throws IOException {
        Files.deleteIfExists(file(itemId));
        Files.deleteIfExists(dir().resolve(itemId + ".anim"));
        Files.deleteIfExists(dir().resolve(itemId + ".worn.png"));
        // Face files for every suffix are removed, whether or not the item has those faces.
        for (String[] suffix : SUFFIXES) Files.deleteIfExists(faceFile(itemId, suffix[0]));
        drawn = null;
    }

    /** A variant whose image is the worn armour built from this item's drawings. */
    static Variant wornVariant(String itemId, Category.Target worn) {
        return new Variant("item:" + itemId, itemId, "Your drawing") {
            @Override public class_1011 loadImage(Category.Target target) throws IOException {
                // Each loadImage call reads both files again, so later edits show up.
                return WornArmour.wornImage(worn, ItemTextures.loadWorn(itemId), ItemTextures.load(itemId));
            }
        };
    }

}
