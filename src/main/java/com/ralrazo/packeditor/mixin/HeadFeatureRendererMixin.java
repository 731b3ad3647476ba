/*
 * Scales the head-item render by the factor HatMixin left in Cosmetics.HAT_SCALE for the same
 * render state.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Cosmetics;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Applies the hat scale stored by HatMixin right before the head item
// is rendered.
@Mixin(class_976.class)
public class HeadFeatureRendererMixin {
    /**
     * Fires just before the call to method_65604 on class_10444 inside method_17159, so the scale
     * reaches the matrix stack that call draws with.
     */
    @Inject(method = "method_17159(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10042;FF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"))
    private void awerialspackeditor$hatSize(
            class_4587 matrices,
            class_11659 queue,
            int light,
            class_10042 state,
            float limbAngle,
            float limbDistance,
            CallbackInfo ci) {
        // No entry means HatMixin stored nothing for this state, which happens when no hat applies
        // or its factor works out to exactly 1.
        Float s = Cosmetics.HAT_SCALE.get(state);
        if (s != null) {
            matrices.method_22905(s, s, s);
        }
    }
}
