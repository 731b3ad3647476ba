package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Game;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4722;
import net.minecraft.class_4730;
import net.minecraft.class_6880;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

/**
 * Tracks which living entities currently have a disabled shield, so their
 * shields can be drawn with the disabled-shield look.
 */
public final class ShieldDisabled {
    private ShieldDisabled() {}

    /** Shield sprites for a disabled shield, with and without a pattern. */
    public static final class_4730 SPRITE = sprite("entity/shield/ralrazo_disabled.png");
    public static final class_4730 SPRITE_NOPATTERN = sprite("entity/shield/ralrazo_disabled_nopattern.png");

    /**
     * Sprite ids carry no extension, so ".png" is cut off. For example,
     * "entity/shield/ralrazo_disabled".
     */
    private static class_4730 sprite(String texture) {
        return new class_4730(class_4722.field_21707,
                class_2960.method_60656(texture.substring(0, texture.length() - ".png".length())));
    }

    /** The entity whose shield is being rendered, if any. */
    public static class_1309 renderingEntity;

    /** How long (in ticks, 5 s) another entity's shield counts as disabled
     * after the disable sound. */
    private static final int DISABLE_TICKS = 100;

    /** Entity id -> game time the disable ends, for everyone but the local
     * player. The local player's state is read from the item cooldown. */
    private static final java.util.Map<Integer, Long> OTHERS = new java.util.HashMap<>();

    /** Called on joining a world: its entity ids and time are not the last world's. */
    public static void clear() { OTHERS.clear(); }

    public static boolean appliesTo(class_1309 e, class_1799 stack) {
        // A negative colour turns the disabled look off for everyone.
        if (PackEditorConfig.disabledShieldColor() < 0) return false;
        class_310 mc = class_310.method_1551();
        if (e == null || mc.field_1687 == null) return false;
        if (e == mc.field_1724) return Game.isCoolingDown(mc.field_1724, stack);
        // Expired entries are removed only here, when they are read.
        Long until = OTHERS.get(e.method_5628());
        if (until == null) return false;
        if (mc.field_1687.method_75260() >= until) {
            OTHERS.remove(e.method_5628());
            return false;
        }
        return true;
    }

    /** Called when a sound plays. The shield-disable sound marks the nearest
     * other living entity around it as disabled. */
    public static void onSound(class_6880<class_3414> sound, double x, double y, double z) {
        // Compared by sound id.
        if (!Game.soundId(sound).equals(Game.soundId(class_3417.field_15239))) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1309 nearest = null;
        // Squared distance: only entities within 2 blocks of the sound count.
        double best = 4.0;
        // The box reaches 2 blocks each way. The squared-distance test below trims it to a 2-block
        // radius. The local player is excluded.
        for (class_1309 p : mc.field_1687.method_8390(class_1309.class,
                new class_238(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2),
                l -> l != mc.field_1724)) {
            double d = p.method_5649(x, y, z);
            if (d < best) { best = d; nearest = p; }
        }
        // Re-arms on every hit: each disable sound restarts the countdown.
        if (nearest != null) OTHERS.put(nearest.method_5628(), mc.field_1687.method_75260() + DISABLE_TICKS);
    }

    /** Colour value that tags a component map as marked. */
    private static final int MARKER = -4280389;

    // Returns a copy of the components with the marker colour set.
    public static class_9323 mark(class_9323 data) {
        // Starts from all of data, then overrides only the colour.
        return class_9323.method_57827().method_57839(data).method_57840(class_9334.field_49639, MARKER).method_57838();
    }

    public static boolean isMarked(class_9323 data) {
        Integer v = data.method_58694(class_9334.field_49639);
        return v != null && v == MARKER;
    }
}
