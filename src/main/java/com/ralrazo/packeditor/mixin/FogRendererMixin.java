/*
 * Passes the fog colour returned by method_62185 through the active SkyTint operator. The float
 * vector is converted to packed ARGB for the operator and back again.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.SkyTint;

import java.util.function.IntUnaryOperator;

import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_758.class)
public class FogRendererMixin {
    // The fog colour blends geometry into the sky at the horizon;
    // running it through the active sky tint keeps the two matching.
    @Inject(method = "method_62185", at = @At("RETURN"))
    private void awerialspackeditor$tintFog(
            class_4184 camera, float tickDelta,
            class_638 world, int viewDistance,
            float skyDarkness, CallbackInfoReturnable<Vector4f> cir) {
        IntUnaryOperator op = SkyTint.activeOp();
        // With no tint, or a camera whose method_19334 is anything but field_27888, the vanilla
        // colour stays.
        if (op == null
            || camera.method_19334()
                != class_5636.field_27888) {
            return;
        }
        // Edits the returned vector in place instead of replacing the return value; the alpha in w
        // is kept.
        Vector4f c = cir.getReturnValue();
        int argb = 0xFF000000 | to255(c.x) << 16 | to255(c.y) << 8
            | to255(c.z);
        int t = op.applyAsInt(argb);
        c.set((t >> 16 & 0xFF) / 255f, (t >> 8 & 0xFF) / 255f,
            (t & 0xFF) / 255f, c.w);
    }

    /**
     * Rounds and clamps to 0..255: 0.5 becomes 128, 1.2 becomes 255 and -0.1 becomes 0.
     */
    private static int to255(float f) {
        return Math.max(0, Math.min(255, Math.round(f * 255f)));
    }
}
