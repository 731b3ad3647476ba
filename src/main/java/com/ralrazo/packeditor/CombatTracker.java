package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Game;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1657;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_9283;

/**
 * Client-side pvp tracking: totem pops per player, effects on kills you made, and the mace ring/boom.
 */
public final class CombatTracker {
    private CombatTracker() {}

    private static final Map<UUID, Integer> POPS = new HashMap<>();
    private static int lastHitId = -1;
    /**
     * Starting at -1000 means neither time window below can match before the first recorded hit.
     */
    private static long lastHitTime = -1000L;
    private static long lastCrystalHitTime = -1000L;
    /**
     * Each ring is x, y, z, then its age in ticks, then 1 when heavy and 0 when light.
     */
    private static final List<double[]> RINGS = new ArrayList<>(); // x, y, z, age, heavy

    public static int pops(UUID player) { return POPS.getOrDefault(player, 0); }

    public static void resetPops() { POPS.clear(); }

    /** Handles an entity status byte: 35 counts a totem pop, 3 is a death. */
    public static void onStatus(class_1297 e, byte status) {
        if (e == null) return;
        class_310 mc = class_310.method_1551();
        if (status == 35 && e instanceof class_1657 player) {
            // Pops are counted only while popCounter is on. A death still clears the count either
            // way.
            if (Effects.popCounter) POPS.merge(player.method_5667(), 1, Integer::sum);
        } else if (status == 3 && e instanceof class_1657 player) {
            POPS.remove(player.method_5667());
            // Your own death never triggers the effect, and the world must exist to read the
            // current time.
            if (player != mc.field_1724 && mc.field_1687 != null && killedByYou(player, mc.field_1687.method_75260())) {
                killEffect(player);
            }
        }
    }

    /** Only effect kills you caused, so other people's pvp doesn't fling fireworks at strangers. */
    private static boolean killedByYou(class_1657 player, long now) {
        // A direct hit counts if the victim was the last thing you hit, within 100 time units.
        if (player.method_5628() == lastHitId && now - lastHitTime <= 100L) return true;
        class_310 mc = class_310.method_1551();
        // A crystal hit names no victim, so it needs a shorter window of 40 and the victim within
        // the 256.0 bound of method_5858 to you.
        return now - lastCrystalHitTime <= 40L
                && mc.field_1724 != null && player.method_5858(mc.field_1724) < 256.0;
    }

    /** Records an attack you made, on a crystal or on anything else. */
    public static void onAttack(class_1297 target) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // Crystal hits are kept apart so that breaking a crystal doesn't overwrite the last entity
        // you hit.
        if (target instanceof class_1511) {
            lastCrystalHitTime = mc.field_1687.method_75260();
        } else {
            lastHitId = target.method_5628();
            lastHitTime = mc.field_1687.method_75260();
        }
    }

    /** Client-only flair on the body: lightning, a firework, or both, per the setting. */
    private static void killEffect(class_1657 player) {
        Effects.KillEffect kill = Effects.killEffect;
        class_310 mc = class_310.method_1551();
        if (kill == Effects.KillEffect.OFF || mc.field_1687 == null) return;
        class_243 pos = new class_243(player.method_23317(), player.method_23318(), player.method_23321());
        if (kill == Effects.KillEffect.LIGHTNING || kill == Effects.KillEffect.BOTH) {
            Game.cosmeticLightning(mc.field_1687, pos);
        }
        if (kill == Effects.KillEffect.FIREWORK || kill == Effects.KillEffect.BOTH) {
            class_9283.class_1782 shape = class_9283.class_1782.field_7977;
            class_9283 explosion = new class_9283(shape, IntList.of(Effects.killColor), IntList.of(0xFFFFFF), true, true);
            // The firework bursts 1.5 above the body's position.
            mc.field_1687.method_8547(pos.field_1352, pos.field_1351 + 1.5, pos.field_1350, 0.0, 0.0, 0.0, List.of(explosion));
        }
    }

    /** Handles a played sound, picking out the mace ground smashes. */
    public static void onSound(class_6880<class_3414> sound, double x, double y, double z) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_2960 id = Game.soundId(sound);
        boolean heavy = id.equals(Game.soundId(class_3417.field_49924));
        // Only the two mace smash sounds go on; anything else returns here.
        if (!heavy && !id.equals(Game.soundId(class_3417.field_49785))) return;
        if (Effects.maceRing) RINGS.add(new double[]{x, y, z, 0, heavy ? 1 : 0});
        if (heavy && Effects.maceBoom) {
            // A high-pitched explosion and a lower heavy smash on top of vanilla.
            Game.playSound(mc.field_1687, x, y, z, class_3417.field_15152.comp_349(), 0.7f, 1.6f);
            Game.playSound(mc.field_1687, x, y, z, class_3417.field_49924, 1.2f, 0.7f);
        }
    }

    /** Expand the rings, draw them and cull the finished ones. */
    public static void tick(class_310 mc) {
        // With no world, pending rings are dropped rather than kept for the next one.
        if (mc.field_1687 == null) { RINGS.clear(); return; }
        RINGS.removeIf(ring -> {
            // t is the age before this tick's increment. A heavy ring draws for t 0 to 6 and a
            // light one for t 0 to 4.
            int t = (int) ring[3]++;
            int max = ring[4] > 0 ? 7 : 5;
            if (t >= max) return true;
            // Radius grows from 0.5 at t=0 to 2.7 at t=4 and 3.8 at t=6. Points grow from 14 to 50
            // while dust size drops from 1.4 to 0.8.
            double radius = 0.5 + t * 0.55;
            int density = 14 + t * 6; // more points, smaller dust as it expands
            class_2394 dust = Game.dust(Effects.maceColor, 1.4f - t * 0.1f);
            for (int i = 0; i < density; i++) {
                double angle = Math.PI * 2 * i / density;
                Game.particle(mc.field_1687, dust,
                        ring[0] + Math.cos(angle) * radius, ring[1] + 0.15, ring[2] + Math.sin(angle) * radius,
                        0, 0.02, 0);
            }
            return false;
        });
    }

    public static void clear() {
        POPS.clear();
        RINGS.clear();
        lastHitId = -1;
        lastCrystalHitTime = -1000L;
    }
}
