package com.ralrazo.packeditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Saved setups, as named "configs". A setup is just a map of which option is picked in each
 * category, plus the shield-colour override and the toggles — saving one simply records
 * the current selections. Configs live in <code>config/awerialspackeditor_configs.json</code>.
 */
public final class Profiles {
    private Profiles() {}

    /** Everything a categories→choice map can express: the picks plus the shield colour. We use
     *  {@code shieldColor < 0} for the default-shield state.
     *  {@code crosshairSize} is 0 for default/vanilla.
     *  {@code disabledShieldColor} is -1 for "off", or a 24-bit RGB tint.
     *  {@code cobwebOpacity} is a percentage, 100 meaning fully opaque. */
    public record Setup(Map<Category, String> selections, Map<Toggle, Boolean> toggles,
                        int shieldColor, int crosshairSize, int disabledShieldColor,
                        int cobwebOpacity) {}

    /** Turn a {@link Setup} into a compact JSON object. Defaults/vanilla picks and off toggles are
     *  omitted, so a save only records what's actually customized. */
    public static JsonObject toJson(Setup s) {
        JsonObject sel = new JsonObject();
        s.selections().forEach((c, id) -> {
            // "vanilla" is the default, so it isn't stored. fromJson then leaves that category out
            // of the map instead of writing "vanilla".
            if (!"vanilla".equals(id)) sel.addProperty(c.id, id);
        });
        JsonObject tg = new JsonObject();
        s.toggles().forEach((t, on) -> {
            if (on) tg.addProperty(t.id, true);
        });
        JsonObject root = new JsonObject();
        root.add("selections", sel);
        root.add("toggles", tg);
        // -1 and 0 are the "not set" values for the colours and the crosshair size, and 100 is the
        // default for cobweb opacity. Saves leave all of these out, and fromJson falls back to the
        // same values.
        if (s.shieldColor() >= 0) root.addProperty("shield_color", s.shieldColor());
        if (s.crosshairSize() > 0) root.addProperty("crosshair_size", s.crosshairSize());
        if (s.disabledShieldColor() >= 0) root.addProperty("disabled_shield_color", s.disabledShieldColor());
        if (s.cobwebOpacity() < 100) root.addProperty("cobweb_opacity", s.cobwebOpacity());
        return root;
    }

    /** Rebuild a {@link Setup} from a saved JSON object. */
    public static Setup fromJson(JsonObject root) {
        Map<Category, String> sel = new EnumMap<>(Category.class);
        if (root.has("selections")) {
            JsonObject o = root.getAsJsonObject("selections");
            for (String k : o.keySet()) {
                Category c = Category.byId(k);
                // Category ids that are no longer known are dropped without an error.
                if (c != null) sel.put(c, o.get(k).getAsString());
            }
        }
        Map<Toggle, Boolean> tg = new EnumMap<>(Toggle.class);
        // Every toggle starts out false, so the map always has an entry for each toggle, including
        // ones missing from the save.
        for (Toggle t : Toggle.values()) tg.put(t, false);
        if (root.has("toggles")) {
            JsonObject o = root.getAsJsonObject("toggles");
            for (Toggle t : Toggle.values()) if (o.has(t.id)) tg.put(t, o.get(t.id).getAsBoolean());
        }
        // The colour is masked to 24-bit RGB. A negative stored value means the default shield.
        int color = root.has("shield_color") ? (root.get("shield_color").getAsInt() & 0xFFFFFF) : -1;
        if (root.has("shield_color") && root.get("shield_color").getAsInt() < 0) color = -1;
        // An explicit false "shield_colour" entry among the toggles clears any stored colour.
        if (root.has("toggles") && root.getAsJsonObject("toggles").has("shield_colour")
                && !root.getAsJsonObject("toggles").get("shield_colour").getAsBoolean()) color = -1;
        int size = root.has("crosshair_size") ? Math.max(0, Math.min(4, root.get("crosshair_size").getAsInt())) : 0;
        int disabled = root.has("disabled_shield_color") ? root.get("disabled_shield_color").getAsInt() : -1;
        int cobweb = root.has("cobweb_opacity") ? Math.max(0, Math.min(100, root.get("cobweb_opacity").getAsInt())) : 100;
        // Any negative value means "off". Otherwise the colour is masked to 24-bit RGB.
        return new Setup(sel, tg, color, size, disabled < 0 ? -1 : disabled & 0xFFFFFF, cobweb);
    }

