package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.DamageTint;
import com.ralrazo.packeditor.Effects;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adjusts the damage/death flash overlay of living entities: an armour-only mode and a
// vertical gradient mode driven by DamageTint.
@Mixin(class_922.class)
public class LivingEntityRendererMixin {

    // --- armour-only damage/death flash ---------------------------------------------
    /** The result is the packed overlay coordinate the damage flash is taken from. */
    @ModifyReturnValue(
            method = "method_23622",
            at = @At("RETURN")
    )
    private static int awerialspackeditor$armourOnly(int original, class_10042 state,
            float whiteOverlayProgress) {
        // Returns the vanilla overlay unless all three hold: damageTint is on, the target is
        // ARMOUR, and the state's field_53460 is set.
        if (!Effects.damageTint || Effects.tintTarget != Effects.TintTarget.ARMOUR
                || !state.field_53460) {
            return original;
        }
        // Rebuild the overlay without the hurt (red) component.
        return class_4608.method_23625(class_4608.method_23210(whiteOverlayProgress),
                class_4608.method_23212(false));
    }

    // --- gradient damage / death flash ----------------------------------------------

    // Computes the gradient overlay once per entity, before drawing, from the vertical
    // translation of the current pose.
    @Inject(
            method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD")
    )
    private void awerialspackeditor$gradientStart(class_10042 state, class_4587 matrices,
            class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Reset first so a value left by a previous entity, or by a render that never reached
        // RETURN, is never reused. -1 means no gradient.
        DamageTint.currentGradient = -1;
        if (state.field_53460 && DamageTint.gradientActive()) {
            // m31 is the Y translation of the JOML pose matrix at this point.
            float feetY = matrices.method_23760().method_23761().m31();
            // The third argument is floored at 0.5, so 0.2 is passed as 0.5.
            DamageTint.currentGradient = DamageTint.gradientOverlay(0, feetY,
                    Math.max(0.5f, state.field_53330));
        }
    }

    // Swaps in the gradient overlay for the body, keeping the low four bits of the
    // vanilla overlay.
    @ModifyExpressionValue(
            method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_922;method_23622(Lnet/minecraft/class_10042;F)I")
    )
    private int awerialspackeditor$gradientBody(int overlay) {
        // Any negative value means no gradient was computed for this entity.
        int g = DamageTint.currentGradient;
        // Armour-only mode leaves the body overlay untouched.
        if (g < 0 || Effects.tintTarget == Effects.TintTarget.ARMOUR) {
            return overlay;
        }
        // & binds tighter than |, so the upper bits come from the gradient and the low four from
        // vanilla. Example: g = 0x1234 and overlay = 0x00AB give 0x1230 | 0xB = 0x123B.
        return g & ~0xf | overlay & 0xf;
    }

    // Clears the gradient once the entity has been drawn.
    @Inject(
            method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("RETURN")
    )
    private void awerialspackeditor$gradientEnd(class_10042 state, class_4587 matrices,
            class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Paired with the HEAD reset, so the gradient applies only within this entity's render
        // call.
        DamageTint.currentGradient = -1;
    }
}
