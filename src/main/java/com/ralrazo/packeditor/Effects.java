/*
 * Holds the editor's combat, HUD, hand-position and hitbox options as mutable static fields, with
 * the field initialisers serving as defaults. load() reads a JSON object from the config directory
 * and overwrites only the fields whose keys are present. It uses small typed readers that mask
 * colours, clamp opacity and fall back on unknown enum names. save() rewrites every key from the
 * current field values, including a marker key that lets load() reset the hand offsets and sizes
 * once. popColorFor and mix are pure helpers that turn the options into 0xRRGGBB colours.
 */
package com.ralrazo.packeditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Live, persisted combat/HUD effect options the editor renders. Every field is
 * {@code public static} so screens read and write one place. Persists to
 * {@code awerialspackeditor_effects.json} in the config directory.
 */
public final class Effects {
    private Effects() {}

    /**
     * The label is the text shown to the user, while name() is what save() writes and enumOr()
     * parses back, so renaming a constant makes stored values fall back to the current setting;
     * the same holds for TintTarget and PopAnimation.
     */
    public enum KillEffect {
        OFF("Off"), LIGHTNING("Lightning"), FIREWORK("Firework"), BOTH("Both");
        public final String label;
        KillEffect(String label) { this.label = label; }
    }

    public enum TintTarget {
        PLAYER("Player"), ARMOUR("Armour"), BOTH("Both");
        public final String label;
        TintTarget(String label) { this.label = label; }
    }

    public enum PopAnimation {
        NORMAL("Normal"), SHORT("Short"), NONE("None");
        public final String label;
        PopAnimation(String label) { this.label = label; }
    }

    public static boolean popCounter = true;
    /**
     * Colour fields hold 0xRRGGBB with no alpha byte; color() masks loaded values to the low 24
     * bits to keep it that way.
     */
    public static int popColor = 0xFFD93B;
    /**
     * When true, popColorFor ignores popColor and picks a colour from the pop count instead.
     */
    public static boolean popColorByCount = true;

    public static boolean damageTint = false;
    public static int tintColor = 0x9D7BFF;
    public static boolean tintGradient = false;
    public static int tintColor2 = 0x00E9FF;
    public static int tintOpacity = 30;      // 0-100
    public static TintTarget tintTarget = TintTarget.PLAYER;

    public static boolean hitParticles = false;
    public static int hitColor = 0xFF6BD5;
    public static KillEffect killEffect = KillEffect.OFF;
    public static int killColor = 0x9D7BFF;
    public static boolean crystalOutline = false;
    public static int outlineColor = 0xD93BFF;

    public static boolean maceRing = true;
    public static int maceColor = 0x00E9FF;
    public static boolean maceBoom = false;
    public static boolean spearCharge = true;

    public static boolean totemParticles = false;
    public static int totemColor = 0x9D7BFF;
    public static PopAnimation popAnimation = PopAnimation.NORMAL;
    public static boolean durabilityWarning = true;
    public static boolean customTitle = true;

    // Hand position (x/y/z) + size per hand.
    public static float mainX = 0f, mainY = 0f, mainZ = 0f;
    public static float offX = 0f, offY = 0f, offZ = 0f;
    /**
     * Sizes default to 1 and offsets to 0, and load() uses those fixed values as fallbacks rather
     * than the current field values.
     */
    public static float mainSize = 1f, offSize = 1f;

    // Hitboxes.
    public static boolean hitboxColours = false;
    public static int hitboxColor = 0xFFFFFF;
    public static int eyeColor = 0xFF0000;
    public static int lookColor = 0x0000FF;

