package com.ralrazo.packeditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;

/**
 * The pixel-art library for <b>blocks</b>, kept apart from items: a block's drawing is
 * {@code <name>.png} plus optional {@code <name>.<face>.png} pieces, stored under
 * {@code config/awerialspackeditor/drawings/blocks/<block>/}. It reuses the frame-time
 * helpers of {@link Drawings}.
 */
public final class BlockDrawings {
    private BlockDrawings() {
    }

    /** Pretty-printed JSON for blocks.json. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path root() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor")
                .resolve("drawings").resolve("blocks");
    }

    /** The block's own folder. */
    static Path dir(String block) {
        return root().resolve(block);
    }

    /** Where block-to-drawing links are remembered. */
    private static Path picksFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("blocks.json");
    }

    /** A block gets the Blocks tab: a block item (translation key starts "block.") that no item category claims. */
    public static boolean isBlock(ItemTextures.Entry e) {
        return e.item().method_7876().startsWith("block.") && ItemTextures.categoryFor(e.id()) == null;
    }

    /** Drawings for one block, oldest first. */
    public static List<String> list(String block) {
        List<String> names = new ArrayList<>();
        Path d = dir(block);
        if (!Files.isDirectory(d)) return names;
        try (Stream<Path> files = Files.list(d)) {
            // Oldest first by modification time; a file whose time can't be read sorts as 0, ahead
            // of all others.
            for (Path f : files.sorted(Comparator.comparing(p -> {
                try {
                    return Files.getLastModifiedTime(p).toMillis();
                } catch (IOException e) {
                    return 0L;
                }
            })).toList()) {
                String n = f.getFileName().toString();
                String base = n.endsWith(".png") ? n.substring(0, n.length() - 4) : null;
                // A base name with a dot is a face piece, so drawing names containing a dot never
                // appear in this list.
                if (base != null && !base.contains(".")) names.add(base); // only "<name>.png"
            }
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Could not list block drawings", e);
        }
        return names;
    }

    public static class_1011 load(String block, String name) throws IOException {
        Path f = dir(block).resolve(name + ".png");
        // Returns null when the drawing file is absent.
        return Files.isRegularFile(f) ? class_1011.method_49277(Files.readAllBytes(f)) : null;
    }

    /** A multi-face block's per-face piece ({@code <name>.<face>.png}). */
    static Path faceFile(String block, String name, String face) {
        return dir(block).resolve(name + "." + face + ".png");
    }

    public static class_1011 loadFace(String block, String name, String face) throws IOException {
        Path f = faceFile(block, name, face);
        return Files.isRegularFile(f) ? class_1011.method_49277(Files.readAllBytes(f)) : null;
    }

    public static void save(String block, String name, class_1011 img, int frameTime) throws IOException {
        Files.createDirectories(dir(block));
        // Drop any old .mcmeta beside the drawing.
        Files.deleteIfExists(dir(block).resolve(name + ".png.mcmeta"));
        img.method_4314(dir(block).resolve(name + ".png"));
        // The frame time is kept in a separate .anim file beside the image.
        Drawings.writeFrameTime(dir(block).resolve(name + ".anim"), frameTime);
    }

    public static void saveFace(String block, String name, String face, class_1011 img) throws IOException {
        Files.createDirectories(dir(block));
        Files.deleteIfExists(faceFile(block, name, face).resolveSibling(name + "." + face + ".png.mcmeta"));
        img.method_4314(faceFile(block, name, face));
    }

    public static int frameTime(String block, String name) {
        return Drawings.readFrameTime(dir(block).resolve(name + ".anim"));
    }

    public static void delete(String block, String name) throws IOException {
        boolean linked = name.equals(picked(block));
        Path d = dir(block);
        if (Files.isDirectory(d)) {
            try (Stream<Path> files = Files.list(d)) {
                for (Path f : files.toList()) {
                    String n = f.getFileName().toString();
                    // Removes the image, its .anim and every face piece; the first failed delete
                    // throws and stops the loop.
                    if (n.equals(name + ".png") || n.equals(name + ".anim")
                            || (n.startsWith(name + ".") && n.endsWith(".png"))) {
                        Files.delete(f);
                    }
                }
            }
        }
        // A deleted drawing that was linked is unlinked too.
        if (linked) pick(block, null);
    }

    /** "Drawing n" with the first n, counting from the number of drawings plus one, not yet taken. */
    public static String newName(String block) {
        List<String> taken = list(block);
        int i = taken.size() + 1;
        while (taken.contains("Drawing " + i)) i++;
        return "Drawing " + i;
    }

    // -- block -> drawing link ---------------------------------------------

    private static Map<String, String> picks;

    /**
     * Read from disk once per run; after a read error the map stays as far as it got, and the next
     * pick() rewrites blocks.json from it.
     */
    private static synchronized Map<String, String> picks() {
        if (picks != null) return picks;
        picks = new LinkedHashMap<>();
        try {
            if (Files.isRegularFile(picksFile())) {
                JsonObject o = GSON.fromJson(Files.readString(picksFile(), StandardCharsets.UTF_8), JsonObject.class);
                // Every value must be a JSON string; anything else throws and ends the read.
                for (String k : o.keySet()) picks.put(k, o.get(k).getAsString());
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't read blocks.json", e);
        }
        return picks;
    }

    /** The drawing this block shows, if one is linked and still exists. */
    public static synchronized String picked(String block) {
        String n = picks().get(block);
        // A link whose image is gone reads as null but stays in the map.
        return n != null && Files.isRegularFile(dir(block).resolve(n + ".png")) ? n : null;
    }

    /** Link (or, with {@code null}, unlink) a drawing. */
    public static synchronized void pick(String block, String name) {
        if (name == null) picks().remove(block);
        else picks().put(block, name);
        try {
            JsonObject o = new JsonObject();
            // The whole file is rewritten on every change, in the map's insertion order.
            picks().forEach(o::addProperty);
            Files.createDirectories(picksFile().getParent());
            Files.writeString(picksFile(), GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Couldn't save blocks.json", e);
        }
    }

    /** Every block with a live link, mapped to its drawing. */
    public static synchronized Map<String, String> allPicked() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String b : picks().keySet()) {
            String n = picked(b);
            if (n != null) out.put(b, n);
        }
        return out;
    }

    // -- migration from the old mixed items folder --------------------------

    private static boolean migrated;

    /** Move any block drawings that still sit in {@code drawings/items/} into the Blocks tab, once per run. */
    public static synchronized void ensureMigrated() {
        if (migrated) return;
        // Set before moving, so a failed migration is not retried until the next run.
        migrated = true;
        moveFromItems();
    }

    /** Moves block art ({@code <id>.png}, {@code <id>.anim}, face pieces) out of
     *  {@code drawings/items/} into each block's folder and links it. */
    static void moveFromItems() {
        Path items = FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor")
                .resolve("drawings").resolve("items");
        if (!Files.isDirectory(items)) return;
        List<String> moved = new ArrayList<>();
        try (Stream<Path> files = Files.list(items)) {
            for (Path f : files.toList()) {
                String n = f.getFileName().toString();
                // Only "<id>.png" files start a move; face pieces travel with their block below.
                if (!n.endsWith(".png") || n.substring(0, n.length() - 4).contains(".")) continue;
                String id = n.substring(0, n.length() - 4);
                ItemTextures.Entry e = ItemTextures.anyItem(id);
                if (e == null || !isBlock(e)) continue;
                // Uses "My drawing" unless the block already has one, then the next free "Drawing
                // n".
                String name = list(id).contains("My drawing") ? newName(id) : "My drawing";
                Files.createDirectories(dir(id));
                // Fails if the target exists, which ends the migration for all remaining files.
                Files.move(f, dir(id).resolve(name + ".png"));
                Path anim = items.resolve(id + ".anim");
                if (Files.exists(anim)) Files.move(anim, dir(id).resolve(name + ".anim"));
                for (ItemTextures.Face face : ItemTextures.faces(e)) {
                    Path ff = items.resolve(id + "." + face.key() + ".png");
                    if (Files.exists(ff)) Files.move(ff, faceFile(id, name, face.key()));
                }
                // The moved drawing becomes the block's link, replacing any earlier one.
                pick(id, name);
                moved.add(id);
            }
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Couldn't move block drawings to the Blocks tab", e);
        }
        if (!moved.isEmpty()) PackEditorClient.LOGGER.info("Moved block drawings from Items to Blocks: {}", moved);
    }
}
