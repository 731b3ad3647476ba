package com.ralrazo.packeditor;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;

/**
 * When the user picks their own artwork for an item, we also carry over that pack's other
 * files for the item: its textures, block model, item model, item definition and blockstate,
 * plus the textures and parent models those files refer to.
 */
public final class ImportedAssets {

    private ImportedAssets() {}

    /** item id to the pack file name the user picked it from. */
    private static final Map<String, String> PICKS = new LinkedHashMap<>();
    private static boolean loaded;

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor_imports.json"); }

    private static synchronized void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is tried only once per run; a failed
        // read leaves PICKS empty.
        loaded = true;
        try {
            if (Files.isRegularFile(file())) {
                var root = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
                for (var e : root.entrySet()) {
                    // Only ids of lower-case letters, digits and underscores are kept, because
                    // write() puts the id straight into a regex and into asset paths.
                    if (e.getKey().matches("[a-z0-9_]+")) PICKS.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Could not read imported item choices", e);
        }
    }

    public static synchronized boolean picked(String itemId) { load(); return PICKS.containsKey(itemId); }

    public static synchronized void remove(String itemId) {
        load();
        if (PICKS.remove(itemId) == null) return;
        try {
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(PICKS));
            // pick() also made the pack's artwork the item's own texture: a block's linked "Pack …"
            // drawing is unlinked, a custom item's drawing deleted.
            ItemTextures.Entry entry = ItemTextures.anyItem(itemId);
            if (entry != null && BlockDrawings.isBlock(entry)) {
                String drawing = BlockDrawings.picked(itemId);
                if (drawing != null && drawing.startsWith("Pack ")) BlockDrawings.pick(itemId, null);
            } else if (ItemTextures.categoryFor(itemId) == null) ItemTextures.delete(itemId);
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Could not reset imported texture {}", itemId, e);
        }
    }

    /** True when the pack gives this entry a texture of its own: a direct texture or a
        variant for the item's category. */
    public static boolean contains(ExternalPack pack, ItemTextures.Entry entry) {
        // The && binds first: a direct texture, or else a variant when the item has a category.
        Category category = ItemTextures.categoryFor(entry.id());
        return pack.find(List.of(entry.texture())) != null
                || category != null && Variant.PackVariant.of(pack, category) != null;
    }

    /** Records the pick and makes the pack's artwork this item's own texture. Blocks get a
        block drawing plus their extra faces; custom items replace their item drawing (the
        existing one is backed up first) and take over the animation speed. */
    public static synchronized void pick(ItemTextures.Entry entry, ExternalPack pack) throws IOException {
        load();
        // The pick is recorded and saved before any texture is read, so it stays even when the
        // pack has no main texture.
        PICKS.put(entry.id(), pack.fileName);
        Files.createDirectories(file().getParent());
        Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(PICKS));

