package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.SkyTint;

import java.util.function.IntUnaryOperator;

import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Applies the active sky tint to the colour passed into the sky renderer.

@Mixin(class_9975.class)
public class SkyRenderingMixin {

    // Only the RGB part is tinted; the original alpha is kept.
    @ModifyVariable(
            method = "method_62302",
            at = @At("HEAD"),
            argsOnly = true
    )
    private int awerialspackeditor$tintSky(int color) {
        IntUnaryOperator op = SkyTint.activeOp();
        if (op == null) {
            return color;
        }
        // op always sees an opaque colour; its alpha is discarded and the original alpha restored.
        // Example: 0x80112233 passes 0xFF112233, and a result of 0xFF445566 becomes 0x80445566.
        return (color & 0xFF000000)
                | (op.applyAsInt(color | 0xFF000000) & 0x00FFFFFF);
    }
}