    // --- The short, copy-pasteable config code ("APE-" + base64). ------------------------------

    /** Stable codes for selection categories and value extras, indexed by position. */
    private static final String[] CODE_IDS = {
        null, "end_crystal", "respawn_anchor", "glowstone", "totem", "totem_size", "obsidian",
        "ender_pearl", "golden_apple", "fire", "shield",
        "netherite_sword", "netherite_pickaxe", "netherite_axe", "netherite_shovel", "netherite_helmet",
        "netherite_chestplate", "netherite_leggings", "netherite_boots",
        "diamond_sword", "diamond_pickaxe", "diamond_axe", "diamond_shovel", "diamond_helmet",
        "diamond_chestplate", "diamond_leggings", "diamond_boots",
        "crosshair", "netherite_spear", "diamond_spear", "mace",
        "glint", "sky", "crosshair_size", "more_toggles",
        "disabled_shield_r", "disabled_shield_g", "disabled_shield_b", "cobweb", "cobweb_opacity"
    };
    /** Stable codes for the size-style choices (only for {@code totem_size}). */
    private static final String[] SIZE_IDS = { "vanilla", "size:small", "size:very_small" };

    private static int codeOf(Category c) {
        // Starts at 1 because slot 0 is null. A category missing from the table gets -1, which
        // sends shortCode to the long code.
        for (int i = 1; i < CODE_IDS.length; i++) if (c.id.equals(CODE_IDS[i])) return i;
        return -1;
    }

    /** A stable 16-bit hash of a pack key, so external-pack selections round-trip in a short
     *  code. Decoding maps it back against the known variants. */
    static int packHash(String packKey) {
        CRC32 crc = new CRC32();
        crc.update(packKey.getBytes(StandardCharsets.UTF_8));
        // Only the low 16 bits of the CRC are kept, so two different pack keys can collide. On
        // decode the last matching variant wins.
        return (int) (crc.getValue() & 0xFFFF);
    }

    public static final String SHORT_PREFIX = "APE-";
    /** Version byte that leads every short code. */
    private static final int FORMAT = 2;