    /**
     * Pretty printing only affects how the file is laid out; load() accepts any JSON object.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolved on every call from the loader's config directory, so save() and load() use the same
     * location.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor_effects.json");
    }

    /** Loads combat/HUD options from config, falling back to defaults. */
    public static void load() {
        Path path = file();
        // A missing file leaves every field at its initialiser, and nothing is written until
        // save() runs.
        if (!Files.isRegularFile(path)) return;
        try {
            JsonObject json = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for an empty file, which is then treated like a missing one.
            if (json == null) return;
            popCounter = bool(json, "pop_counter", popCounter);
            popColor = color(json, "pop_color", popColor);
            popColorByCount = bool(json, "pop_color_by_count", popColorByCount);
            // The value is read as a float, truncated to an int, then clamped: 150 becomes 100, -5
            // becomes 0 and 42.7 becomes 42.
            tintOpacity = Math.max(0, Math.min(100, (int) num(json, "tint_opacity", tintOpacity)));
            // Through enumOr, unknown or differently cased names such as "both" keep the current
            // value.
            tintTarget = json.has("tint_target") ? enumOr(TintTarget.class, json.get("tint_target").getAsString(), tintTarget) : tintTarget;
            damageTint = bool(json, "damage_tint", damageTint);
            tintColor = color(json, "tint_color", tintColor);
            tintGradient = bool(json, "tint_gradient", tintGradient);
            tintColor2 = color(json, "tint_color_2", tintColor2);
            hitParticles = bool(json, "hit_particles", hitParticles);
            hitColor = color(json, "hit_color", hitColor);
            killEffect = json.has("kill_effect") ? enumOr(KillEffect.class, json.get("kill_effect").getAsString(), killEffect) : killEffect;
            killColor = color(json, "kill_color", killColor);
            crystalOutline = bool(json, "crystal_outline", crystalOutline);
            outlineColor = color(json, "outline_color", outlineColor);
            maceRing = bool(json, "mace_ring", maceRing);
            maceColor = color(json, "mace_color", maceColor);
            maceBoom = bool(json, "mace_boom", maceBoom);
            spearCharge = bool(json, "spear_charge", spearCharge);
            totemParticles = bool(json, "totem_particles", totemParticles);
            totemColor = color(json, "totem_color", totemColor);
            popAnimation = json.has("pop_animation") ? enumOr(PopAnimation.class, json.get("pop_animation").getAsString(), popAnimation) : popAnimation;
            durabilityWarning = bool(json, "durability_warning", durabilityWarning);
            customTitle = bool(json, "custom_title", customTitle);
            // Unlike the other options, an absent hand key resets to 0 or 1 instead of keeping the
            // current value.
            mainX = num(json, "main_x", 0f); mainY = num(json, "main_y", 0f); mainZ = num(json, "main_z", 0f);
            offX = num(json, "off_x", 0f); offY = num(json, "off_y", 0f); offZ = num(json, "off_z", 0f);
            mainSize = num(json, "main_size", 1f); offSize = num(json, "off_size", 1f);
            hitboxColours = bool(json, "hitbox_colours", hitboxColours);
            hitboxColor = color(json, "hitbox_color", hitboxColor);
            eyeColor = color(json, "eye_color", eyeColor);
            lookColor = color(json, "look_color", lookColor);

            // One-time migration: reset the hand props. The marker key written
            // by save() makes it run only once.
            if (!json.has("hands_reset_v2")) {
                // This runs after every other key has been read, so the save() below writes the
                // loaded options back together with the zeroed hands and the marker, and later
                // loads skip this block.
                mainX = mainY = mainZ = offX = offY = offZ = 0f;
                mainSize = offSize = 1f;
                save();
            }
        } catch (Exception e) {
            // A value of the wrong JSON type throws inside the typed readers and stops reading at
            // that key. Fields assigned before it keep the file's values, and later ones keep
            // their previous values.
            PackEditorClient.LOGGER.warn("Could not read effects settings", e);
        }
    }

