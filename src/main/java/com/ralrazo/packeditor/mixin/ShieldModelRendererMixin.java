package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.ShieldDisabled;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_10509;
import net.minecraft.class_4730;
import net.minecraft.class_9323;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_10509.class)
public class ShieldModelRendererMixin {

    // Swaps the shield base sprites (with and without pattern) for the disabled ones when
    // the renderer data carries the disabled marker (see SpecialItemModelMixin). Only the
    // sprite changes; the draw itself is vanilla's.

    @ModifyExpressionValue(
            method = "method_65707(Lnet/minecraft/class_9323;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IIZI)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_1088;field_21557:Lnet/minecraft/class_4730;")
    )
    private class_4730 awerialspackeditor$disabledBase(
            class_4730 original, @Local(argsOnly = true) class_9323 data) {
        // data is null-checked before isMarked. Unmarked data keeps the vanilla sprite.
        return data != null && ShieldDisabled.isMarked(data) ? ShieldDisabled.SPRITE : original;
    }

    /**
     * Must use the same check as above. If only one field read were swapped, a marked shield would
     * show the vanilla base in one of the two variants.
     */
    @ModifyExpressionValue(
            method = "method_65707(Lnet/minecraft/class_9323;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IIZI)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_1088;field_21558:Lnet/minecraft/class_4730;")
    )
    private class_4730 awerialspackeditor$disabledNoPattern(
            class_4730 original, @Local(argsOnly = true) class_9323 data) {
        return data != null && ShieldDisabled.isMarked(data) ? ShieldDisabled.SPRITE_NOPATTERN : original;
    }
}