    /** A short, shareable code ("{@code APE-}…"): packed selections plus the same flags/colour a
     *  normal save stores. A setup using any gradient-mod, recolour or hand-drawn pick can't fit
     *  the fixed tables, so it encodes as the long {@code APE1:} code ({@link #encode}) instead —
     *  decode accepts both. */
    public static String shortCode(Setup s) {
        // Picks outside the short tables (unknown categories, gradient-mod, recolour and hand-drawn
        // entries, unknown styles) fall back to the long code for the whole setup.
        for (var pick : s.selections().entrySet()) {
            String id = pick.getValue();
            if (id == null || id.equals("vanilla")) continue;
            // A single pick the short tables can't hold makes the whole setup use the long
            // gzipped-JSON code.
            if (codeOf(pick.getKey()) < 0 || id.startsWith("guigrad:") || id.startsWith("recolour:")
                    || id.startsWith("drawn:")
                    || (id.startsWith("style:") && Styles.ALL.stream().noneMatch(st -> id.equals("style:" + st.id()))))
                return encode(s);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decode rejects any code whose first byte isn't this version.
        out.write(FORMAT);

        // Toggles carried in the flag byte use their ordinal as bit; 0x80 marks a shield colour.
        int flags = 0;
        for (Toggle t : Toggle.values())
            if (t.inCodeFlags() && s.toggles().getOrDefault(t, false)) flags |= 1 << t.ordinal();
        boolean colour = s.shieldColor() >= 0;
        if (colour) flags |= 0x80;
        out.write(flags);
        if (colour) {
            out.write((s.shieldColor() >> 16) & 0xFF);
            out.write((s.shieldColor() >> 8) & 0xFF);
            out.write(s.shieldColor() & 0xFF);
        }

        for (var e : s.selections().entrySet()) {
            int code = codeOf(e.getKey());
            String id = e.getValue();
            if (code < 0 || id == null || id.equals("vanilla")) continue;
            if (id.startsWith("pack:")) {
                int hash = packHash(ExternalPack.key(id.substring(5)));
                // The 0x80 on the code byte marks a 3-byte pack entry (code, hash high, hash low).
                // Category codes therefore have to stay below 0x80.
                out.write(code | 0x80);
                out.write(hash >> 8);
                out.write(hash & 0xFF);
                continue;
            }
            // A value of 0 or less means nothing to store. Values with the top bit set carry an
            // inline recolour colour — 1 marker bit + RRGGGBB (2/3/2 bits per channel) — instead
            // of a table index.
            int value = -1;
            if (id.startsWith("recolour:")) {
                var recolour = Variant.RecolourVariant.of(id);
                if (recolour != null) {
                    // Keeps only the top bits of each channel: 2 of red, 3 of green and 2 of blue,
                    // packed as RRGGGBB under the 0x80 marker. For example, 0xFF8040 gives red 3,
                    // green 4 and blue 1, so the value is 0x80 | 0x60 | 0x10 | 0x01 = 0xF1. The
                    // colour is lossy, because decode turns 0xF1 back into ff9155.
                    value = 0x80 | ((recolour.color >> 22) & 0x03) << 5
                            | ((recolour.color >> 13) & 0x07) << 2
                            | ((recolour.color >> 6) & 0x03);
                }
            } else if (id.startsWith("style:")) {
                // Style index i is stored as i + 1.
                for (int i = 0; i < Styles.ALL.size(); i++)
                    if (id.equals("style:" + Styles.ALL.get(i).id())) value = i + 1;
            } else if (id.startsWith("preset:")) {
                // Presets store their index behind a marker bit (value = 0x40 | index), clear of
                // the 0x80 recolour bit.
                try {
                    int presetIndex = Integer.parseInt(id.substring("preset:".length()));
                    // Only indices 0 to 63 fit. That keeps 0x40 | index between 0x40 and 0x7F,
                    // clear of the 0x80 recolour range. Any other index leaves value at -1, so the
                    // pick is silently dropped.
                    if (presetIndex >= 0 && presetIndex < 64) value = 0x40 | presetIndex;
                } catch (NumberFormatException ignored) {}
            } else {
                value = Arrays.asList(SIZE_IDS).indexOf(id);
            }
            // This drops "vanilla" (SIZE_IDS index 0), ids that are not in SIZE_IDS (-1), and
            // styles or presets that failed to resolve. A kept entry is always two bytes: the
            // category code and the value.
            if (value <= 0) continue;
            out.write(code);
            out.write(value);
        }
        // Value extras ride inside the selection stream: their own code id followed by a
        // one-byte value.
        if (s.crosshairSize() > 0) writeExtra(out, "crosshair_size", s.crosshairSize());
        // Toggles outside the flag byte, folded into one extra byte (bit = ordinal - 7), written
        // only when any of them is on.
        int more = 0;
        for (Toggle t : Toggle.values())
            if (!t.inCodeFlags() && s.toggles().getOrDefault(t, false)) more |= 1 << (t.ordinal() - 7);
        if (more != 0) writeExtra(out, "more_toggles", more);
        // Cobweb transparency: only worth its 2 bytes when it's not full.
        if (s.cobwebOpacity() < 100) writeExtra(out, "cobweb_opacity", s.cobwebOpacity());
        // Disabled-shield fill colour: three extras, one per channel.
        if (s.disabledShieldColor() >= 0) {
            writeExtra(out, "disabled_shield_r", (s.disabledShieldColor() >> 16) & 0xFF);
            writeExtra(out, "disabled_shield_g", (s.disabledShieldColor() >> 8) & 0xFF);
            writeExtra(out, "disabled_shield_b", s.disabledShieldColor() & 0xFF);
        }
        // URL-safe alphabet without padding, so the code has no '+', '/' or '='.
        return SHORT_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    /** Append one inline-value extra (see {@link #shortCode}): id byte, then value byte. */
    private static void writeExtra(ByteArrayOutputStream out, String name, int value) {
        out.write(Arrays.asList(CODE_IDS).indexOf(name));
        out.write(value & 0xFF);
    }

    /** Decode either code form, resolving external packs against the {@code variants}
     *  map: {@code APE-…} (short) or {@code APE1:…} (long, any pick). */
    public static Setup decode(String code, Map<Category, List<Variant>> variants) {
        // All whitespace is stripped, so codes that were wrapped or padded when pasted still
        // decode.
        String c = code == null ? "" : code.replaceAll("\\s+", "");
        if (c.startsWith(CODE_PREFIX)) return decode(c);
        if (!c.startsWith(SHORT_PREFIX)) throw new IllegalArgumentException("That isn't a Corvin's Pack Editor code");
        byte[] raw;
        try {
            raw = Base64.getUrlDecoder().decode(c.substring(SHORT_PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("That code is broken or incomplete");
        }
        // raw[0] is a signed byte, which compares correctly with FORMAT only while FORMAT is below
        // 128.
        if (raw.length < 2 || raw[0] != FORMAT)
            throw new IllegalArgumentException("That code is broken or from a newer version");
        int i = 1;
        int flags = raw[i++] & 0xFF;
        // Unlike fromJson, this map only gets the flag-byte toggles at first. The other toggles
        // get entries only if a more_toggles extra is present.
        Map<Toggle, Boolean> tg = new EnumMap<>(Toggle.class);
        for (Toggle t : Toggle.values())
            if (t.inCodeFlags()) tg.put(t, (flags & (1 << t.ordinal())) != 0);
        int color = -1;
        if ((flags & 0x80) != 0) {
            // A set colour bit promises three RGB bytes right after the flags byte.
            if (raw.length < i + 3) throw new IllegalArgumentException("That code is broken or incomplete");
            color = ((raw[i] & 0xFF) << 16) | ((raw[i + 1] & 0xFF) << 8) | (raw[i + 2] & 0xFF);
            i += 3;
        }
        int crosshairSize = 0;
        int[] disabledRgb = {-1, -1, -1};
        int cobwebOpacity = 100;
        Map<Category, String> sel = new EnumMap<>(Category.class);
        while (i < raw.length) {
            int head = raw[i++] & 0xFF;
            // The head byte's top bit decides the entry length: a pack entry carries a 2-byte
            // hash, and any other entry carries a 1-byte value.
            boolean pack = (head & 0x80) != 0;
            int catCode = head & 0x7F;
            // Code 0 (the null slot) and codes past the table resolve to no category.
            Category cat = (catCode < CODE_IDS.length && CODE_IDS[catCode] != null)
                    ? Category.byId(CODE_IDS[catCode]) : null;
            if (pack) {
                if (i + 2 > raw.length) throw new IllegalArgumentException("That code is broken or incomplete");
                int hash = ((raw[i] & 0xFF) << 8) | (raw[i + 1] & 0xFF);
                i += 2;
                // The hash bytes are already consumed, so skipping an unknown category keeps the
                // stream aligned.
                if (cat == null) continue;
                String found = "pack:?";
                for (Variant v : variants.getOrDefault(cat, List.of()))
                    if (v instanceof Variant.PackVariant pv && packHash(pv.pack.key) == hash) found = v.id;
                sel.put(cat, found);
            } else {
                if (i >= raw.length) throw new IllegalArgumentException("That code is broken or incomplete");
                int value = raw[i++] & 0xFF;
                // Value extras aren't categories — catch them by id before the category lookup.
                String extra = catCode < CODE_IDS.length ? CODE_IDS[catCode] : null;
                // The extras are clamped to the same ranges that fromJson enforces: crosshair size
                // up to 4, cobweb opacity up to 100.
                if ("crosshair_size".equals(extra)) crosshairSize = Math.min(4, value);
                if ("more_toggles".equals(extra)) {
                    for (Toggle t : Toggle.values())
                        if (!t.inCodeFlags()) tg.put(t, (value & (1 << (t.ordinal() - 7))) != 0);
                }
                if ("cobweb_opacity".equals(extra)) cobwebOpacity = Math.min(100, value);
                if ("disabled_shield_r".equals(extra)) disabledRgb[0] = value;
                if ("disabled_shield_g".equals(extra)) disabledRgb[1] = value;
                if ("disabled_shield_b".equals(extra)) disabledRgb[2] = value;
                if (cat == null) continue; // not a known category — its byte is already consumed
                if (cat == Category.TOTEM_SIZE) {
                    // Size values index SIZE_IDS directly. Values past the table are ignored, and
                    // 0 restores "vanilla".
                    if (value < SIZE_IDS.length) sel.put(cat, SIZE_IDS[value]);
                } else if (value >= 0x80) {
                    // Inline recolour colour (see shortCode): scaled back to 8-bit per channel.
                    int red = (((value >> 5) & 0x03) * 255) / 3;
                    // Each channel is spread back over 0 to 255 by integer division, so 0 and the
                    // maximum are exact and values in between are rounded down. For example, green
                    // 4 gives 4 * 255 / 7 = 145 (0x91).
                    int green = (((value >> 2) & 0x07) * 255) / 7;
                    int blue = ((value & 0x03) * 255) / 3;
                    sel.put(cat, "recolour:" + String.format("%06x", (red << 16) | (green << 8) | blue));
                } else if (value >= 0x40) {
                    // Preset index (see shortCode).
                    sel.put(cat, "preset:" + (value & 0x3F));
                } else if (value >= 1 && value <= Styles.ALL.size()) {
                    // Style values 1 to 63 share the byte with presets (0x40 and up), so this
                    // decode only works while the style list stays below 64 entries.
                    sel.put(cat, "style:" + Styles.ALL.get(value - 1).id());
                }
            }
        }
        // The disabled-shield colour comes back only if all three channel extras were read.
        // Otherwise it stays off (-1).
        int disabled = (disabledRgb[0] >= 0 && disabledRgb[1] >= 0 && disabledRgb[2] >= 0)
                ? (disabledRgb[0] << 16) | (disabledRgb[1] << 8) | disabledRgb[2] : -1;
        return new Setup(sel, tg, color, crosshairSize, disabled, cobwebOpacity);
    }

    // --- The long, copy-pasteable config code ("APE1:" + base64url of gzipped JSON). ------------
    public static final String CODE_PREFIX = "APE1:";

    /** A shareable code for a setup — gzipped JSON, base64url, {@link #CODE_PREFIX}. Covers every
     *  pick (gradients, recolours, hand-drawn, external packs). */
    public static String encode(Setup s) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                // A plain Gson, not the pretty-printing GSON, so no indentation makes the code
                // longer.
                gz.write(new Gson().toJson(toJson(s)).getBytes(StandardCharsets.UTF_8));
            }
            return CODE_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e); // gzipping a byte array can't really fail
        }
    }

