/*
 * Builds a share upload from the current picks and rebuilds a look from a downloaded one. upload
 * groups file-backed picks by source, loads each variant's textures, mcmeta and models as base64
 * under asset paths, and adds one extra group for drawings, item textures, block drawings and
 * animations. It then posts the JSON body and caches the returned id against the body's hash.
 * download checks the id, writes each non-extras group as a folder under UserPacks.dir() with a
 * pack.mcmeta, and passes the extras group to importExtras, which copies files into local folders
 * and restores frame times and animations. Both run asynchronously and report failures as a
 * CompletionException wrapping an IOException with a readable message.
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
import java.util.Base64;

/**
 * The website half of sharing: a look is uploaded and gets back a short id,
 * so "share" can hand out a code and "import" can fetch by one you've been sent.
 *
 * <p>The upload carries the actual textures rather than picks by name — a look
 * travels intact, so it looks the same on a friend's client. Categories picked
 * from the same pack are grouped into one file set.
 */
public final class SharedLooks {
    private SharedLooks() {}

    public static final char SEPARATOR = '~';
    /**
     * Limit on the size counted by upload; upload throws as soon as its running total passes it.
     */
    private static final long MAX_BYTES = 8_000_000;

    // upload body hash -> website id, for the session's re-shares.
    private static final java.util.Map<Integer, String> UPLOADED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Share codes can't help with sources living on someone else's disk. */
    public static boolean needsFiles(String variantId) {
        // Only ids with a pack: or drawn: prefix count; null and any other id give false.
        return variantId != null && (variantId.startsWith("pack:") || variantId.startsWith("drawn:"));
    }

    /**
     * Also true when any animation, drawn item texture or picked block drawing exists, even if no
     * pick needs files.
     */
    public static boolean anyNeedFiles(java.util.Map<Category, String> selections) {
        return selections.values().stream().anyMatch(SharedLooks::needsFiles)
                || !Animations.all().isEmpty() || !ItemTextures.drawn().isEmpty()
                || !BlockDrawings.allPicked().isEmpty();
    }

    /** The category id of the group carrying drawings and animations, which
     * is not a pack of its own. */
    private static final String EXTRAS = "ape_extras";
    /**
     * Every extras file path is built under this prefix, and importExtras accepts only keys that
     * start with it.
     */
    private static final String EXTRAS_PREFIX = "assets/minecraft/textures/ape/";
    /**
     * Lies outside EXTRAS_PREFIX, so the import loop over files skips it. It is read by key instead.
     */
    private static final String META = "assets/minecraft/models/ape/meta.json";