        if (BlockDrawings.isBlock(entry)) {
            // Saved under the pack's name.
            var drawingName = Drawings.cleanName("Pack " + pack.displayName);
            byte[] main = pack.readTexture(entry.texture());
            if (main != null) {
                try (var image = class_1011.method_49277(main)) {
                    BlockDrawings.save(entry.id(), drawingName, image, animationTicks(pack, entry.texture()));
                    copyMetadata(pack, entry.texture(), BlockDrawings.dir(entry.id()).resolve(drawingName + ".png"));
                    for (ItemTextures.Face face : ItemTextures.faces(entry)) {
                        // The main face was saved above, and a face without a vanilla texture has
                        // nothing to read from the pack.
                        if (face.texture() == null || face.key().equals("main")) continue;
                        byte[] bytes = pack.readTexture(face.texture());
                        if (bytes == null) continue;
                        try (var extra = class_1011.method_49277(bytes)) {
                            BlockDrawings.saveFace(entry.id(), drawingName, face.key(), extra);
                            copyMetadata(pack, face.texture(), BlockDrawings.faceFile(entry.id(), drawingName, face.key()));
                        }
                    }
                    // Selected only after every face has been written.
                    BlockDrawings.pick(entry.id(), drawingName);
                }
            }
        } else if (ItemTextures.categoryFor(entry.id()) == null) {
            // A custom item, through the same save path a drawing uses, so its
            // animation speed rides along.
            byte[] main = pack.readTexture(entry.texture());
            if (main == null) return;
            try (var image = class_1011.method_49277(main)) {
                Path existing = ItemTextures.file(entry.id());
                if (Files.isRegularFile(existing))
                    Files.copy(existing, existing.resolveSibling(entry.id() + ".before-import-" + System.nanoTime() + ".bak"));
                // A null worn deletes any old worn art. This call also deletes the old .mcmeta
                // beside the drawing, so copyMetadata has to come after it.
                ItemTextures.save(entry.id(), image, null);
                copyMetadata(pack, entry.texture(), ItemTextures.file(entry.id()));
                int speed = 0;
                byte[] meta = pack.readTextureMeta(entry.texture());
                if (meta != null) {
                    try {
                        var animation = JsonParser.parseString(
                                new String(meta, StandardCharsets.UTF_8)).getAsJsonObject()
                                .getAsJsonObject("animation");
                        // A meta without an animation object throws here and leaves speed at 0. An
                        // animation without frametime gives 1, and a frametime of 0 or below
                        // becomes 1.
                        speed = animation.has("frametime") ? Math.max(1, animation.get("frametime").getAsInt()) : 1;
                    } catch (RuntimeException ignored) { }
                }
                ItemTextures.saveFrameTime(entry.id(), speed);
            }
        }
    }

    private static void copyMetadata(ExternalPack pack, String texture, Path image) throws IOException {
        byte[] meta = pack.readTextureMeta(texture);
        if (meta != null) Files.write(
                image.resolveSibling(image.getFileName() + ".mcmeta"), meta);
    }

    /** The frametime a pack's "<texture>.mcmeta" file declares, 0 when it is not animated. */
    private static int animationTicks(ExternalPack pack, String texture) throws IOException {
        byte[] meta = pack.readTextureMeta(texture);
        if (meta == null) return 0;
        try {
            var animation = JsonParser.parseString(
                    new String(meta, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("animation");
            // {"animation":{}} gives 1, {"animation":{"frametime":3}} gives 3,
            // {"animation":{"frametime":0}} gives 1, and no animation object gives 0.
            return animation == null ? 0 : animation.has("frametime")
                    ? Math.max(1, animation.get("frametime").getAsInt()) : 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Writes every picked pack's related assets into the resource pack at root. */
    public static synchronized int write(Path root) throws IOException {
        load();
        Map<String, ExternalPack> packs = new HashMap<>();
        for (ExternalPack p : UserPacks.scan()) packs.put(p.fileName, p);
        int copied = 0;
        // A pick whose pack file is no longer found by the scan is skipped but stays recorded.
        for (var entry : PICKS.entrySet()) {
            ExternalPack pack = packs.get(entry.getValue());
            if (pack == null) continue;
            String id = entry.getKey();
            // seen is per item, so a file shared by two items is copied once for each.
            var seen = new HashSet<String>();
            // For id "oak_log" this matches oak_log.png, oak_log_top.png and oak_log.png.mcmeta
            // under textures/item or textures/block.
            for (String path : pack.list(p -> p.matches("assets/minecraft/textures/(item|block)/" + id + "([_.][a-z0-9_]+)?\\.png(\\.mcmeta)?"))) {
                copied += copy(pack, path, root, seen);
            }
            for (String p : List.of(
                    "assets/minecraft/items/" + id + ".json",
                    "assets/minecraft/models/item/" + id + ".json",
                    "assets/minecraft/models/block/" + id + ".json",
                    "assets/minecraft/blockstates/" + id + ".json")) {
                copied += copy(pack, p, root, seen);
            }
        }
        return copied;
    }

    /** Copies a file plus any of its own textures and parent models; seen stops circles. */
    private static int copy(ExternalPack pack, String path, Path root, Set<String> seen)
            throws IOException {
        // Pack input never dictates which files we write: only well-known asset roots, and
        // never outside the resource pack.
        if (seen.size() >= 512
                || !path.matches("assets/[a-z0-9_.-]+/(textures|models|items|blockstates)/[a-z0-9_./-]+\\.(png|json|mcmeta)")
                || path.contains("..") || !seen.add(path)) return 0;
        // A path reaches this line only after it passed the checks and was added to seen. Even a
        // path the pack lacks counts toward the 512 limit and is never tried twice.
        byte[] bytes = pack.readFile(path);
        // A file over 32,000,000 bytes is skipped, together with everything it would pull in.
        if (bytes == null || bytes.length > 32_000_000) return 0;
        // The target must stay inside the resource pack.
        Path base = root.toAbsolutePath().normalize();
        Path target = base.resolve(path).normalize();
        // normalize after resolve collapses any "..", so startsWith compares real locations.
        if (!target.startsWith(base)) return 0;
        Files.createDirectories(target.getParent());
        Files.write(target, bytes);
        // Counts this file plus every file it pulls in.
        int copied = 1;
        // A texture brings its .mcmeta along, and the recursive call returns 0 when the pack has
        // none.
        if (path.endsWith(".png")) copied += copy(pack, path + ".mcmeta", root, seen);
        if (path.endsWith(".json")) {
            try {
                copied += dependencies(pack, JsonParser.parseString(
                        new String(bytes, StandardCharsets.UTF_8)), root, seen, "");
            } catch (JsonParseException ignored) { }
        }
        return copied;
    }

    /** Pulls referenced textures and parent models out of a model or item json. */
    private static int dependencies(ExternalPack pack, JsonElement json, Path root,
            Set<String> seen, String key) throws IOException {
        int copied = 0;
        if (json.isJsonObject()) {
            // Object members pass their own key down, while array items keep the enclosing key, so
            // each entry of a "model" array is looked up as a model.
            for (var entry : json.getAsJsonObject().entrySet())
                copied += dependencies(pack, entry.getValue(), root, seen, entry.getKey());
        } else if (json.isJsonArray()) {
            for (var value : json.getAsJsonArray()) copied += dependencies(pack, value, root, seen, key);
        } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String value = json.getAsString();
            // Values starting with "#" name texture variables inside the model, not files.
            if (value.startsWith("#") || !value.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return 0;
            // "block/stone" becomes namespace minecraft, path block/stone. "foo:item/bar" is split
            // at the first colon only.
            String[] parts = value.contains(":") ? value.split(":", 2) : new String[] { "minecraft", value };
            // Under "parent" or "model", "minecraft:block/cube" also fetches
            // assets/minecraft/models/block/cube.json.
            if (key.equals("parent") || key.equals("model"))
                copied += copy(pack, "assets/" + parts[0] + "/models/" + parts[1] + ".json", root, seen);
            // Every string is also tried as a texture, and one that names no file adds 0.
            copied += copy(pack, "assets/" + parts[0] + "/textures/" + parts[1] + ".png", root, seen);
        }
        return copied;
    }
}
