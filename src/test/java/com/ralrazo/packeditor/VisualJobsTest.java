/*
 * Checks the mod's visual hooks by calling mixin handlers directly, with hand-built arguments,
 * inside a started game. Each test then reads what the handler returned or changed. The features
 * covered are the damage tint's overlay image, the gradient read by the patched entity shader,
 * animated worn armour, the wind charge renderer, sky and fog colours, particles, hitboxes, cobweb
 * layers, glint, crystal outlines and where the held shield is placed. Settings are set directly
 * on Effects or PvpPreferences, or through the JSON config passed to start, and each effect is
 * read right after its setting changes.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrazo.packeditor.mixin.BlockRenderLayersMixin;
import com.ralrazo.packeditor.mixin.FogRendererMixin;
import com.ralrazo.packeditor.mixin.HeldItemRendererMixin;
import com.ralrazo.packeditor.mixin.HitboxMixin;
import com.ralrazo.packeditor.mixin.ItemStackMixin;
import com.ralrazo.packeditor.mixin.LivingEntityRendererMixin;
import com.ralrazo.packeditor.mixin.MinecraftClientMixin;
import com.ralrazo.packeditor.mixin.OverlayTextureMixin;
import com.ralrazo.packeditor.mixin.ParticleManagerMixin;
import com.ralrazo.packeditor.mixin.SkyRenderingMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_10042;
import net.minecraft.class_10072;
import net.minecraft.class_1011;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3940;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_703;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;
import net.minecraft.class_8987;
import net.minecraft.class_9236;
import net.minecraft.class_11515;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Damage tint, worn animations, the drawn wind charge and the world's recolours, from their hooks. */
class VisualJobsTest extends InGameTest {
    @Test
    void damageTintRepaintsTheOverlayOnlyWhenChanged() throws Exception {
        start(null);
        Effects.damageTint = true;
        Effects.tintColor = 0x123456;
        class_4608 overlay = new class_4608();
        // The overlay's image field is put on the mixin before remember runs, and remember
        // repaints that image with the current tint.
        hook(shadow(new OverlayTextureMixin(), "field_21013", overlay.field_21013), "remember", (Object) null);
        class_1011 img = overlay.field_21013.method_4525();
        // 30 % opacity: 70 % of the entity shows through, on the eight hurt rows only
        assertEquals(0xB3123456, img.method_61940(15, 7));
        // Row 8 lies past the hurt rows and stays clear.
        assertEquals(0, img.method_61940(0, 8));

        // One pixel is cleared and the client ticks with unchanged settings; the pixel stays 0, so
        // a tick without a change does not repaint.
        img.method_61941(0, 0, 0);
        KnotClient.tick(client);
        assertEquals(0, img.method_61940(0, 0));
        // Turning the gradient on counts as a change, so the next tick repaints. Row 0 takes
        // tintColor and row 7 takes tintColor2, both at the same alpha.
        Effects.tintGradient = true;
        KnotClient.tick(client);
        assertEquals(0xB3123456, img.method_61940(0, 0));
        assertEquals(0xB3000000 | Effects.tintColor2, img.method_61940(0, 7));
    }

