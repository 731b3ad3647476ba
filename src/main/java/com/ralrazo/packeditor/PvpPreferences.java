/*
 * Holds the PvP settings in static fields: a volume level per Sound, two shield heights, the sky
 * pack name, and the enemy highlight with its colour. load resets every value to its default, then
 * applies what the preferences JSON holds. The setters change memory only, until save writes the
 * whole set back. playbackVolume maps a full sound id through BY_ID to its Sound and scales by
 * that sound's level.
 */
package com.ralrazo.packeditor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * PvP sound levels, shield heights, the imported sky and the enemy crosshair
 * highlight. Read at start from {@code config/awerialspackeditor/preferences.json}.
 */
public final class PvpPreferences {
    private PvpPreferences() {}

    /** The sounds with their own volume level, and the sound ids each covers. */
    public enum Sound {
        /**
         * Each constant's name is its key under "sounds" in the file, so renaming one loses its
         * saved level. Its ordinal indexes LEVELS.
         */
        TOTEM("Totem pop", "item.totem.use"),
        EXPLOSION("Explosions", "entity.generic.explode"),
        ANCHOR("Respawn anchor charge", "block.respawn_anchor.charge", "block.respawn_anchor.deplete"),
        HITS("Hits", "entity.player.attack.crit", "entity.player.attack.strong", "entity.player.attack.sweep",
                "entity.player.attack.knockback", "entity.player.attack.weak", "entity.player.attack.nodamage"),
        HURT("Player hurt", "entity.player.hurt"),
        SHIELD("Shield block & break", "item.shield.block", "item.shield.break"),
        MACE("Mace smash", "item.mace.smash_air", "item.mace.smash_ground", "item.mace.smash_ground_heavy"),
        PEARL("Ender pearl", "entity.ender_pearl.throw"),
        WIND("Wind charge", "entity.wind_charge.throw", "entity.wind_charge.wind_burst"),
        ARMOUR("Armour break", "entity.item.break"),
        EATING("Eating", "entity.generic.eat", "entity.player.burp");

        public final String label;
        private final String[] ids;
        Sound(String label, String... ids) { this.label = label; this.ids = ids; }
    }

    /**
     * Keys carry the "minecraft:" namespace, so playbackVolume finds a sound only when given its
     * full id.
     */
    private static final Map<String, Sound> BY_ID = new HashMap<>();
    private static final int[] LEVELS = new int[Sound.values().length];
    private static int held = 50, blocking = 50, enemyColour = 0xFF5555;
    private static boolean enemyHighlight;
    private static String sky = "";

    static {
        for (Sound s : Sound.values()) for (String id : s.ids) BY_ID.put("minecraft:" + id, s);
        // Levels start at 100, so a listed sound plays at raw times master until a level is
        // changed.
        Arrays.fill(LEVELS, 100);
    }

    /** Reads the preferences at start; missing ones take their defaults. */
    public static void load() {
        // Defaults are restored first, so a reload drops values that are no longer in the file.
        Arrays.fill(LEVELS, 100);
        held = blocking = 50; sky = ""; enemyHighlight = false; enemyColour = 0xFF5555;
        try {
            if (Files.isRegularFile(file())) {
                JsonObject o = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject levels = o.getAsJsonObject("sounds");
                // When the "sounds" object is missing, every level stays at 100.
                for (Sound s : Sound.values()) if (levels != null && levels.has(s.name())) LEVELS[s.ordinal()] = levels.get(s.name()).getAsInt();
                if (o.has("held")) held = o.get("held").getAsInt();
                if (o.has("blocking")) blocking = o.get("blocking").getAsInt();
                if (o.has("sky")) sky = o.get("sky").getAsString();
                if (o.has("enemy_highlight")) enemyHighlight = o.get("enemy_highlight").getAsBoolean();
                // Only the low 24 bits are kept, so an ARGB value in the file loses its alpha.
                if (o.has("enemy_colour")) enemyColour = o.get("enemy_colour").getAsInt() & 0xFFFFFF;
            }
        } catch (Exception e) {
            // A failure part-way keeps the values read before it and the defaults for the rest.
            // For example, a non-number "held" keeps the sound levels but resets "held" and
            // everything read after it.
            PackEditorClient.LOGGER.warn("Could not read PvP preferences", e);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("preferences.json");
    }

    /** Writes every preference to the config folder. */
    public static void save() throws IOException {
        JsonObject o = new JsonObject(), levels = new JsonObject();
        for (Sound s : Sound.values()) levels.addProperty(s.name(), LEVELS[s.ordinal()]);
        o.add("sounds", levels);
        o.addProperty("held", held);
        o.addProperty("blocking", blocking);
        o.addProperty("sky", sky);
        o.addProperty("enemy_highlight", enemyHighlight);
        o.addProperty("enemy_colour", enemyColour);
        Files.createDirectories(file().getParent());
        Files.writeString(file(), o.toString(), StandardCharsets.UTF_8);
    }

    /** Volume level 0..100 of a listed sound. */
    public static int level(Sound s) { return LEVELS[s.ordinal()]; }
    /**
     * No range check here or in load; only playbackVolume bounds the result.
     */
    public static void level(Sound s, int level) { LEVELS[s.ordinal()] = level; }

    /** A listed sound plays at its own level times master; any other keeps the vanilla volume. */
    public static float playbackVolume(String soundId, float raw, float vanilla, float master) {
        Sound s = BY_ID.get(soundId);
        // With raw 1.0, level 50 and master 0.8, the volume is 0.4. The product is clamped to
        // 0..1, so a level over 100 cannot go past full volume.
        return s == null ? vanilla : Math.max(0f, Math.min(1f, raw * LEVELS[s.ordinal()] / 100f * master));
    }

    /** Held and blocking shield heights in percent; 50 is the preset height, 0 hides the shield. */
    public static int held() { return held; }
    public static int blocking() { return blocking; }
    /**
     * Both values are stored as given, with no range check.
     */
    public static void heights(int held, int blocking) { PvpPreferences.held = held; PvpPreferences.blocking = blocking; }

    /** File name of the user pack whose sky is imported, or "" for the original sky. */
    public static String sky() { return sky; }
    public static void sky(String name) { sky = name; }

    public static boolean enemyHighlight() { return enemyHighlight; }
    public static void enemyHighlight(boolean on) { enemyHighlight = on; }
    /** RGB of the crosshair when it is on an enemy. */
    public static int enemyColour() { return enemyColour; }
    public static void enemyColour(int rgb) { enemyColour = rgb & 0xFFFFFF; }
}
