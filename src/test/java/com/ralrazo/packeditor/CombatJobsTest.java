/*
 * Drives the combat features through their mixin handlers, the way the game's hooks would: status
 * packets for pops and deaths, sound packets for mace smashes and shield breaks, and the attack
 * hook that records whom the player hit. Each test starts a game, joins a world and places players
 * with the InGameTest helpers. It then reads the results off CombatTracker, the world's entity,
 * particle and firework lists, or the values the handlers return. Static Effects settings changed
 * here are written back after each test by InGameTest.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.ralrazo.packeditor.mixin.ClientPlayNetworkHandlerMixin;
import com.ralrazo.packeditor.mixin.ClientPlayerInteractionManagerMixin;
import com.ralrazo.packeditor.mixin.PlayerEntityRendererMixin;
import com.ralrazo.packeditor.mixin.ShieldModelRendererMixin;
import com.ralrazo.packeditor.mixin.SpecialItemModelMixin;

import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_10055;
import net.minecraft.class_10509;
import net.minecraft.class_11566;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1538;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9323;

import org.junit.jupiter.api.Test;

/** Totem pops, kill effects, the mace ring and disabled shields, from the network and attack hooks. */
class CombatJobsTest extends InGameTest {
    /**
     * One handler instance is used for both the status and the sound hooks in every test.
     */
    final ClientPlayNetworkHandlerMixin net = new ClientPlayNetworkHandlerMixin();

    /**
     * Wraps e and the status byte in a class_2663 packet and passes it to the status handler, with
     * the trailing null as the handler's last argument.
     */
    void status(class_1297 e, int status) throws Exception {
        hook(net, "status", new class_2663(e, (byte) status), null);
    }

    void hit(class_1297 target) throws Exception {
        // Records a hit by the joined player, client.field_1724, on target, as the attack hook
        // would; later deaths are judged against these hits.
        hook(new ClientPlayerInteractionManagerMixin(), "rememberHit", client.field_1724, target, null);
    }

    /**
     * Only class_1538 entities whose cosmetic() is true are counted, so these are the ones the
     * mod's effects spawned and not any other class_1538 in the world.
     */
    List<class_1538> bolts() {
        return client.field_1687.entities.stream().filter(e -> e instanceof class_1538 b && b.cosmetic()).map(e -> (class_1538) e).toList();
    }

    @Test
    void totemPopsAreCountedShownAndReset() throws Exception {
        start(null);
        join();
        class_742 foe = player(0, 3);
        // Two status-35 packets for the same player bring foe's count to 2.
        status(foe, 35);
        status(foe, 35);
        class_10055 state = new class_10055();
        state.field_53337 = class_2561.method_43470("Foe");
        hook(new PlayerEntityRendererMixin(), "nameExtras", foe, state, 1f, null);
        // The count is appended after two spaces with a ×, and the first sibling of the name
        // carries the colour that popColorFor picks for 2.
        assertEquals("Foe  ×2", state.field_53337.getString());
        assertEquals(Effects.popColorFor(2), ((class_5250) state.field_53337).method_10855().get(0).method_10866().color());

        // The key press only takes effect on the next client tick, which clears foe's count and
        // shows the overlay message.
        PackEditorClient.resetPopsKey().press();
        KnotClient.tick(client);
        assertEquals(0, CombatTracker.pops(foe.method_5667()));
        assertEquals("Totem pop counts reset", client.field_1705.overlay().getString());
    }

    @Test
    void yourKillPlaysTheEffectAndOthersDeathsNone() throws Exception {
        start(null);
        join();
        Effects.killEffect = Effects.KillEffect.BOTH;
        class_742 foe = player(2, 0), stranger = player(40, 0);
        // foe pops and is hit by the player; stranger is 40 blocks off and never hit, and its
        // status-3 death must produce nothing.
        status(foe, 35);
        hit(foe);
        status(stranger, 3);
        // Neither the pop, the hit nor the stranger's death spawns a bolt or a firework.
        assertTrue(bolts().isEmpty() && client.field_1687.fireworks.isEmpty());

        KnotClient.tick(client);
        // The hit foe's death resets its pop count. With KillEffect.BOTH it spawns one bolt at
        // foe's x of 2.0 and a firework whose only colour is Effects.killColor.
        status(foe, 3);
        assertEquals(0, CombatTracker.pops(foe.method_5667()));
        assertEquals(2.0, bolts().get(0).method_23317());
        assertEquals(List.of(Effects.killColor), client.field_1687.fireworks.get(0).get(0).colors());
    }

