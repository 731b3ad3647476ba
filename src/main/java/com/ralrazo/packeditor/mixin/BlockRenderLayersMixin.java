package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.PackEditorConfig;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_11515;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_4696;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4696.class)
public class BlockRenderLayersMixin {
    // Below full cobweb opacity, cobwebs are moved to another render
    // layer so the reduced opacity can show.
    @ModifyReturnValue(method = "method_23679", at = @At("RETURN"))
    private static class_11515 awerialspackeditor$seeThroughCobwebs(
            class_11515 original, class_2680 state) {
        // 100 is full opacity. Below it, only cobweb states are moved to field_60926; every other
        // block keeps its original layer.
        return PackEditorConfig.cobwebOpacity() < 100
            && state.method_27852(class_2246.field_10343)
            ? class_11515.field_60926 : original;
    }
}
