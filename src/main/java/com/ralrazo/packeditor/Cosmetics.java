package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Game;
import com.ralrazo.packeditor.compat.Gui;
import com.ralrazo.packeditor.compat.HatModels;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1799;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_7923;

/**
 * Cosmetics fetched from the website: capes, hats, auras and trails.
 * The client never hardcodes one of these — everything comes from the website.
 * Your own picks are per category (one cape, one hat, ...).
 */
public final class Cosmetics {

    /**
     * The only kinds kept anywhere: parse drops other kinds, and load and setOthers read only
     * these keys from a picks object.
     */
    public static final List<String> KINDS = List.of("cape", "hat", "aura", "trail");

    /** data for a hat names a block model or a plain item id;
     *  an aura/trail has a particle and a colour. */
    public record Cosmetic(int id, String kind, String name, JsonObject data, long updated) {}

    /**
     * Replaced as a whole by the refresh thread, so a reader sees either the old list or the new
     * one, never a half-built one.
     */
    private static volatile List<Cosmetic> all = List.of();
    /**
     * Your own picks as kind -> cosmetic id. A kind with no entry means nothing is worn there.
     */
    private static final Map<String, Integer> MINE = new HashMap<>();
    /**
     * Other players' picks, replaced per player as a whole by setOthers.
     */
    private static final Map<UUID, Map<String, Integer>> OTHERS = new ConcurrentHashMap<>();
    private static boolean loaded;

    private Cosmetics() {}