    /** The drawn textures, frame times and animations that travel with a look.
     * Null when there is nothing to ship. */
    private static JsonObject extras(java.util.Map<Category, String> selections) throws IOException {
        // files maps an asset path to base64 contents; meta collects animations, frame times
        // (frames) and the sender's drawing name per category (names), and is itself shipped
        // base64-encoded under META.
        JsonObject files = new JsonObject();
        JsonObject meta = new JsonObject();
        JsonObject frames = new JsonObject();
        JsonObject names = new JsonObject();
        for (java.util.Map.Entry<Category, String> e : selections.entrySet()) {
            // Only drawn: picks carry drawing files here; pack picks are handled by the pack
            // groups in upload.
            if (e.getValue() == null || !e.getValue().startsWith("drawn:")) continue;
            Category c = e.getKey();
            String name = e.getValue().substring("drawn:".length());
            // A drawing whose main PNG is missing is skipped entirely, so neither its files nor
            // its name are shipped.
            if (!Files.isRegularFile(Drawings.dir(c).resolve(name + ".png"))) continue;
            for (Path f : drawingFiles(Drawings.dir(c), name)) {
                // The drawing name is replaced by a plain d on the wire, keeping only the suffix:
                // for drawing Fox, Fox.png.mcmeta is shipped as drawings/{cat}/d.png.mcmeta, and
                // importExtras puts a local name back in front.
                String rest = f.getFileName().toString().substring(name.length());
                files.addProperty("assets/minecraft/textures/ape/drawings/" + c.id + "/d" + rest, b64(f));
            }
            names.addProperty(c.id, name);
            int t = Drawings.frameTime(c, name);
            // Only positive frame times are stored; the receiver reads a missing entry as 0.
            if (t > 0) frames.addProperty("drawings/" + c.id, t);
        }
        for (String id : ItemTextures.drawn()) {
            // Item files keep their own file names, which already contain the id, and are read
            // from the folder holding ItemTextures.file(id).
            for (Path f : drawingFiles(ItemTextures.file(id).getParent(), id)) {
                files.addProperty("assets/minecraft/textures/ape/items/" + f.getFileName().toString(), b64(f));
            }
            int t = ItemTextures.frameTime(id);
            if (t > 0) frames.addProperty("items/" + id, t);
        }
        for (java.util.Map.Entry<String, String> b : BlockDrawings.allPicked().entrySet()) {
            for (Path f : drawingFiles(BlockDrawings.dir(b.getKey()), b.getValue())) {
                String rest = f.getFileName().toString().substring(b.getValue().length());
                files.addProperty("assets/minecraft/textures/ape/blocks/" + b.getKey() + "/d" + rest, b64(f));
            }
            int t = BlockDrawings.frameTime(b.getKey(), b.getValue());
            if (t > 0) frames.addProperty("blocks/" + b.getKey(), t);
        }
        // meta is filled before the emptiness check, but frame times alone never make a group: it
        // ships only when there are files or animations.
        if (!Animations.all().isEmpty()) meta.add("animations", Animations.toJson());
        meta.add("frames", frames);
        meta.add("names", names);
        if (files.isEmpty() && Animations.all().isEmpty()) return null;
        // META is encoded like the other entries, so every value in files is a base64 string,
        // which upload's size estimate relies on.
        files.addProperty(META, java.util.Base64.getEncoder().encodeToString(
                meta.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return files;
    }

    /**
     * Lists the PNG and .png.mcmeta files in dir that belong to name: the exact name.png plus
     * anything starting with the name and a dot. For Fox that is Fox.png, Fox.png.mcmeta and, for
     * example, Fox.slot.png, but not Foxy.png. A missing directory gives an empty list.
     */
    private static java.util.List<Path> drawingFiles(Path dir, String name) throws IOException {
        java.util.List<Path> out = new java.util.ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        // try-with-resources closes the directory stream that Files.list opens.
        try (java.util.stream.Stream<Path> s = Files.list(dir)) {
            for (Path f : s.toList()) {
                String n = f.getFileName().toString();
                if ((n.endsWith(".png") || n.endsWith(".png.mcmeta"))
                        && (n.equals(name + ".png") || n.startsWith(name + ".")))
                    out.add(f);
            }
        }
        return out;
    }

    private static String b64(Path f) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(f));
    }

