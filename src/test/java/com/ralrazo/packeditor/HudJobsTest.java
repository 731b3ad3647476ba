/*
 * Calls the HUD and title screen handlers with a 427×240 draw context that records every call, and
 * checks the calls they make. The armour warning, the lunge charge ring and the enemy crosshair
 * read the joined player's items or the client's current hit result. The crosshair handler either
 * draws a tinted copy of the crosshair sprite or calls the wrapped original. The title tests
 * render the backdrop directly and replace the splash through the shadowed field.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.ralrazo.packeditor.mixin.InGameHudMixin;
import com.ralrazo.packeditor.mixin.TitleScreenMixin;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_8519;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

/** The HUD's extras, the enemy crosshair and the title screen, from the HUD and title screen hooks. */
class HudJobsTest extends InGameTest {
    final InGameHudMixin hud = new InGameHudMixin();
    /**
     * Every draw call made on ctx is recorded and read back with drawn().
     */
    final class_332 ctx = new class_332(427, 240);

    @Test
    void armourBelowTenPercentIsWarned() throws Exception {
        start(null);
        class_746 me = join();
        class_1799 chest = new class_1799(class_1802.field_22028), wings = new class_1799(class_1802.field_8833);
        // Damage of 592 − 59 leaves the chest 59 of 592, or 9.97%, which is drawn as 9%, so the
        // percentage is cut down rather than rounded. The wings keep 44 of 432, or 10.19%, and
        // draw nothing.
        chest.method_7974(592 - 59);
        wings.method_7974(432 - 44);
        me.armour.put(class_1304.field_6174, chest);
        me.armour.put(class_1304.field_6172, wings);
        hook(hud, "hudExtras", ctx, new class_9779(), null);
        assertEquals(List.of(List.of("item", chest)), drawn(ctx, "item"));
        assertEquals(List.of(List.of("text", "9%")), drawn(ctx, "text"));
    }

    @Test
    void lungeRingFillsWithTheCharge() throws Exception {
        start(null);
        class_746 me = join();
        me.mainHand = new class_1799(class_1802.field_49814);
        me.mainHand.method_57379(class_9334.field_63631, new Object());
        me.mainHand.method_57379(class_9334.field_63635, 2f);
        me.mainHand.method_58657().method_57534().add(new class_6880<>(class_1893.field_63420, new class_1887()));
        hook(hud, "hudExtras", ctx, new class_9779(), null);
        // half charged: the first half of the 77 points (gui scale 2) brighter, two pixels deep
        var fills = drawn(ctx, "fill").stream().map(d -> d.get(5)).toList();
        // 77 points two pixels deep make 154 fills. The lit first half is 39 points, or 78 fills,
        // and the other 38 points give the 76 dim fills.
        assertEquals(78, fills.stream().filter(c -> c.equals(0xB0FFFFFF)).count());
        assertEquals(76, fills.stream().filter(c -> c.equals(0x38FFFFFF)).count());
    }

    @Test
    void enemyInReachGetsTheCrosshairInTheEnemyColour() throws Exception {
        // The crosshair sprite is white at alpha 0x80. The tinted copy should keep that alpha and
        // take the enemy colour, giving 0x8000FF00.
        png("vanilla/assets/minecraft/textures/gui/sprites/hud/crosshair.png", 15, 15, 0x80FFFFFF);
        start(null);
        join();
        PvpPreferences.enemyHighlight(true);
        PvpPreferences.enemyColour(0x00FF00);
        var foe = player(0, 2);
        boolean[] vanilla = {false};
        Operation<Void> original = args -> { vanilla[0] = true; return null; };
        class_2960 sprite = class_2960.method_60656("hud/crosshair"), tinted = class_2960.method_60655("awerialspackeditor", "enemy_crosshair");
        // The hit point is 2 blocks from the player and counts as in reach, so the handler draws
        // the tinted sprite at the given 206, 112 and skips the original.
        client.field_1765 = new class_3966(foe, new class_243(0, 65, 2));
        hook(hud, "enemyCrosshair", ctx, null, sprite, 206, 112, 15, 15, original);
        assertFalse(vanilla[0]);
        assertEquals(List.of(List.of("texture", tinted, 206, 112)), drawn(ctx, "texture"));
        assertEquals(0x8000FF00, client.method_1531().get(tinted).method_4525().method_61940(7, 7));

        // out of reach: the vanilla crosshair
        client.field_1765 = new class_3966(foe, new class_243(0, 65, 4));
        // With the hit point 4 blocks away, the handler calls the wrapped original instead.
        hook(hud, "enemyCrosshair", ctx, null, sprite, 206, 112, 15, 15, original);
        assertTrue(vanilla[0]);
    }

    @Test
    void titleScreenGetsTheBackdropCardAndRotatingSplash() throws Exception {
        start(null);
        // ScreenMixin draws it in place of the panorama
        TitleBackground.render(ctx, 427, 240);
        // Three text lines, in order, and the mod icon as the first texture drawn.
        assertEquals(List.of("Corvin's", "Pack Editor", "Press O to edit your look"), drawn(ctx, "text").stream().map(d -> d.get(1)).toList());
        assertEquals(class_2960.method_60655("awerialspackeditor", "icon.png"), drawn(ctx, "texture").get(0).get(1));

        // shadow() seeds the splash field the handler replaces with a plain splash.
        TitleScreenMixin title = shadow(new TitleScreenMixin(), "field_2586", new class_8519(class_2561.method_43470("vanilla")));
        String before = TitleBackground.splash();
        hook(title, "splashes", ctx, 0, 0, 1f, null);
        var f = TitleScreenMixin.class.getDeclaredField("field_2586");
        f.setAccessible(true);
        String shown = ((class_8519) f.get(title)).text().getString();
        // The splash can rotate between the two reads, so either the one before or the current one
        // is accepted.
        assertTrue(shown.equals(before) || shown.equals(TitleBackground.splash()));
    }
}