    /** Writes the current combat/HUD options to config. */
    public static void save() {
        // A fresh object holding every key is built each time, so any key not listed here is
        // dropped from the file.
        JsonObject json = new JsonObject();
        json.addProperty("pop_counter", popCounter);
        json.addProperty("pop_color", popColor);
        json.addProperty("pop_color_by_count", popColorByCount);
        json.addProperty("tint_opacity", tintOpacity);
        json.addProperty("tint_target", tintTarget.name());
        json.addProperty("damage_tint", damageTint);
        json.addProperty("tint_color", tintColor);
        json.addProperty("tint_gradient", tintGradient);
        json.addProperty("tint_color_2", tintColor2);
        json.addProperty("hit_particles", hitParticles);
        json.addProperty("hit_color", hitColor);
        json.addProperty("kill_effect", killEffect.name());
        json.addProperty("kill_color", killColor);
        json.addProperty("crystal_outline", crystalOutline);
        json.addProperty("outline_color", outlineColor);
        json.addProperty("mace_ring", maceRing);
        json.addProperty("mace_color", maceColor);
        json.addProperty("mace_boom", maceBoom);
        json.addProperty("spear_charge", spearCharge);
        json.addProperty("totem_particles", totemParticles);
        json.addProperty("totem_color", totemColor);
        json.addProperty("pop_animation", popAnimation.name());
        json.addProperty("durability_warning", durabilityWarning);
        json.addProperty("custom_title", customTitle);
        json.addProperty("main_x", mainX);
        json.addProperty("main_y", mainY);
        json.addProperty("main_z", mainZ);
        json.addProperty("off_x", offX);
        json.addProperty("off_y", offY);
        json.addProperty("off_z", offZ);
        json.addProperty("main_size", mainSize);
        json.addProperty("off_size", offSize);
        // Always true; load() only checks whether the key is present.
        json.addProperty("hands_reset_v2", true);
        json.addProperty("hitbox_colours", hitboxColours);
        json.addProperty("hitbox_color", hitboxColor);
        json.addProperty("eye_color", eyeColor);
        json.addProperty("look_color", lookColor);
        try {
            // Creates the config directory if it is absent. A failure is only logged, so the
            // in-memory options stay as set.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PackEditorClient.LOGGER.error("Could not save effects settings", e);
        }
    }

    private static boolean bool(JsonObject o, String k, boolean d) { return o.has(k) ? o.get(k).getAsBoolean() : d; }
    /**
     * The mask drops any alpha byte; for example, 0xFF9D7BFF read as an int yields 0x9D7BFF.
     */
    private static int color(JsonObject o, String k, int d) { return o.has(k) ? o.get(k).getAsInt() & 0xFFFFFF : d; }
    private static float num(JsonObject o, String k, float d) { return o.has(k) ? o.get(k).getAsFloat() : d; }
    /**
     * Enum.valueOf needs the exact constant name, and a mismatch returns the fallback d instead of
     * failing the load.
     */
    private static <E extends Enum<E>> E enumOr(Class<E> type, String name, E d) {
        try { return Enum.valueOf(type, name); } catch (IllegalArgumentException e) { return d; }
    }

    /** Popup colour for a pop count (static, or green->red ramp). */
    public static int popColorFor(int pops) {
        // With the ramp on, counts fall into five bands: up to 2, 3-4, 5-6, 7-8, and 9 or more.
        // For example, 5 pops returns the third band's colour, and zero or negative counts land in
        // the first band.
        if (!popColorByCount) return popColor;
        if (pops <= 2) return 0x55FF55;
        if (pops <= 4) return 0x00AA00;
        if (pops <= 6) return 0xFFFF55;
        if (pops <= 8) return 0xFFAA00;
        return 0xFF5555;
    }

    /** Linear blend of two 0xRRGGBB colours at {@code t} ∈ 0..1. */
    public static int mix(int a, int b, float t) {
        // Each channel is interpolated separately. Blending 0x000000 towards 0xFF0000 at t = 0.5
        // gives red 0 + 255 × 0.5 = 127.5, which rounds to 128, so the result is 0x800000.
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
