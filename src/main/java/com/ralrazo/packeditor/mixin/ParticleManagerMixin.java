/*
 * Hooks particle creation in class_702.method_3056 at two points. At HEAD it drops two explosion
 * particle types while NO_EXPLOSION_PARTICLES is on. At RETURN it recolours hit and totem
 * particles according to the Effects settings.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.PackEditorConfig;
import com.ralrazo.packeditor.Toggle;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_3940;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_702.class)
public class ParticleManagerMixin {

    // Hides explosion particles. It runs at HEAD and cancels, so the vanilla particle is
    // never constructed. require = 1 makes an unresolved target fail loudly instead of
    // doing nothing quietly.
    @Inject(
            method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void awerialspackeditor$hideExplosions(
            class_2394 effect, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ,
            CallbackInfoReturnable<class_703> cir) {
        // With the toggle off, creation proceeds untouched.
        if (!PackEditorConfig.get(Toggle.NO_EXPLOSION_PARTICLES)) {
            return;
        }
        class_2396<?> type = effect.method_10295();
        // Only these two particle types are dropped; every other type is created as usual.
        if (type == class_2398.field_11236 || type == class_2398.field_11221) {
            // Setting a return value on this cancellable callback ends the call, so method_3056
            // returns null for the effect.
            cir.setReturnValue(null);
        }
    }

    // === Particle recolouring =====================================================

    // Fires for every particle spawned (method_3056).
    // Type-gated so unrelated particles are left alone.
    @ModifyReturnValue(
            method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;",
            at = @At("RETURN")
    )
    private class_703 awerialspackeditor$recolour(class_703 particle, class_2394 effect) {
        // Null and non-class_3940 particles pass through, because only class_3940 offers the
        // colour setter used below.
        if (!(particle instanceof class_3940 textured)) {
            return particle;
        }
        class_2396<?> type = effect.method_10295();
        // -1 means no recolour, and a colour is applied below only when c is non-negative.
        int c = -1;
        if (Effects.hitParticles && (type == class_2398.field_11205
                || type == class_2398.field_11208
                || type == class_2398.field_11227)) {
            // Hit types win, because the totem branch is reached only when this condition is
            // false.
            c = Effects.hitColor;
        } else if (Effects.totemParticles && type == class_2398.field_11220) {
            // Randomly darken each particle a little so the tint is not flat.
            float k = 0.75f + (float) Math.random() * 0.25f;
            // k lies in [0.75, 1). For example, k = 0.8 turns 0xFF8040 into 0xCC6633.
            c = scale(Effects.totemColor, k);
        }
        if (c >= 0) {
            // Each 8-bit channel is unpacked and divided by 255 into the 0..1 range; for example,
            // 0xCC becomes 0.8.
            textured.method_74305(((c >> 16) & 0xFF) / 255f,
                    ((c >> 8) & 0xFF) / 255f,
                    (c & 0xFF) / 255f);
        }
        // The same object is returned, and the recolour changes it in place.
        return particle;
    }

    /**
     * Scales each channel separately and repacks it, dropping any alpha bits. With k below 1, a
     * channel stays within 0..255 and cannot spill into its neighbour.
     */
    private static int scale(int rgb, float k) {
        return Math.round(((rgb >> 16) & 0xFF) * k) << 16
                | Math.round(((rgb >> 8) & 0xFF) * k) << 8
                | Math.round((rgb & 0xFF) * k);
    }
}