    /** Copy a received look's extras into the local folders, drawings under a
     * name that doesn't clash, and return the picks that select them. */
    private static java.util.Map<Category, String> importExtras(JsonObject files) throws IOException {
        // picks receives drawn: entries for restored category drawings only; block drawings are
        // picked directly through BlockDrawings.pick and are not returned.
        java.util.Map<Category, String> picks = new java.util.EnumMap<>(Category.class);
        // Without META, meta is empty, so names fall back to Shared, frame times to 0 and no
        // animations are parsed.
        JsonObject meta = files.has(META)
                ? JsonParser.parseString(new String(java.util.Base64.getDecoder()
                        .decode(files.get(META).getAsString()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject frames = meta.has("frames") ? meta.getAsJsonObject("frames") : new JsonObject();
        JsonObject names = meta.has("names") ? meta.getAsJsonObject("names") : new JsonObject();
        // One free local name per category, chosen when its first file arrives, so a drawing's PNG
        // and mcmeta land under the same name.
        java.util.Map<Category, String> savedAs = new java.util.EnumMap<>(Category.class);
        // Block ids that received a file, each once and in arrival order.
        java.util.Set<String> blocks = new java.util.LinkedHashSet<>();
        for (java.util.Map.Entry<String, JsonElement> f : files.entrySet()) {
            String p = f.getKey();
            // Also drops META, which lies outside EXTRAS_PREFIX.
            if (!p.startsWith(EXTRAS_PREFIX) || p.contains("..")) continue;
            if (!(p.endsWith(".png") || p.endsWith(".png.mcmeta"))) continue;
            // Malformed base64 throws here and leaves importExtras; download's generic catch
            // reports it by exception type.
            byte[] data = java.util.Base64.getDecoder().decode(f.getValue().getAsString());
            // The part after the prefix is split on slashes; for example items/apple.png gives
            // items and apple.png.
            String[] part = p.substring(EXTRAS_PREFIX.length()).split("/");
            // drawings/{cat}/d.png[.mcmeta] — one file into the right folder.
            if (part.length == 3 && part[0].equals("drawings") && part[2].startsWith("d.")) {
                Category c = Category.byId(part[1]);
                // Unknown category ids are skipped.
                if (c == null) continue;
                // The sender's name from meta is preferred, otherwise Shared; freeName then avoids
                // clashing with local drawings.
                String name = savedAs.computeIfAbsent(c, k -> freeName(k,
                        names.has(k.id) ? names.get(k.id).getAsString() : "Shared"));
                // Dropping the leading d keeps the suffix, so d.png.mcmeta saved under the name
                // Fox 2 becomes Fox 2.png.mcmeta.
                Path dest = Drawings.dir(c).resolve(name + part[2].substring(1));
                Files.createDirectories(dest.getParent());
                Files.write(dest, data);
            // items/name[.slot].png[.mcmeta] — next to the item textures.
            } else if (part.length == 2 && part[0].equals("items")
                    && part[1].matches("[a-z0-9_]+(\\.[a-z_]+)?\\.png(\\.mcmeta)?")) {
                // ItemTextures.file("x") is used only for its folder; the file keeps its shipped
                // name, so Files.write overwrites a same-named local file.
                Path dest = ItemTextures.file("x").resolveSibling(part[1]);
                Files.createDirectories(dest.getParent());
                Files.write(dest, data);
            // blocks/{id}/d.png[.mcmeta] — saved as the block's "Shared" drawing.
            } else if (part.length == 3 && part[0].equals("blocks")
                    && part[1].matches("[a-z0-9_]+") && part[2].startsWith("d.")) {
                // Every received block drawing is saved under the name Shared in that block's
                // folder, overwriting any earlier Shared files.
                Path dest = BlockDrawings.dir(part[1]).resolve("Shared" + part[2].substring(1));
                Files.createDirectories(dest.getParent());
                Files.write(dest, data);
                blocks.add(part[1]);
            }
        }
        // Frame times are saved after all files are written, one per restored category, with 0
        // when the sender stored none.
        for (java.util.Map.Entry<Category, String> e : savedAs.entrySet()) {
            JsonElement t = frames.get("drawings/" + e.getKey().id);
            Drawings.saveFrameTime(e.getKey(), e.getValue(), t == null ? 0 : t.getAsInt());
            picks.put(e.getKey(), "drawn:" + e.getValue());
        }
        for (String b : blocks) {
            JsonElement t = frames.get("blocks/" + b);
            // Writes Shared.anim beside the block's Shared drawing and then picks it.
            Drawings.writeFrameTime(BlockDrawings.dir(b).resolve("Shared.anim"), t == null ? 0 : t.getAsInt());
            BlockDrawings.pick(b, "Shared");
        }
        // Item frame times are restored for every items/ key in meta, whether or not a file for
        // that item arrived.
        for (java.util.Map.Entry<String, JsonElement> t : frames.entrySet()) {
            if (t.getKey().startsWith("items/"))
                ItemTextures.saveFrameTime(t.getKey().substring("items/".length()), t.getValue().getAsInt());
        }
        java.util.Map<String, Animations.Anim> anims = new java.util.LinkedHashMap<>();
        if (meta.has("animations")) {
            for (java.util.Map.Entry<String, JsonElement> a : meta.getAsJsonObject("animations").entrySet()) {
                // Each animation is parsed on its own: an unknown effect name, a missing color or
                // a wrong type skips only that one. A missing speed gives 1 and a missing recolour
                // gives false.
                try {
                    JsonObject o = a.getValue().getAsJsonObject();
                    anims.put(a.getKey(), new Animations.Anim(Animations.Effect.valueOf(o.get("effect").getAsString()),
                            o.get("color").getAsInt(),
                            o.has("recolour") && o.get("recolour").getAsBoolean(),
                            o.has("speed") ? o.get("speed").getAsInt() : 1));
                } catch (Exception ignored) {}
            }
        }
        Animations.replaceAll(anims);
        ItemTextures.invalidate();
        return picks;
    }

    /**
     * Cleans the wanted name and uses Shared if cleaning leaves it empty. If the name is taken, it
     * appends the first free counter from 2 to the base cut to 20 characters; for example, Fox
     * with Fox and Fox 2 taken returns Fox 3.
     */
    private static String freeName(Category c, String wanted) {
        String base = Drawings.cleanName(wanted);
        if (base.isEmpty()) base = "Shared";
        java.util.List<String> taken = Drawings.list(c);
        if (!taken.contains(base)) return base;
        int i = 2;
        while (true) {
            String n = Drawings.cleanName(base.length() > 20 ? base.substring(0, 20) : base) + " " + i;
            if (!taken.contains(n)) return n;
            i++;
        }
    }

    /**
     * Share a look. Variant fetches are blocking (pack reads, PNG loads) so
     * this runs off the render thread.
     */
    public static java.util.concurrent.CompletableFuture<String> upload(java.util.Map<Category, String> selections,
                                                                        java.util.Map<Category, java.util.List<Variant>> variants) {
        // supplyAsync without an executor runs this on the common fork-join pool.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                // Categories picking the same pack share one file set; any
                // other source keeps one set per category.
                java.util.Map<String, java.util.List<Category>> bySource = new java.util.LinkedHashMap<>();
                for (java.util.Map.Entry<Category, String> e : selections.entrySet()) {
                    if (!needsFiles(e.getValue())) continue;
                    // Picks whose variant is not in the supplied list are skipped.
                    if (VariantRegistry.find(variants.get(e.getKey()), e.getValue()) == null) continue;
                    // The key is the category, a bar, then the variant id; since a map holds each
                    // category once, each list here has a single category.
                    bySource.computeIfAbsent(e.getKey() + "|" + e.getValue(),
                            k -> new java.util.ArrayList<>()).add(e.getKey());
                }
                java.util.Map<String, java.util.List<Category>> groups = new java.util.LinkedHashMap<>();
                for (java.util.Map.Entry<String, java.util.List<Category>> e : bySource.entrySet()) {
                    // Strips the category part. pack: ids are grouped by the id alone, so two
                    // categories picking the same pack share a group, while drawn: picks keep the
                    // full key and stay one group per category.
                    String id = e.getKey().substring(e.getKey().indexOf('|') + 1);
                    groups.computeIfAbsent(id.startsWith("pack:") ? id : e.getKey(),
                            k -> new java.util.ArrayList<>()).addAll(e.getValue());
                }
                JsonObject extras = extras(selections);
                // A null result means there is nothing to share; no request is made.
                if (groups.isEmpty() && extras == null) return null;

                JsonArray out = new JsonArray();
                long total = 0;
                if (extras != null) {
                    JsonObject g = new JsonObject();
                    JsonArray cats = new JsonArray();
                    cats.add(EXTRAS);
                    g.add("categories", cats);
                    g.add("files", extras);
                    for (java.util.Map.Entry<String, JsonElement> f : extras.entrySet())
                        total += f.getValue().getAsString().length() * 3L / 4;
                    if (total > MAX_BYTES) throw new IOException(
                            "that look is too big to share (over 8 MB of textures)");
                    out.add(g);
                }
                // total carries on from the extras, so the limit covers the whole body.
                for (java.util.List<Category> cats : groups.values()) {
                    JsonObject group = new JsonObject();
                    JsonArray catIds = new JsonArray();
                    JsonObject files = new JsonObject();
                    for (Category c : cats) {
                        catIds.add(c.id);
                        Variant v = VariantRegistry.find(variants.get(c), selections.get(c));
                        for (Category.Target t : c.targets) {
                            // Each loaded image is closed after encoding. A null image skips the
                            // texture, and through continue also skips its mcmeta.
                            try (net.minecraft.class_1011 img = v.loadImage(t)) {
                                if (img == null) continue;
                                // Only PNG bytes add to total here; mcmeta and model files are not
                                // counted.
                                byte[] png = png(img);
                                total += png.length;
                                files.addProperty("assets/minecraft/textures/" + t.path(),
                                        Base64.getEncoder().encodeToString(png));
                            }
                            byte[] meta = v.loadMeta(t);
                            if (meta != null) files.addProperty(
                                    "assets/minecraft/textures/" + t.path() + ".mcmeta",
                                    Base64.getEncoder().encodeToString(meta));
                        }
                        for (String m : c.models) {
                            // Model bytes pass through PackBuilder.withParticle, and a null result
                            // is left out.
                            byte[] model = PackBuilder.withParticle(v.loadModel(m));
                            if (model != null) files.addProperty(
                                    "assets/minecraft/" + m, Base64.getEncoder().encodeToString(model));
                        }
                    }
                    // Checked once per group, after all of its files are added.
                    if (total > MAX_BYTES) throw new IOException(
                            "that look is too big to share (over 8 MB of textures)");
                    group.add("categories", catIds);
                    group.add("files", files);
                    out.add(group);
                }
                JsonObject body = new JsonObject();
                body.add("groups", out);
                // The same string is both the request body and the cache key.
                String json = body.toString();

                // A look shipped unchanged this session reuses its id instead
                // of being uploaded again.
                String known = UPLOADED.get(json.hashCode());
                // The key is the body's hash, so any change to textures or picks leads to a fresh
                // upload.
                if (known != null) return known;

                HttpRequest req = HttpRequest.newBuilder(URI.create("https://share.example/api/looks"))
                        .timeout(java.time.Duration.ofSeconds(60))
                        .header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json)).build();
                // Blocks this pool thread until a reply arrives or the 60-second timeout passes.
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // The body is parsed before the status check, so a reply that is not JSON ends in
                // the generic catch, which names the exception type.
                JsonObject res = JsonParser.parseString(r.body()).getAsJsonObject();
                if (r.statusCode() != 200 || !res.has("id"))
                    throw new IOException(res.has("error") ? res.get("error").getAsString()
                            : "the website said " + r.statusCode());
                String id = res.get("id").getAsString();
                // Cached only after a successful reply.
                UPLOADED.put(json.hashCode(), id);
                return id;
            } catch (IOException e) {
                // IOExceptions keep their own message for the caller.
                throw new java.util.concurrent.CompletionException(e);
            } catch (Exception e) {
                // Anything else (bad PNGs, unexpected JSON) is reported by
                // its exception type.
                throw new java.util.concurrent.CompletionException(
                        new IOException("couldn't reach the website ("
                                + e.getClass().getSimpleName() + ")"));
            }
        });
    }

    /**
     * The image is given a temporary path, the bytes written there are read back, and the file is
     * deleted even if reading fails.
     */
    private static byte[] png(net.minecraft.class_1011 img) throws IOException {
        Path tmp = Files.createTempFile("ape-look", ".png");
        try {
            img.method_4314(tmp);
            return Files.readAllBytes(tmp);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /**
     * Fetch a shared look and extract it as the user's own packs, returning
     * the picks that select it.
     */
    public static java.util.concurrent.CompletableFuture<java.util.Map<Category, String>> download(String id) {
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                // Only 6 to 16 lowercase letters or digits are accepted, checked before any
                // request.
                if (!id.matches("[a-z0-9]{6,16}")) throw new IOException("that code's look id is broken");
                HttpRequest req = HttpRequest.newBuilder(URI.create("https://share.example/api/looks/" + id))
                        .timeout(java.time.Duration.ofSeconds(60)).build();
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                if (r.statusCode() == 404) throw new IOException("that shared look isn't on the website any more");
                if (r.statusCode() != 200) throw new IOException("the website said " + r.statusCode());
                // The parsed groups array drives the loop below; each entry is either the extras
                // group or a pack to write.
                JsonArray groups = JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonArray("groups");

                java.util.Map<Category, String> picks = new java.util.EnumMap<>(Category.class);
                JsonObject extras = null;
                for (int i = 0; i < groups.size(); i++) {
                    JsonObject g = groups.get(i).getAsJsonObject();
                    // The extras group isn't a pack; it is imported separately below.
                    JsonArray gc;
                    if ((gc = g.getAsJsonArray("categories")) != null && gc.size() == 1
                            && EXTRAS.equals(gc.get(0).getAsString())) {
                        extras = g.getAsJsonObject("files");
                        continue;
                    }

                    // The group number is 1-based and added only when there are several groups,
                    // and it counts the extras group too. For id abc123 with three groups, the
                    // second becomes Shared look abc123 2.
                    String name = "Shared look " + id + (groups.size() > 1 ? " " + (i + 1) : "");
                    Path root = UserPacks.dir().resolve(name);
                    // An existing folder of that name is reused, and its files are overwritten.
                    Files.createDirectories(root);
                    Files.writeString(root.resolve("pack.mcmeta"),
                            "{\"pack\":{\"pack_format\":75,\"description\":\"A look shared with a Sample Pack Editor code\"}}",
                            StandardCharsets.UTF_8);
                    for (java.util.Map.Entry<String, JsonElement> f : g.getAsJsonObject("files").entrySet()) {
                        String path = f.getKey();
                        // Only lowercase texture or model paths in the minecraft namespace, ending
                        // in png, json or mcmeta and without .., are written.
                        if (!path.matches("assets/minecraft/(textures|models)/[a-z0-9_./-]+\\.(png|json|mcmeta)")
                                || path.contains("..")) continue;
                        Path dest = root.resolve(path);
                        Files.createDirectories(dest.getParent());
                        Files.write(dest, Base64.getDecoder().decode(f.getValue().getAsString()));
                    }
                    // Every known category in the group picks this pack, and unknown ids are
                    // ignored.
                    for (JsonElement c : g.getAsJsonArray("categories")) {
                        Category cat = Category.byId(c.getAsString());
                        if (cat != null) picks.put(cat, "pack:" + name);
                    }
                }
                // Extras picks are applied last, so a drawn: pick replaces a pack: pick for the
                // same category.
                if (extras != null) picks.putAll(importExtras(extras));
                // Called after all pack folders are written.
                VariantRegistry.invalidate();
                return picks;
            } catch (IOException e) {
                throw new java.util.concurrent.CompletionException(e);
            } catch (Exception e) {
                // Malformed responses are reported by their exception type.
                throw new java.util.concurrent.CompletionException(
                        new IOException("couldn't download the look ("
                                + e.getClass().getSimpleName() + ")"));
            }
        });
    }
}
