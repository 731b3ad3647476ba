/*
 * Static wrappers that keep raw game calls for entities, sounds, particles, item cooldowns and
 * lunge charge in one place. The class holds no state: every helper takes the client world or the
 * player as an argument and returns or acts at once.
 */
package com.ralrazo.packeditor.compat;

import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_9334;

/** Game-side helpers for entities, sounds, particles and items. */
public final class Game {
    private Game() {}

    /** A cosmetic-only lightning bolt visible to the local player. */
    public static void cosmeticLightning(class_638 world, class_243 position) {
        class_1538 bolt = class_1299.field_6112.method_5883(world, class_3730.field_16461);
        // If the entity type cannot create a bolt, the method returns without adding anything to
        // the world.
        if (bolt == null) return;
        bolt.method_29495(position);
        // The flag is set to true before the bolt is added, in line with the cosmetic-only
        // contract above.
        bolt.method_29498(true);
        // The bolt is added to the client world passed in, so it exists only on this client.
        world.method_53875(bolt);
    }

    /** Id of a registry-held sound. */
    public static class_2960 soundId(class_6880<class_3414> sound) {
        // Unwraps the registry holder to its sound event, then reads the same id the bare-event
        // overload returns.
        return sound.comp_349().comp_3319();
    }

    /** Id of a bare sound event. */
    public static class_2960 soundId(class_3414 sound) {
        return sound.comp_3319();
    }

    public static void playSound(class_638 world, double x, double y, double z,
            class_3414 sound, float volume, float pitch) {
        // Always plays in one fixed sound category, which callers cannot change.
        world.method_8486(x, y, z, sound, class_3419.field_15248, volume, pitch, false);
    }

    public static class_2394 dust(int rgb, float scale) {
        return new class_2390(rgb, scale);
    }

    public static void particle(class_638 world, class_2394 type,
            double x, double y, double z, double dx, double dy, double dz) {
        world.method_8406(type, x, y, z, dx, dy, dz);
    }

    /** Whether the stack's item is on cooldown for the player. */
    public static boolean isCoolingDown(class_1657 player, class_1799 stack) {
        return player.method_7357().method_7904(stack);
    }

    /** 0..1 lunge charge of the main-hand item, or -1 if that item cannot lunge. */
    public static float lungeCharge(class_1657 player, float partialTickTime) {
        class_1799 spear = player.method_6047();
        // If the main-hand item lacks this component, the result is -1 before any enchantment is
        // checked.
        if (spear.method_58694(class_9334.field_63631) == null) return -1f;
        boolean hasLunge = false;
        // Scans every enchantment on the item without stopping early; one match is enough to set
        // hasLunge.
        for (class_6880<class_1887> enchantment : spear.method_58657().method_57534()) {
            if (enchantment.method_40225(class_1893.field_63420)) hasLunge = true;
        }
        if (!hasLunge) return -1f;
        // The component is read with a default of 0 when it is absent.
        float useDelay = spear.method_58695(class_9334.field_63635, 0.0f);
        // A zero or negative delay becomes 1, so the division below never divides by zero.
        if (useDelay <= 0f) useDelay = 1f;
        // The ratio is capped at 1 but has no lower bound. For example, a player value of 0.1 with
        // a delay of 0.5 gives 0.2, and 0.5 with a delay of 0.25 gives 2, which is capped to 1.
        return Math.min(1f, player.method_7261(partialTickTime) / useDelay);
    }
}