    /** Decode a config code back into a setup, or throw {@link IllegalArgumentException} with a
     *  friendly message if it isn't one of ours (it doesn't have to be pretty — it's user-pasted). */
    public static Setup decode(String code) {
        String c = code == null ? "" : code.replaceAll("\\s+", "");
        if (!c.startsWith(CODE_PREFIX)) throw new IllegalArgumentException("That isn't a Corvin's Pack Editor code");
        try {
            byte[] raw = Base64.getUrlDecoder().decode(c.substring(CODE_PREFIX.length()));
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                String json = new String(gz.readAllBytes(), StandardCharsets.UTF_8);
                // Any failure (bad base64, not gzip, malformed JSON, wrong field types, a null
                // result) lands in the catch below and becomes the same user-facing message.
                return fromJson(GSON.fromJson(json, JsonObject.class));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("That code is broken or incomplete");
        }
    }

    // --- File I/O. ----------------------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<String, JsonObject> SAVED = new LinkedHashMap<>();
    private static boolean loaded;
    /** Longest allowed config name. */
    public static final int MAX_NAME = 32;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor_configs.json");
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is tried only once per run. Whatever
        // loaded is what the next write keeps.
        loaded = true;

        Path configFile = file();
        if (!Files.isRegularFile(configFile)) return;
        try {
            JsonObject root = GSON.fromJson(Files.readString(configFile, StandardCharsets.UTF_8), JsonObject.class);
            if (root == null || !root.has("configs")) return;
            JsonObject all = root.getAsJsonObject("configs");
            for (String name : all.keySet()) {
                JsonElement e = all.get(name);
                // Non-object entries are skipped rather than failing the whole load.
                if (e.isJsonObject()) SAVED.put(name, e.getAsJsonObject());
            }
            if (root.has("hidden_presets") && root.get("hidden_presets").isJsonArray()) {
                for (JsonElement h : root.getAsJsonArray("hidden_presets"))
                    if (h.isJsonPrimitive()) HIDDEN_PRESETS.add(h.getAsString());
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Could not read saved configs", e);
        }
    }

