/*
 * Keeps a local copy of crosshair presets in sync with a preset server and serves it from disk.
 * refresh() runs on a daemon thread. It fetches the JSON list, downloads images that are missing
 * or whose entry changed, deletes local PNGs no longer listed and rewrites index.json. list()
 * reads index.json lazily into a cache that is shared under the class lock. A refresh that changes
 * anything clears that cache and invalidates the variant registry, so the next list() rereads the
 * disk. PresetVariant serves one preset's PNG by id.
 */
package com.ralrazo.packeditor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;

/**
 * Ready-made crosshairs fetched from the preset server. A refresh asks for the list;
 * any preset not already on disk gets downloaded, and anything no longer listed is
 * deleted locally. The list on disk is what {@link #list()} shows.
 */
public final class CrosshairPresets {
    private CrosshairPresets() {}

    /**
     * Record equality covers id, name and updated, so a changed name or timestamp makes a listed
     * preset count as new in refresh().
     */
    public record Preset(int id, String name, long updated) {}

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("awerialspackeditor").resolve("presets").resolve("crosshair");
    }

    /**
     * Null means "reread index.json on the next list() call"; it is only assigned while holding
     * the class lock.
     */
    private static List<Preset> cached;
    /**
     * Volatile so the worker's reset in the finally block is seen by the thread calling refresh().
     */
    private static volatile boolean refreshing;

    /** The cached presets, skipping any whose image isn't on disk. Synchronised because
     *  a background refresh clears the cache. */
    public static synchronized List<Preset> list() {
        // Returns the same list object until a refresh clears it, so callers share one instance.
        if (cached != null) return cached;
        List<Preset> out = new ArrayList<>();
        try {
            Path index = dir().resolve("index.json");
            if (Files.isRegularFile(index)) {
                for (JsonElement e : JsonParser.parseString(Files.readString(index, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Preset p = new Preset(o.get("id").getAsInt(), o.get("name").getAsString(), o.get("updated").getAsLong());
                    // Entries whose PNG is missing are dropped, so an index written before its
                    // images finish downloading never lists them.
                    if (Files.isRegularFile(image(p.id))) out.add(p);
                }
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't read crosshair presets: {}", e.toString());
        }
        // Even an empty result from a missing or unreadable index is cached until the next
        // changing refresh.
        return cached = out;
    }

    static Path image(int id) {
        return dir().resolve(id + ".png");
    }

    /** Fetches the preset list on a background thread; does nothing while a refresh is running. */
    public static void refresh() {
        String base = "https://presets.example";
        if (base.isEmpty() || refreshing) return;
        refreshing = true;
        Thread t = new Thread(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(base + "/api/crosshairs"))
                        .timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // A non-200 reply leaves the disk and cache untouched; the finally block still
                // clears the flag.
                if (r.statusCode() != 200) return;
                JsonArray arr = JsonParser.parseString(r.body()).getAsJsonArray();
                Files.createDirectories(dir());
                Set<Integer> keep = new HashSet<>();
                // Runs the synchronised list() from the worker, loading the cache from disk first
                // if it was empty.
                List<Preset> old = list();
                // A different count means something was added or removed even if no image
                // downloads. For example, 5 old and 4 listed starts as changed.
                boolean changed = old.size() != arr.size();

                // Download what's new or changed; skip what's already here and current.
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    Preset p = new Preset(o.get("id").getAsInt(), o.get("name").getAsString(), o.get("updated").getAsLong());
                    keep.add(p.id);
                    // Skipped only when an identical entry (same id, name and updated) is already
                    // listed and its image file still exists.
                    if (old.contains(p) && Files.isRegularFile(image(p.id))) continue;
                    HttpRequest img = HttpRequest.newBuilder(URI.create(base + "/api/crosshairs/img/" + p.id))
                            .timeout(Duration.ofSeconds(10)).build();
                    HttpResponse<byte[]> ir = Stats.HTTP.send(img, HttpResponse.BodyHandlers.ofByteArray());
                    // A failed image is skipped like a rejected one below.
                    if (ir.statusCode() != 200) continue;
                    byte[] png = ir.body();
                    // Skip images larger than 64x64.
                    try (class_1011 check = class_1011.method_49277(png)) {
                        if (check.method_4307() > 64 || check.method_4323() > 64) continue;
                    }
                    Files.write(image(p.id), png);
                    changed = true;
                }
                // Presets no longer listed are deleted locally too.
                try (Stream<Path> files = Files.list(dir())) {
                    // Any PNG whose numeric name is not among this response's ids is removed,
                    // including images left by earlier downloads.
                    for (Path f : files.toList()) {
                        String n = f.getFileName().toString();
                        if (n.endsWith(".png")
                                && !keep.contains(Integer.parseInt(n.substring(0, n.length() - 4)))) {
                            Files.delete(f);
                            changed = true;
                        }
                    }
                }
                // Written after every successful fetch, so index.json mirrors the server list even
                // for entries whose image was skipped; list() filters those out by the missing
                // file.
                Files.writeString(dir().resolve("index.json"), arr.toString(), StandardCharsets.UTF_8);

                if (changed) {
                    // Takes the same lock as list() so a reader never sees the cache half-reset.
                    synchronized (CrosshairPresets.class) { cached = null; }
                    VariantRegistry.invalidate();
                    PackEditorClient.LOGGER.info("Crosshair presets updated ({})", arr.size());
                }
            } catch (Exception e) {
                PackEditorClient.LOGGER.debug("Crosshair presets: {}", e.toString());
            } finally {
                refreshing = false;
            }
        }, "APE crosshair presets");
        // Daemon, so a slow request never keeps the game process alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** One fetched preset, offered as a variant. */
    public static final class PresetVariant extends Variant {
        private final int presetId;
        public PresetVariant(Preset p) {
            // The variant id is "preset:" plus the numeric id, e.g. "preset:7".
            super("preset:" + p.id(), p.name(), "Velmont's preset");
            this.presetId = p.id();
        }
        @Override public class_1011 loadImage(Category.Target target) throws IOException {
            Path f = image(presetId);
            // Returns null if the file was deleted by a refresh after this variant was built.
            return Files.isRegularFile(f)
                    ? class_1011.method_49277(Files.readAllBytes(f)) : null;
        }
        @Override public byte[] loadMeta(Category.Target target) { return null; }
    }
}