    @Test
    void crystalHitCountsNearbyDeathsOnlyInItsOwnWorld() throws Exception {
        start(null);
        join();
        Effects.killEffect = Effects.KillEffect.LIGHTNING;
        // The crystal hit happens at world time 5000. The second join() builds a new world, so
        // that hit stays with the old one.
        client.field_1687.time = 5000;
        hit(new class_1511());
        // another server, whose clock is behind
        join();
        // A death 3 blocks away in the new world is not credited to the old world's crystal hit.
        status(player(3, 0), 3);
        assertTrue(bolts().isEmpty());

        // After a crystal hit in this world, the same kind of death nearby spawns exactly one
        // bolt.
        hit(new class_1511());
        status(player(3, 0), 3);
        assertEquals(1, bolts().size());
    }

    @Test
    void maceSmashRingsGrowThenEnd() throws Exception {
        start(null);
        join();
        Effects.maceBoom = true;
        class_638 world = client.field_1687;
        class_2960 heavy = class_3417.field_49924.comp_3319();
        // With maceBoom on, a class_3417.field_49924 sound at 10, 64, 10 plays an explosion sound
        // and then the packet's own sound. It also starts a ring centred on x 10, z 10.
        hook(net, "sound", new class_2767(new class_6880<>(new class_5321<>(heavy), class_3417.field_49924), 10, 64, 10), null);
        assertEquals(List.of("minecraft:entity.generic.explode", heavy.toString()),
                client.method_1483().playing().stream().map(s -> s.method_4775().toString()).toList());
        // Particles are cleared before each tick, so only that tick's ring is counted. Tick 0 has
        // 14 points at radius 0.5; tick 6 has 14 + 36 = 50 points at 0.5 + 3.3 = 3.8; tick 7 has
        // none.
        for (int t = 0; t < 8; t++) {
            world.particles.clear();
            KnotClient.tick(client);
            // a heavy ring shows 7 ticks, 14 points more and 0.55 wider each tick
            assertEquals(t < 7 ? 14 + 6 * t : 0, world.particles.size());
            for (var p : world.particles) {
                assertEquals(Effects.maceColor, ((class_2390) p.effect()).color());
                assertEquals(0.5 + t * 0.55, Math.hypot(p.x() - 10, p.z() - 10), 1e-9);
            }
        }
    }

    @Test
    void shieldBreakDisablesTheNearestOthersShieldFor100Ticks() throws Exception {
        // The config sets the disabled shield colour. The class_3417.field_15239 sound at the
        // origin then marks near, at distance 1, rather than farther, at 1.5.
        start("{\"disabled_shield_color\":16711680}");
        class_746 me = join();
        class_742 near = player(1, 0), farther = player(0, 1.5);
        hook(net, "sound", new class_2767(class_3417.field_15239, 0, 64, 0), null);
        class_9323 data = class_9323.method_57827().method_57838();
        class_1799 shield = new class_1799(class_1802.field_8255);
        // vanilla always returns the same data object, so any other result shows the handler
        // marked the shield.
        Operation<Object> vanilla = args -> data;
        SpecialItemModelMixin special = new SpecialItemModelMixin();
        Object marked = hook(special, "markDisabledShield", new class_10509(), shield, vanilla, (class_11566) () -> near);
        ShieldModelRendererMixin renderer = new ShieldModelRendererMixin();
        // The renderer hooks return the disabled sprites only for marked data, and null for the
        // unmarked data.
        assertEquals(ShieldDisabled.SPRITE, hook(renderer, "disabledBase", null, marked));
        assertEquals(ShieldDisabled.SPRITE_NOPATTERN, hook(renderer, "disabledNoPattern", null, marked));
        assertNull(hook(renderer, "disabledBase", null, data));
        assertSame(data, hook(special, "markDisabledShield", new class_10509(), shield, vanilla, (class_11566) () -> farther));
        // your own shield: while the item cools down
        assertSame(data, hook(special, "markDisabledShield", new class_10509(), shield, vanilla, (class_11566) () -> me));
        // Putting the shield item on the player's cooldown list is what makes the player's own
        // shield marked.
        me.method_7357().items.add(class_1802.field_8255);
        assertNotSame(data, hook(special, "markDisabledShield", new class_10509(), shield, vanilla, (class_11566) () -> me));

        // Moving world time on by 100 ticks ends near's disable.
        client.field_1687.time += 100;
        assertSame(data, hook(special, "markDisabledShield", new class_10509(), shield, vanilla, (class_11566) () -> near));
    }
}
