/*
 * Once class_4608 is constructed, hands its overlay texture to DamageTint and asks DamageTint to
 * refresh, so the tint is in place from the first frame.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.DamageTint;

import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4608.class)
public class OverlayTextureMixin {
    // The overlay texture, handed to DamageTint once constructed so it can be rewritten.
    @Final
    @Shadow
    private class_1043 field_21013;

    /**
     * TAIL runs after the constructor body, so the final field_21013 is already assigned here.
     */
    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void awerialspackeditor$remember(CallbackInfo ci) {
        DamageTint.texture = field_21013;
        // The texture is stored first so that it is in place when refresh runs.
        DamageTint.refresh();
    }
}
