package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4603;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public class InGameOverlayRendererMixin {
    @Shadow private int field_59973;
    @Shadow private class_1799 field_59972;

    // "None": the totem pop animation is never started.
    @Inject(method = "method_70938", at = @At("HEAD"), cancellable = true)
    private void awerialspackeditor$noPop(
            class_1799 stack,
            class_5819 random,
            CallbackInfo ci) {
        // Only a totem stack (field_8288) is cancelled; other items still start their animation.
        if (Effects.popAnimation == Effects.PopAnimation.NONE
                && stack.method_31574(class_1802.field_8288)) {
            ci.cancel();
        }
    }

    // "Short": the animation counter of a totem is counted down once more
    // per tick, so the animation runs at double speed; the stack is
    // cleared when it reaches zero.
    @Inject(method = "method_70937", at = @At("TAIL"))
    private void awerialspackeditor$shortPop(CallbackInfo ci) {
        // The counter > 0 test keeps the extra decrement from going negative.
        if (Effects.popAnimation == Effects.PopAnimation.SHORT && field_59973 > 0) {
            // Non-totem stacks keep their normal speed.
            if (field_59972 == null
                    || !field_59972.method_31574(class_1802.field_8288)) {
                return;
            }
            // This decrement comes on top of the tick's own, and the stack is cleared once it hits
            // zero.
            if (--field_59973 == 0) {
                field_59972 = null;
            }
        }
    }
}