    private static void write() {
        JsonObject all = new JsonObject();
        // SAVED keeps insertion order, so the file lists configs in the same order as names().
        SAVED.forEach(all::add);
        JsonObject root = new JsonObject();
        root.add("configs", all);
        // The key is written only while something is hidden. Loading treats an absent key as
        // nothing hidden.
        if (!HIDDEN_PRESETS.isEmpty()) {
            JsonArray hidden = new JsonArray();
            HIDDEN_PRESETS.forEach(hidden::add);
            root.add("hidden_presets", hidden);
        }
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PackEditorClient.LOGGER.error("Could not save configs", e);
        }
    }

    // --- Public API, shared by the in-game list. ----------------------------------------------

    /** The names of the saved configs, in file order. Apply/edit resolve a name against both the
     *  saved configs and the presets — see {@link #get}. */
    public static List<String> names() {
        ensureLoaded();
        // This returns a copy, so callers can't change SAVED through the list.
        return new ArrayList<>(SAVED.keySet());
    }

    /** The setup stored under {@code name} (real saves win over a preset of the same name). */
    public static Setup get(String name) {
        ensureLoaded();
        JsonObject o = SAVED.get(name);
        // A preset is returned only when no save has that name. The preset Setup object is shared,
        // not rebuilt on each call.
        if (o == null && PRESETS.containsKey(name)) return PRESETS.get(name); // built-in preset
        return o == null ? null : fromJson(o);
    }

    // --- Built-in presets (never stored in the config file). ----------------------------------
    // A real saved config of the same name takes precedence (see {@link #get}, {@link #isPreset}).

    public static final Map<String, Setup> PRESETS = new LinkedHashMap<>();

    private static void preset(String name, int shieldColor, int crosshairSize, int disabledColor,
                               String[] picks, Toggle... on) {
        Map<Category, String> sel = new EnumMap<>(Category.class);
        // The picks are flat category/value pairs. A trailing odd element and unknown category ids
        // are ignored.
        for (int i = 0; i + 1 < picks.length; i += 2) {
            Category c = Category.byId(picks[i]);
            if (c != null) sel.put(c, picks[i + 1]);
        }
        Map<Toggle, Boolean> tg = new EnumMap<>(Toggle.class);
        for (Toggle t : Toggle.values()) tg.put(t, false);
        for (Toggle t : on) tg.put(t, true);
        // Presets always use full cobweb opacity (100). PRESETS is declared above the static
        // block, so it already exists when the block fills it.
        PRESETS.put(name, new Setup(sel, tg, shieldColor, crosshairSize, disabledColor, 100));
    }

    /** Category/pick pairs giving every listed category the same style, followed by the
     *  {@code extra} pairs. */
    private static String[] styledPicks(String[] categories, String style, String... extra) {
        List<String> out = new ArrayList<>();
        for (String c : categories) {
            out.add(c);
            out.add(style);
        }
        out.addAll(List.of(extra));
        return out.toArray(new String[0]);
    }

    static {
        // The maker's setup: very small totem, the "Vanilla+ 3D Crystal" pack on fire, the royal
        // sky, the PigWhite pack on the shield and a set of comfort toggles.
        preset("Corvin's Setup", 0x00FF11, 2, 0xFF0000,
            new String[] { "totem_size", "size:very_small", "fire", "pack:Vanilla+ 3D Crystal 1.21.zip",
                "sky", "style:royal", "shield", "pack:PigWhite" },
            Toggle.SMALLER_GAPS, Toggle.SMALL_SHIELD, Toggle.LEGACY_GLINT, Toggle.SMALLER_PEARLS);
        // Clean Crystal PvP: smaller totem, vanilla crystal, combat comfort toggles.
        preset("Clean Crystal PvP", -1, 2, 0xFF2020,
            new String[] { "totem_size", "size:small" },
            Toggle.SMALLER_GAPS, Toggle.SMALL_SHIELD, Toggle.LOW_FIRE, Toggle.SMALLER_PEARLS, Toggle.NO_EXPLOSION_PARTICLES);
        // Neon: every listed texture in the "Neon" style + the midnight sky.
        String[] styled = { "end_crystal", "respawn_anchor", "glowstone", "totem", "obsidian",
            "ender_pearl", "golden_apple", "crosshair",
            "netherite_sword", "netherite_axe", "netherite_helmet", "netherite_chestplate",
            "netherite_leggings", "netherite_boots",
            "diamond_sword", "diamond_axe", "diamond_helmet", "diamond_chestplate",
            "diamond_leggings", "diamond_boots" };
        preset("Neon", 0x00E9FF, 0, 0xFF2020,
            styledPicks(styled, "style:neon", "sky", "style:midnight"),
            Toggle.SMALLER_GAPS, Toggle.SMALL_SHIELD, Toggle.LOW_FIRE);
        preset("Frost", 0x3BA7FF, 0, 0xFFFFFF,
            styledPicks(styled, "style:frost", "sky", "style:frost"),
            Toggle.SMALLER_GAPS, Toggle.SMALL_SHIELD, Toggle.LOW_FIRE, Toggle.SMALLER_PEARLS);
    }

    /** Built-in presets the user hid from the list; stored in the config file and cleared by
     *  {@link #restorePresets}. */
    private static final Set<String> HIDDEN_PRESETS = new LinkedHashSet<>();

    /** Whether {@code name} is a built-in preset (not a real saved config of the same name). */
    public static boolean isPreset(String name) {
        return PRESETS.containsKey(name) && !SAVED.containsKey(name);
    }

    /** Whether {@code name} is a preset currently visible in the list (exists and not hidden). */
    public static boolean showsPreset(String name) {
        ensureLoaded();
        return isPreset(name) && !HIDDEN_PRESETS.contains(name);
    }

    /** Whether any preset is hidden. */
    public static boolean anyPresetHidden() {
        ensureLoaded();
        return !HIDDEN_PRESETS.isEmpty();
    }

    /** Un-hide every preset. */
    public static void restorePresets() {
        ensureLoaded();
        HIDDEN_PRESETS.clear();
        write();
    }

    public static void save(String name, Setup s) {
        ensureLoaded();
        SAVED.remove(name); // re-insert so it moves to the end of the order
        SAVED.put(name, toJson(s));
        write();
    }

    /** Remove a saved config by name — or, for a built-in preset with no saved config of that
     *  name, hide it from the list. */
    public static void delete(String name) {
        ensureLoaded();
        // Removing a save that shadowed a preset makes that preset visible again, unless it is
        // hidden.
        if (SAVED.remove(name) != null) {
            write();
        } else if (PRESETS.containsKey(name) && HIDDEN_PRESETS.add(name)) {
            write();
        }
    }
}