    @Test
    void gradientShaderFromThePackDrivesTheBodyOverlay() throws Exception {
        // A vanilla entity vertex shader that holds the texelFetch line the build patches.
        write("vanilla/assets/minecraft/shaders/core/entity.vsh",
                "void main() {\n    overlayColor = texelFetch(Sampler1, UV1, 0);\n}\n".getBytes());
        start(null);
        // Building the pack writes the patched shader, which carries SHADER_MARK and samples at
        // apeOverlay in place of UV1.
        PackBuilder.apply(PackEditorConfig.all(), VariantRegistry.get(), PackEditorConfig.toggles(), -1, -1, 100);
        String built = Files.readString(game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/shaders/core/entity.vsh"));
        assertTrue(built.contains(DamageTint.SHADER_MARK) && built.contains("texelFetch(Sampler1, apeOverlay, 0)"));

        Effects.damageTint = Effects.tintGradient = true;
        LivingEntityRendererMixin renderer = new LivingEntityRendererMixin();
        class_10042 state = new class_10042();
        state.field_53460 = true;
        state.field_53330 = 1.8f;
        // gradientStart, called with a state whose field_53330 is 1.8, switches gradientBody on.
        // gradientBody then keeps the low 16 bits of the packed value (5 below) and replaces the
        // high half (3).
        hook(renderer, "gradientStart", state, new class_4587(), null, null, null);
        // feet at 0 and 1.8 high, in the UV the patched shader reads, over vanilla's low bits
        assertEquals(16384 | 2931 << 16 | 5, hook(renderer, "gradientBody", 5 | 3 << 16));
        // gradientEnd switches it off again, so the packed value 5 passes through unchanged.
        hook(renderer, "gradientEnd", state, null, null, null, null);
        assertEquals(5, hook(renderer, "gradientBody", 5));
    }

    @Test
    void wornArmourAnimatesFromThePack() throws Exception {
        // A solid red 64×32 chainmail sheet, so any pixel that changes was changed by the
        // animation.
        png("vanilla/assets/minecraft/textures/entity/equipment/humanoid/chainmail.png", 64, 32, 0xFFFF0000);
        start(null);
        // Rainbow is set on the helmet only, and the finally block clears it so later tests see
        // the plain sheet.
        Animations.set("chainmail_helmet", new Animations.Anim(Animations.Effect.RAINBOW, 0, false, 2));
        try {
            client.method_1521();
            class_1011 img = client.method_1531().get(class_2960.method_60656("textures/entity/equipment/humanoid/chainmail.png")).method_4525();
            KnotClient.tick(client);
            // Two ticks 60 ms apart must give different colours at (5, 5), which lies inside the
            // helmet's part of the sheet.
            int first = img.method_61940(5, 5);
            Thread.sleep(60);
            KnotClient.tick(client);
            assertNotEquals(first, img.method_61940(5, 5));
            // the helmet's part only
            assertEquals(0xFFFF0000, img.method_61940(5, 20));
        } finally {
            Animations.set("chainmail_helmet", null);
        }
    }

    @Test
    void drawnWindChargeIsDrawnByTheModsRenderer() throws Exception {
        start(null);
        // Invalidated both before and after, so the first lookup runs without the drawing saved
        // here, and later tests do not inherit that drawing.
        ItemTextures.invalidate();
        class_5617.class_5618 ctx = new class_5617.class_5618();
        // Without a drawing, the registry still builds class_8987 for field_47243.
        assertInstanceOf(class_8987.class, EntityRendererRegistry.create(class_1299.field_47243, ctx));
        // Saving a blank 16×16 drawing is enough for the registry to return
        // DrawnWindChargeRenderer instead.
        ItemTextures.save("wind_charge", new class_1011(16, 16, true), null);
        try {
            var renderer = (DrawnWindChargeRenderer) EntityRendererRegistry.create(class_1299.field_47243, ctx);
            class_10072 state = renderer.method_55269();
            // After this update, the state must hold a stack of field_49098.
            renderer.method_62354(new class_9236(), state, 1f);
            assertTrue(state.field_55320.stack.method_31574(class_1802.field_49098));
        } finally {
            ItemTextures.invalidate();
        }
    }

    @Test
    void skyAndFogTakeTheSkyTint() throws Exception {
        start("{\"selections\":{\"sky\":\"style:midnight\"}}");
        // t is the midnight style applied to mid grey 0xFF808080, which is the colour both hooks
        // must produce.
        IntUnaryOperator op = Styles.byId("midnight").op();
        int t = op.applyAsInt(0xFF808080);
        Vector4f fog = new Vector4f(0.5f, 0.5f, 0.5f, 0.25f);
        // tintFog writes into the fog vector it is given. Its RGB becomes t's channels divided by
        // 255, and its alpha of 0.25 is kept.
        hook(new FogRendererMixin(), "tintFog", new class_4184(), 1f, null, 12, 0f, new CallbackInfoReturnable<>("fog", false, fog));
        assertEquals(new Vector4f((t >> 16 & 255) / 255f, (t >> 8 & 255) / 255f, (t & 255) / 255f, 0.25f), fog);
        // tintSky keeps the input's 0x40 alpha and swaps its RGB for t's, so 0x40808080 becomes
        // 0x40 followed by t & 0xFFFFFF.
        assertEquals(0x40000000 | t & 0xFFFFFF, hook(new SkyRenderingMixin(), "tintSky", 0x40808080));
    }

    @Test
    void particlesAreRecolouredOrHidden() throws Exception {
        // The no_explosion_particles toggle comes from the config passed to start.
        start("{\"toggles\":{\"no_explosion_particles\":true}}");
        Effects.hitParticles = Effects.totemParticles = true;
        Effects.hitColor = 0xFF8000;
        Effects.totemColor = 0x0000FF;
        ParticleManagerMixin particles = new ParticleManagerMixin();
        class_3940 crit = new class_3940(), totem = new class_3940();
        // recolour returns the same particle. hitColor 0xFF8000 gives red 255/255 = 1, green
        // 128/255 and blue 0.
        assertSame(crit, hook(particles, "recolour", crit, (class_2394) () -> class_2398.field_11205));
        assertArrayEquals(new float[]{1f, 128 / 255f, 0f}, new float[]{crit.red, crit.green, crit.blue});
        hook(particles, "recolour", totem, (class_2394) () -> class_2398.field_11220);
        // Totem colour 0x0000FF keeps red and green at 0, while blue may land anywhere from
        // 191/255 up to 1.
        assertTrue(totem.red == 0 && totem.green == 0 && totem.blue >= 191 / 255f && totem.blue <= 1);

        var explosion = new CallbackInfoReturnable<class_703>("add", true);
        // Only the explosion type is cancelled; field_11205, recoloured above, is still added.
        hook(particles, "hideExplosions", (class_2394) () -> class_2398.field_11236, 0d, 0d, 0d, 0d, 0d, 0d, explosion);
        assertTrue(explosion.isCancelled());
        var hit = new CallbackInfoReturnable<class_703>("add", true);
        hook(particles, "hideExplosions", (class_2394) () -> class_2398.field_11205, 0d, 0d, 0d, 0d, 0d, 0d, hit);
        assertFalse(hit.isCancelled());
    }

    @Test
    void hitboxesTakeTheirColoursWhenOn() throws Exception {
        start(null);
        HitboxMixin hitbox = new HitboxMixin();
        // While off, box returns its input unchanged.
        assertEquals(0x80FFFFFF, hook(hitbox, "box", 0x80FFFFFF));
        Effects.hitboxColours = true;
        Effects.hitboxColor = 0x123456;
        // While on, the box colour becomes hitboxColor at full alpha, dropping the input's 0x80.
        // The eye line and the look line take eyeColor and lookColor in the same way.
        assertEquals(0xFF123456, hook(hitbox, "box", 0x80FFFFFF));
        assertEquals(0xFF000000 | Effects.eyeColor, hook(hitbox, "eyeLine", 0));
        assertEquals(0xFF000000 | Effects.lookColor, hook(hitbox, "look", 0));
    }

    @Test
    void cobwebsGlintAndCrystalsFollowTheirSettings() throws Exception {
        // cobweb_opacity 50 and no_glint come from the config passed to start.
        start("{\"cobweb_opacity\":50,\"toggles\":{\"no_glint\":true}}");
        BlockRenderLayersMixin layers = new BlockRenderLayersMixin();
        // The cobweb's state is given layer field_60926, while a state of another block gets null.
        assertEquals(class_11515.field_60926, hook(layers, "seeThroughCobwebs", null, new class_2680(class_2246.field_10343)));
        assertNull(hook(layers, "seeThroughCobwebs", null, new class_2680(new class_2248())));
        // With no_glint on, noGlint turns a true into false.
        assertEquals(false, hook(new ItemStackMixin(), "noGlint", true));

        MinecraftClientMixin outline = new MinecraftClientMixin();
        // crystalOutline passes false through until Effects.crystalOutline is on. After that it
        // answers true only for a class_1511, not for a plain class_1297.
        assertEquals(false, hook(outline, "crystalOutline", false, new class_1511()));
        Effects.crystalOutline = true;
        assertEquals(true, hook(outline, "crystalOutline", false, new class_1511()));
        assertEquals(false, hook(outline, "crystalOutline", false, new class_1297()));
    }

    @Test
    void heldItemTakesTheHandSettingsAndTheShieldHeights() throws Exception {
        start(null);
        class_746 me = join();
        Effects.mainX = 0.25f;
        Effects.mainSize = 2f;
        PvpPreferences.heights(100, 50);
        List<Matrix4f> drawnAt = new ArrayList<>();
        // Instead of drawing, each call records a copy of the pose matrix from argument 4.
        Operation<Void> draw = args -> {
            drawnAt.add(new Matrix4f(((class_4587) args[4]).method_23760().method_23761()));
            return null;
        };
        class_4587 matrices = new class_4587();
        class_1799 shield = new class_1799(class_1802.field_8255);
        hook(new HeldItemRendererMixin(), "placeHeldItem", new class_759(), me, shield, class_811.field_4322, matrices, null, 0, draw, class_1268.field_5808);
        // a held shield at 100% is raised by 0.5, then the main hand's offset and size apply to it alone
        assertEquals(0.25f, drawnAt.get(0).m30());
        assertEquals(0.5f, drawnAt.get(0).m31());
        assertEquals(2f, drawnAt.get(0).m00());
        // The caller's matrix stack ends as identity, so the raise, offset and size applied to the
        // shield did not leak into it.
        assertEquals(new Matrix4f(), matrices.method_23760().method_23761());

        // At a height of 0 the draw is never called, so drawnAt keeps its single entry.
        PvpPreferences.heights(0, 50);
        hook(new HeldItemRendererMixin(), "placeHeldItem", new class_759(), me, shield, class_811.field_4322, matrices, null, 0, draw, class_1268.field_5808);
        assertEquals(1, drawnAt.size(), "0% hides the held shield");
    }
}