    private static java.nio.file.Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("presets").resolve("cosmetics");
    }

    private static java.nio.file.Path picksFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor")
                .resolve("cosmetics.json");
    }

    /** Everything the site serves, as last cached — the list the Cosmetics screen shows. */
    public static List<Cosmetic> all() { load(); return all; }

    public static List<Cosmetic> ofKind(String kind) {
        return all().stream().filter(c -> c.kind.equals(kind)).toList();
    }

    public static Cosmetic byId(int id) {
        for (Cosmetic c : all()) if (c.id == id) return c;
        return null;
    }

    // ---- remembered state ----------------------------------------------------------------

    private static synchronized void load() {
        if (loaded) return;
        // Set before reading, so a missing or broken file is not retried: the cache just stays
        // empty until a refresh fills it.
        loaded = true;
        try {
            java.nio.file.Path index = dir().resolve("index.json");
            if (Files.isRegularFile(index))
                all = parse(JsonParser.parseString(Files.readString(index, StandardCharsets.UTF_8)).getAsJsonArray());
            if (Files.isRegularFile(picksFile())) {
                JsonObject o = JsonParser.parseString(Files.readString(picksFile(), StandardCharsets.UTF_8)).getAsJsonObject();
                // A non-numeric pick throws and stops the load, but a catalogue already parsed
                // above is kept.
                for (String k : KINDS) if (o.has(k)) MINE.put(k, o.get(k).getAsInt());
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't read cosmetics: {}", e.toString());
        }
    }

    private static List<Cosmetic> parse(JsonArray arr) {
        List<Cosmetic> out = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            String kind = o.get("kind").getAsString();
            if (!KINDS.contains(kind)) continue; // an unknown kind is skipped
            // A missing id, name or updated throws and drops the whole catalogue. A missing data
            // becomes an empty object, so later data.has checks need no null test.
            out.add(new Cosmetic(o.get("id").getAsInt(), kind, o.get("name").getAsString(),
                    o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject(),
                    o.get("updated").getAsLong()));
        }
        return List.copyOf(out);
    }

    /** Fetch the catalogue and the cape and hat artwork in the background. Failure keeps the cache. */
    public static void refresh() {
        var base = "https://cosmetics.example";
        if (base.isEmpty()) return;
        load();
        Thread t = new Thread(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(base + "/api/cosmetics"))
                        .timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // Any status other than 200 keeps both the cached list and index.json.
                if (r.statusCode() != 200) return;
                JsonArray arr = JsonParser.parseString(r.body()).getAsJsonArray();
                List<Cosmetic> fresh = parse(arr);
                java.nio.file.Files.createDirectories(dir());
                for (Cosmetic c : fresh) {
                    // Only capes and model hats need an image; other kinds need no download.
                    if (!c.kind.equals("cape") && !isModelHat(c)) continue;
                    java.nio.file.Path png = c.kind.equals("cape") ? capeFile(c) : hatTexture(c);
                    // Image files are named by id and updated, so a changed cosmetic gets a new
                    // file. One already on disk is never fetched again.
                    if (Files.isRegularFile(png)) continue;
                    HttpRequest ir = HttpRequest.newBuilder(URI.create(base + "/api/cosmetics/img/" + c.id))
                            .timeout(Duration.ofSeconds(20)).build();
                    HttpResponse<byte[]> img = Stats.HTTP.send(ir, HttpResponse.BodyHandlers.ofByteArray());
                    // A failed image is skipped. Its file stays absent, so the next refresh tries
                    // it again.
                    if (img.statusCode() == 200) Files.write(png, img.body());
                }
                // The raw array is written, unknown kinds included. parse filters them again on
                // the next load. This only runs after the image loop, so an exception there leaves
                // the old index and list in place.
                java.nio.file.Files.writeString(dir().resolve("index.json"), arr.toString(), StandardCharsets.UTF_8);
                all = fresh;
                // A hat model appeared, vanished or changed: the pack needs its bundled JSON and
                // textures rebuilt to match. The set of model hats IS the key.
                String built = Files.isRegularFile(builtFile())
                        ? Files.readString(builtFile()) : "";
                // Only a flag here: tick starts the rebuild itself.
                if (!hatsKey().equals(built)) rebuildWanted = true;
            } catch (Exception e) {
                PackEditorClient.LOGGER.info("Couldn't get the cosmetics from the website: {}", e.toString());
            }
        }, "APE cosmetics");
        // A daemon thread, so an unfinished fetch doesn't keep the process alive at exit.
        t.setDaemon(true);
        t.start();
    }

    private static java.nio.file.Path capeFile(Cosmetic c) {
        // For example, id 7 with updated 42 gives cape_7_42.png.
        return dir().resolve("cape_" + c.id + "_" + c.updated + ".png");
    }

    // ---- what I wear ---------------------------------------------------------------------

    /** My pick for this category (0 = none). */
    public static int mine(String kind) { load(); return MINE.getOrDefault(kind, 0); }

    /** Put on / take off, save the picks and register them again soon. */
    public static synchronized void pick(String kind, int id) {
        load();
        // Any id of 0 or below takes the pick off, matching the 0 that mine returns for none.
        if (id <= 0) MINE.remove(kind); else MINE.put(kind, id);
        try {
            java.nio.file.Files.createDirectories(picksFile().getParent());
            java.nio.file.Files.writeString(picksFile(), mineJson().toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't save cosmetics: {}", e.toString());
        }
        // Registration is requested even if saving the file failed.
        Badges.registerSoon();
    }

    public static JsonObject mineJson() {
        load();
        JsonObject o = new JsonObject();
        MINE.forEach(o::addProperty);
        return o;
    }

    /** Feed someone's wearing. null/empty clears it. */
    static void setOthers(UUID player, JsonObject picks) {
        if (picks == null || picks.isEmpty()) {
            OTHERS.remove(player);
            return;
        }
        Map<String, Integer> m = new HashMap<>();
        // Only known kinds are kept. A non-numeric value throws out of this method and leaves the
        // previous entry for the player.
        for (String k : KINDS) if (picks.has(k)) m.put(k, picks.get(k).getAsInt());
        OTHERS.put(player, m);
    }

    /** What this player is wearing in a category, if we know it. */
    public static Cosmetic worn(UUID player, String kind) {
        if (player == null) return null;
        UUID me = class_310.method_1551().method_1548().method_44717();
        // Your own UUID reads your saved picks. Anyone else not yet fed through setOthers gives
        // null.
        Integer id = player.equals(me) ? Integer.valueOf(mine(kind)) : OTHERS.getOrDefault(player, Map.of()).get(kind);
        if (id == null || id <= 0) return null;
        Cosmetic c = byId(id);
        // Guards against a pick whose id has left the catalogue or now belongs to another kind.
        return (c == null || !c.kind.equals(kind)) ? null : c;
    }

    // ---- capes: a static texture on the standard cape layout ------------------------------

    /** Keyed by id and updated, like the cape's file, so a changed cape is loaded anew. */
    private static final Map<String, class_2960> CAPES = new HashMap<>();
    /**
     * Keys are held weakly, so an entry goes away once nothing else refers to its key.
     */
    public static final Map<Object, Float> HAT_SCALE = new WeakHashMap<>();
    private static volatile boolean rebuildWanted;

    /** The uploaded image baked to a dynamic texture, or null while it isn't usable yet. */
    public static class_2960 capeTexture(Cosmetic c) {
        String key = c.id + "_" + c.updated;
        class_2960 have = CAPES.get(key);
        if (have != null) return have;
        // A key mapped to null marks a file that failed before. While method_18854 is false
        // nothing is loaded, and a later call tries again.
        if (CAPES.containsKey(key) || !class_310.method_1551().method_18854()) return null;
        java.nio.file.Path png = capeFile(c);
        if (!Files.isRegularFile(png)) return null;
        try {
            class_1011 img = class_1011.method_49277(Files.readAllBytes(png));
            // The texture id mirrors the file name.
            class_2960 id = class_2960.method_60655("awerialspackeditor", "cosmetics/cape_" + c.id + "_" + c.updated);
            class_310.method_1551().method_1531()
                    .method_4616(id, Gui.dynamicTexture("cape " + c.name, img));
            CAPES.put(key, id);
            return id;
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't load the cape {}: {}", c.name, e.toString());
            CAPES.put(key, null); // don't retry a broken file: re-reading it every frame would
            return null;           // swamp the log and pin the client on I/O for nothing
        }
    }

    /** The cape's front panel (10x16 at the image's scale), sampled: {width, height, pixels...}. */
    public static int[] capeFront(Cosmetic c) {
        java.nio.file.Path png = capeFile(c);
        if (!Files.isRegularFile(png)) return null;
        try (class_1011 img = class_1011.method_49277(Files.readAllBytes(png))) {
            // For example, a 128-wide image gives k = 2, and anything under 128 gives 1.
            int k = Math.max(1, img.method_4307() / 64); // the cape layout is 64 pixels wide at 1x
            // High-resolution capes are sampled at half their resolution.
            int step = Math.max(1, k / 2);
            // A 1024-wide cape gives k = 16 and step = 8, so 20x32 samples. A 64-wide one gives
            // 10x16 at step 1.
            int w = 10 * k / step, h = 16 * k / step;
            int[] out = new int[2 + w * h];
            out[0] = w;
            out[1] = h;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    out[2 + y * w + x] = Gui.px(img, k + x * step, k + y * step);
            return out;
        } catch (Exception e) {
            // An unreadable file is reported like a missing one.
            return null;
        }
    }

    // ---- hats ------------------------------------------------------------------------------

    /** Model hats are a texture on a block model built into the pack; other hats are just a
     *  vanilla item id. */
    public static boolean isModelHat(Cosmetic c) { return c.kind.equals("hat") && c.data.has("model"); }

    /** The hat image, saved next to the cape art whenever the catalogue is fetched. */
    private static java.nio.file.Path hatTexture(Cosmetic c) {
        return dir().resolve("hat_" + c.id + "_" + c.updated + ".png");
    }

    private static java.nio.file.Path builtFile() { return dir().resolve("hats_built.txt"); }

    /** Which hats the pack was built with, as id_version pairs — rebuild when this changes. */
    private static String hatsKey() {
        // Changing this prefix makes every stored key differ, so each client rebuilds once. Only
        // hats whose image is on disk count, so a late download changes the key.
        StringBuilder sb = new StringBuilder("v2;");
        for (Cosmetic c : all())
            if (isModelHat(c) && Files.isRegularFile(hatTexture(c)))
                sb.append(c.id).append('_').append(c.updated).append(';');
        return sb.toString();
    }

    /** Weave the downloaded hat images into the pack's block models. Returns how many hats
     *  made it in. Skips ones without an image yet — they're picked up by the next build. */
    static int writeHats(java.nio.file.Path packRoot) {
        List<HatModels.Hat> hats = new ArrayList<>();
        for (Cosmetic c : all())
            if (isModelHat(c) && Files.isRegularFile(hatTexture(c)))
                hats.add(new HatModels.Hat(c.id, c.data.get("model").getAsString(), hatTexture(c)));
        try {
            int n = HatModels.write(packRoot.resolve("assets"), hats);
            java.nio.file.Files.createDirectories(dir());
            // The key is stored only after HatModels.write succeeds. If writing throws, the old
            // key stays and the next refresh asks for a rebuild again.
            java.nio.file.Files.writeString(builtFile(), hatsKey());
            return n;
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't add the hats to the pack: {}", e.toString());
            return 0;
        }
    }

    /** Give a model without a gui transform a display.gui derived from its bounds: turned,
     *  centred and scaled to fit. Models with their own gui transform are untouched. */
    public static void addGuiDisplay(JsonObject model) {
        JsonObject display = model.has("display") && model.get("display").isJsonObject()
                ? model.getAsJsonObject("display") : new JsonObject();
        if (display.has("gui")) return;
        // With no elements, lo stays above hi, size is negative and is floored to 1, giving s = 1
        // and a translation of 8 on each axis.
        float[] lo = {99, 99, 99}, hi = {-99, -99, -99};
        for (JsonElement e : model.getAsJsonArray("elements")) {
            JsonObject o = e.getAsJsonObject();
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], o.getAsJsonArray("from").get(i).getAsFloat());
                hi[i] = Math.max(hi[i], o.getAsJsonArray("to").get(i).getAsFloat());
            }
        }
        float size = Math.max(hi[0] - lo[0], Math.max(hi[1] - lo[1], hi[2] - lo[2]));
        // A 16-unit model gives 0.75. A 6-unit one would give 2, capped to 1. An 80-unit one would
        // give 0.15, raised to 0.2.
        float s = Math.max(0.2f, Math.min(1.0f, 12.0f / Math.max(1.0f, size))); // shrink a big model to about 12 units
        JsonObject gui = new JsonObject();
        JsonArray rot = new JsonArray(), tr = new JsonArray(), sc = new JsonArray();
        rot.add(25);
        rot.add(-35);
        rot.add(0);
        for (int i = 0; i < 3; i++) {
            // Moves the box's middle onto the block centre at 8. For example, from 0 to 4 with s =
            // 1 gives 6.
            tr.add(-((lo[i] + hi[i]) / 2 - 8) * s);
            sc.add(s);
        }
        gui.add("rotation", rot);
        gui.add("translation", tr);
        gui.add("scale", sc);
        display.add("gui", gui);
        // Added again so that a display object created above gets attached to the model.
        model.add("display", display);
    }

    /** The stack shown for a hat: a model hat's own stack, or the vanilla item a plain hat
     *  names. */
    public static class_1799 hatStack(Cosmetic c) {
        if (isModelHat(c)) return HatModels.stack(c.id);
        String item = c.data.has("item") ? c.data.get("item").getAsString() : "";
        // A name that is no identifier gives null, and the registry's default, air.
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_43902("minecraft", item)));
    }

    /** The hat's size from its data, 1 if it sets none. */
    public static float hatScale(Cosmetic c) {
        return c.data.has("scale") ? c.data.get("scale").getAsFloat() : 1f;
    }

    // ---- effects -----------------------------------------------------------------------------

    public static int color(Cosmetic c) {
        // A hex string without a prefix, so "ff8800" gives 0xFF8800. A missing or malformed colour
        // gives white.
        try { return Integer.parseInt(c.data.get("color").getAsString(), 16); }
        catch (Exception e) { return 0xFFFFFF; }
    }

    private static class_2394 particle(Cosmetic c) {
        String p = c.data.has("particle") ? c.data.get("particle").getAsString() : "end_rod";
        // Dust takes the cosmetic's colour. Any other name is looked up, and a name that is no
        // identifier, or a type that isn't itself a class_2394, gives null, which callers skip.
        if (p.equals("dust")) return Game.dust(color(c), 1.0f);
        class_2396<?> type =
                class_7923.field_41180.method_63535(class_2960.method_43902("minecraft", p));
        return type instanceof class_2394 e ? e : null;
    }

    // ---- per tick: effects, and the pack rebuild after a hat change

    /** Previous tick's position per player, to spot that they are moving. */
    private static final Map<UUID, class_243> LAST_POS = new HashMap<>();
    private static long tick;

    /** Called every client tick: rebuilds a pack whose hats just changed, and draws the
     *  effects. Cheap — a few particles, and nothing at all for people wearing none. */
    public static void tick(class_310 mc) {
        if (rebuildWanted && mc.method_18506() == null) {
            // Cleared before starting, so one change starts one rebuild. The rebuild waits while
            // method_18506 is non-null.
            rebuildWanted = false;
            com.ralrazo.packeditor.PackBuilder.applyAsync(
                    PackEditorConfig.all(), com.ralrazo.packeditor.VariantRegistry.get(),
                    PackEditorConfig.toggles(), PackEditorConfig.shieldColor(),
                    PackEditorConfig.disabledShieldColor(), PackEditorConfig.cobwebOpacity());
        }
        // Forgetting positions on leaving means a trail doesn't draw from a spot in the previous
        // world.
        if (mc.field_1687 == null || mc.field_1724 == null) { LAST_POS.clear(); return; }
        // Counts only in-world ticks. It drives every aura's animation and the every-other-tick
        // rate.
        tick++;
        for (class_742 p : mc.field_1687.method_18456()) {
            // Compared squared: players farther than 64 blocks are skipped.
            // Their last position is forgotten, so a trail doesn't draw from where they were.
            if (p.method_5767() || p.method_5858(mc.field_1724) > 64 * 64) { LAST_POS.remove(p.method_5667()); continue; }
            boolean me = p == mc.field_1724;
            // First person: only the ring around your own body stays on screen.
            boolean firstPerson = me && mc.field_1690.method_31044() == class_5498.field_26664;
            UUID id = p.method_5667();
            Cosmetic aura = worn(id, "aura"), trail = worn(id, "trail");
            class_243 pos = new class_243(p.method_23317(), p.method_23318(), p.method_23321());
            if (aura != null) {
                class_2394 fx = particle(aura);
                String shape = aura.data.has("shape") ? aura.data.get("shape").getAsString() : "ring";
                if (fx != null && (!firstPerson || shape.equals("ring"))) aura(mc, p, pos, fx, shape);
            }
            // put returns the previous position, so the first tick a player is seen has no last
            // position and draws no trail.
            class_243 last = LAST_POS.put(id, pos);
            // Only a moving player wakes a trail: nobody standing still leaves footsteps.
            if (trail != null && last != null && last.method_1025(pos) > 0.05 * 0.05) {
                class_2394 fx = particle(trail);
                if (fx != null) for (int i = 0; i < 2; i++) {
                    // Two particles per tick, at the start and the midpoint of the last step.
                    class_243 at = last.method_35590(pos, i / 2.0);
                    Game.particle(mc.field_1687, fx, at.field_1352, at.field_1351 + 0.1, at.field_1350, 0, 0.01, 0);
                }
            }
        }
        // Players who left the world are forgotten.
        LAST_POS.keySet().removeIf(u -> mc.field_1687.method_18470(u) == null); // bounded state
    }

    /** Most shapes spawn only every other tick: an aura at full rate is an opaque blob around the avatar. */
    private static void aura(class_310 mc, class_742 p, class_243 pos,
                              class_2394 fx, String shape) {
        double h = p.method_17682();
        // Offsetting by entity id staggers the phase, so nearby wearers don't pulse in step. The
        // angle advances 0.15 radians per tick.
        double t = (tick + p.method_5628() * 7) * 0.15;
        switch (shape) {
            case "spiral" -> {
                // Spiral is the one shape that spawns every tick.
                double y = (tick % 40) / 40.0 * h; // the point rises and starts over
                for (int i = 0; i < 2; i++) {
                    // Two points half a turn apart.
                    double a = t * 2 + i * Math.PI;
                    spawn(mc, fx, pos.field_1352 + Math.cos(a) * 0.55, pos.field_1351 + y, pos.field_1350 + Math.sin(a) * 0.55);
                }
            }
            case "halo" -> {
                if (tick % 2 != 0) return;
                for (int i = 0; i < 2; i++) {
                    double a = t + i * Math.PI;
                    spawn(mc, fx, pos.field_1352 + Math.cos(a) * 0.35, pos.field_1351 + h + 0.35, pos.field_1350 + Math.sin(a) * 0.35);
                }
            }
            case "cloud" -> {
                if (tick % 2 != 0) return; // a single wisp a few times a second, not a living mist
                class_5819 r = p.method_59922();
                spawn(mc, fx, pos.field_1352 + (r.method_43058() - 0.5) * 1.2, pos.field_1351 + r.method_43058() * h,
                        pos.field_1350 + (r.method_43058() - 0.5) * 1.2);
            }
            default -> { // ring
                if (tick % 2 != 0) return;
                for (int i = 0; i < 2; i++) {
                    double a = t + i * Math.PI;
                    spawn(mc, fx, pos.field_1352 + Math.cos(a) * 0.7, pos.field_1351 + h * 0.45, pos.field_1350 + Math.sin(a) * 0.7);
                }
            }
        }
    }

    private static void spawn(class_310 mc, class_2394 fx,
                               double x, double y, double z) {
        Game.particle(mc.field_1687, fx, x, y, z, 0, 0, 0);
    }
}
