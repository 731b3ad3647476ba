/*
 * Replaces three colours drawn by method_75432 with the configured ones when Effects.hitboxColours
 * is on; otherwise the vanilla colours pass through.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;

import net.minecraft.class_12155;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_12155.class)
public class HitboxMixin {
    private static final String STROKED =
        "Lnet/minecraft/client/render/DrawStyle;stroked(I)Lnet/minecraft/client/render/DrawStyle;";

    /**
     * Ordinals 0 and 2 pick the first and third method_75535 calls, leaving the second unchanged.
     */
    @ModifyArg(method = "method_75432", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_12179;method_75535(I)Lnet/minecraft/class_12179;", ordinal = 0))
    private int awerialspackeditor$box(int color) {
        // OR-ing in 0xFF000000 forces full alpha, so a stored 0x00FF00 draws as 0xFF00FF00.
        return Effects.hitboxColours ? 0xFF000000 | Effects.hitboxColor : color;
    }

    @ModifyArg(method = "method_75432", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_12179;method_75535(I)Lnet/minecraft/class_12179;", ordinal = 2))
    private int awerialspackeditor$eyeLine(int color) {
        return Effects.hitboxColours ? 0xFF000000 | Effects.eyeColor : color;
    }

    /**
     * Index 2 is the int colour that follows the two class_243 arguments of method_75555.
     */
    @ModifyArg(method = "method_75432", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_12180;method_75555(Lnet/minecraft/class_243;Lnet/minecraft/class_243;I)Lnet/minecraft/class_12178;", ordinal = 0), index = 2)
    private int awerialspackeditor$look(int color) {
        return Effects.hitboxColours ? 0xFF000000 | Effects.lookColor : color;
    }
}
