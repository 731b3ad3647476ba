package com.ralrazo.packeditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class PackEditorConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private static final Map<Category, String> SELECTIONS = new EnumMap<>(Category.class);
	private static final Map<Toggle, Boolean> TOGGLES = new EnumMap<>(Toggle.class);
	private static int shieldColor = -1; // -1 = vanilla (untinted)
	/** The named preset last picked, or null. */
	private static String activeConfig;
	private static int crosshairSize = 0; // 0 = vanilla; 1..4 = custom
	private static int disabledShieldColor = -1; // disabled-shield texture tint; -1 = vanilla
	private static int cobwebOpacity = 100; // cobweb overlay opacity, 0..100
	private static final Map<String, Set<String>> DELETED = new HashMap<>(); // removed variants (category id -> variant ids)

	/** Name of the last-used preset, if any. */
	public static String activeConfig() {
		return activeConfig;
	}

	/** Record the last-used preset; it is persisted on the next write. */
	public static void setActiveConfig(String name) {
		activeConfig = name;
	}

	/**
	 * The per-category hidden set (keyed by list name), loaded once from the bundled
	 * default_hidden.json.
	 */
	private static final Map<String, List<String>> HIDDEN = readBuiltIn("default_hidden.json");

	/**
	 * Per-category keep-lists, shipped as assets/awerialspackeditor/default_keep.json
	 * (list name -> creators in rank order). A variant absent from its category's
	 * list is hidden; its rank is the creator's position in the list.
	 */
	private static final Map<String, List<String>> KEEP = readBuiltIn("default_keep.json");

	private PackEditorConfig() {}

	/** Where the per-user settings live: config/awerialspackeditor.json. */
	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor.json");
	}

	/**
	 * Every field is reset first, so a missing file, a null root or a parse failure falls back to
	 * defaults. A failure partway keeps the fields already read and leaves the rest at their
	 * defaults.
	 */
	public static void load() {
		SELECTIONS.clear();
		TOGGLES.clear();
		shieldColor = -1;
		activeConfig = null;
		crosshairSize = 0;
		disabledShieldColor = -1;
		cobwebOpacity = 100;
		DELETED.clear();
		if (!Files.isRegularFile(file())) {
			return; // first run: everything starts as its vanilla default
		}
		try {
			// An empty file parses to null, and the root != null checks then leave everything at
			// its default.
			JsonObject root = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), JsonObject.class);
			if (root != null && root.has("shield_color")) {
				shieldColor = root.get("shield_color").getAsInt();
			}
			if (root != null && root.has("crosshair_size")) {
				// The value is clamped to 0..4, so 7 loads as 4 and -2 as 0.
				crosshairSize = Math.max(0, Math.min(4, root.get("crosshair_size").getAsInt()));
			}
			if (root != null && root.has("deleted")) {
				JsonObject del = root.getAsJsonObject("deleted");
				for (String k : del.keySet()) {
					Set<String> ids = new LinkedHashSet<>();
					for (JsonElement e : del.getAsJsonArray(k)) ids.add(e.getAsString());
					DELETED.put(k, ids);
				}
			}
			if (root != null && root.has("disabled_shield_color")) {
				disabledShieldColor = root.get("disabled_shield_color").getAsInt();
			}
			if (root != null && root.has("cobweb_opacity")) {
				// The value is clamped to 0..100, so 150 loads as 100.
				cobwebOpacity = Math.max(0, Math.min(100, root.get("cobweb_opacity").getAsInt()));
			}
			// This must run after shield_color is read: a saved shield_colour toggle set to false
			// overrides any stored tint and forces -1.
			if (root != null && root.has("toggles") && root.getAsJsonObject("toggles").has("shield_colour")
				&& !root.getAsJsonObject("toggles").get("shield_colour").getAsBoolean()) {
				shieldColor = -1; // honour the shield-colour toggle: off = shields untinted
			}
			if (root != null && root.has("active_config")) {
				activeConfig = root.get("active_config").getAsString();
			}

			// This older top-level flag is read before the toggles object, so a smaller_gaps entry
			// inside toggles wins when both are present.
			if (root != null && root.has("smaller_gaps")) {
				TOGGLES.put(Toggle.SMALLER_GAPS, root.get("smaller_gaps").getAsBoolean());
			}
			if (root != null && root.has("toggles")) {
				JsonObject tg = root.getAsJsonObject("toggles");
				for (Toggle t : Toggle.values()) {
					if (tg.has(t.id)) {
						TOGGLES.put(t, tg.get(t.id).getAsBoolean());
					}
				}
			}
			if (root != null && root.has("selections")) {
				JsonObject sel = root.getAsJsonObject("selections");
				for (String k : sel.keySet()) {
					// Keys for which byId gives null are dropped, and they disappear from the file
					// on the next write.
					Category c = Category.byId(k);
					if (c != null) {
						SELECTIONS.put(c, sel.get(k).getAsString());
					}
				}
				// A saved overlays-pack shield selection is moved over to PigWhite.
				if ("pack:Ralrazo Overlays".equals(SELECTIONS.get(Category.SHIELD))) {
					SELECTIONS.put(Category.SHIELD, "pack:PigWhite");
				}
			}
		} catch (Exception e) {
			PackEditorClient.LOGGER.warn("Could not read config, using defaults", e);
		}
	}

	/** Reads an ordered {listKey: [creator, ...]} rules file bundled in the mod's assets. */
	private static Map<String, List<String>> readBuiltIn(String fileName) {
		Map<String, List<String>> into = new HashMap<>();
		try (InputStream in = PackEditorConfig.class.getResourceAsStream("/assets/awerialspackeditor/" + fileName)) {
			// A missing resource gives an empty map. A parse error keeps the lists already read,
			// and each stored list is unmodifiable.
			if (in == null) {
				return into;
			}
			JsonObject obj = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
			for (String k : obj.keySet()) {
				List<String> names = new ArrayList<>();
				for (JsonElement e : obj.getAsJsonArray(k)) {
					names.add(e.getAsString());
				}
				into.put(k, List.copyOf(names));
			}
		} catch (Exception e) {
			PackEditorClient.LOGGER.warn("Could not read {}", fileName, e);
		}
		return into;
	}

	/** Save the full intended state in one shot. */
	public static void save(
		Map<Category, String> selections,
		Map<Toggle, Boolean> toggles,
		int shieldTint,
		int crosshair,
		int disabledShieldTint,
		int cobweb
	) {
		// Both maps are replaced rather than merged, so entries missing from the arguments are
		// dropped. Deletions and the active preset are kept, and the values are stored without
		// clamping.
		SELECTIONS.clear();
		SELECTIONS.putAll(selections);
		TOGGLES.clear();
		TOGGLES.putAll(toggles);
		shieldColor = shieldTint;
		crosshairSize = crosshair;
		disabledShieldColor = disabledShieldTint;
		cobwebOpacity = cobweb;
		write();
	}

	/**
	 * Rewrites the whole file from memory on every call. Default values (tint -1, crosshair 0,
	 * opacity 100, no preset) are left out, and load restores them as defaults. If saving fails,
	 * memory keeps the new state while the file keeps the old one.
	 */
	private static void write() {
		JsonObject sel = new JsonObject();
		SELECTIONS.forEach((c, id) -> sel.addProperty(c.id, id));
		JsonObject tg = new JsonObject();
		TOGGLES.forEach((t, on) -> tg.addProperty(t.id, on));
		JsonObject root = new JsonObject();
		root.add("selections", sel);
		root.add("toggles", tg);
		if (shieldColor >= 0) root.addProperty("shield_color", shieldColor);
		if (activeConfig != null) root.addProperty("active_config", activeConfig);
		if (crosshairSize > 0) root.addProperty("crosshair_size", crosshairSize);
		if (disabledShieldColor >= 0) root.addProperty("disabled_shield_color", disabledShieldColor);
		if (cobwebOpacity < 100) root.addProperty("cobweb_opacity", cobwebOpacity);
		if (!DELETED.isEmpty()) {
			JsonObject del = new JsonObject();
			DELETED.forEach((k, ids) -> {
				JsonArray a = new JsonArray();
				ids.forEach(a::add);
				del.add(k, a);
			});
			root.add("deleted", del);
		}
		try {
			Files.createDirectories(file().getParent());
			Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8);
		} catch (IOException e) {
			PackEditorClient.LOGGER.error("Could not save config", e);
		}
	}

	/** Persisted custom hotbar-shield tint, or -1 if unset (vanilla). */
	public static int shieldColor() {
		return shieldColor;
	}

	/** Persisted crosshair size 1..4, or 0 if unset (vanilla). */
	public static int crosshairSize() {
		return crosshairSize;
	}

	/** Persisted disabled-shield texture tint, -1 if unset. */
	public static int disabledShieldColor() {
		return disabledShieldColor;
	}

	/** Persisted cobweb overlay opacity, 0..100. */
	public static int cobwebOpacity() {
		return cobwebOpacity;
	}

	/** Remove a variant — a persisted delete. */
	public static void delete(Category c, String variantId) {
		// The set ignores duplicate ids and keeps delete order, which is the order the ids are
		// written to the file.
		DELETED.computeIfAbsent(c.id, k -> new LinkedHashSet<>()).add(variantId);
		write();
	}

	public static boolean isDeleted(Category c, String variantId) {
		// An unknown category gives an empty set, so the result is false.
		return DELETED.getOrDefault(c.id, Set.of()).contains(variantId);
	}

	/** Total number of deleted variants. */
	public static int deletedCount() {
		return DELETED.values().stream().mapToInt(Set::size).sum();
	}

	/** Clear all deletions. */
	public static void restoreDeleted() {
		DELETED.clear();
		write();
	}

	public static boolean get(Toggle t) {
		return TOGGLES.getOrDefault(t, false);
	}

	/** The saved toggle map (persisted), for applying exactly what was saved. */
	public static Map<Toggle, Boolean> toggles() {
		// Every Toggle gets an entry, and ones that were never saved appear as false.
		Map<Toggle, Boolean> copy = new EnumMap<>(Toggle.class);
		for (Toggle t : Toggle.values()) {
			copy.put(t, get(t));
		}
		return copy;
	}

	public static String get(Category c) {
		return SELECTIONS.getOrDefault(c, "vanilla");
	}

	public static void select(Category c, String variantId) {
		SELECTIONS.put(c, variantId);
		write();
	}

	/** A copy of every saved selection. */
	public static Map<Category, String> all() {
		Map<Category, String> copy = new EnumMap<>(Category.class);
		copy.putAll(SELECTIONS);
		return copy;
	}

	/** Position of a pack variant within a kept list (by creator, normalized), or -1. */
	private static int indexOf(List<String> names, ExternalPack pack) {
		for (int i = 0; i < names.size(); i++) {
			// Names are compared by normalized key, and the first matching entry decides the rank.
			if (ExternalPack.key(names.get(i)).equals(pack.key)) {
				return i;
			}
		}
		return -1;
	}

	/** The keep-list governing a category, with the gear copies sharing theirs. */
	private static List<String> keepFor(Category c) {
		// Lookup order: the category's own id, then (for diamond only) its counterpart's id, then
		// its list key. The result is null if none of these exist.
		List<String> own = KEEP.get(c.id);
		if (own == null && "diamond".equals(c.material())) {
			own = KEEP.get(c.counterpart().id); // a diamond piece falls back to its counterpart's keep-list
		}
		return own != null ? own : KEEP.get(c.listKey()); // otherwise the list-key's keep-list
	}

	/**
	 * Whether a variant is hidden by default — i.e. not on the keep-list
	 * for it (see {@link #KEEP}).
	 */
	public static boolean isHidden(Category c, Variant v) {
		if (v instanceof Variant.PackVariant pv) {
			List<String> keep = keepFor(c);
			if (keep != null) {
				// A non-null but empty keep-list hides every pack variant.
				return indexOf(keep, pv.pack) < 0;     // a live keep-list -> keep means visible
			}
			// No real keep-list -> fall back to the bundled hidden set.
			return indexOf(HIDDEN.getOrDefault(c.listKey(), List.of()), pv.pack) >= 0;
		}
		return false; // non-pack variants are always shown
	}

	/** Sort key: the creator's keep-list rank. */
	public static int sortKey(Category c, Variant v) {
		if (v instanceof Variant.PackVariant pv) {
			List<String> keep = keepFor(c);
			if (keep == null) {
				// Without a keep-list every variant gets 0, so they all tie.
				return 0; // no keep-list for this category
			}
			int i = indexOf(keep, pv.pack);
			// Ranks run 0, 1, 2 and so on, so 10000 sorts unranked packs after up to 10000 kept
			// ones. Unranked packs all tie with each other.
			return i >= 0 ? i : 10000; // unranked after all kept ranks
		}
		return 0;
	}
}
