package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1297;
import net.minecraft.class_1511;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1297.class)
public class EntityMixin {
    // End crystals get the configured outline colour when crystal outlines
    // are enabled; every other entity keeps its own.
    @ModifyReturnValue(method = "method_22861", at = @At("RETURN"))
    private int awerialspackeditor$crystalOutlineColour(int original) {
        // The cast to Object lets the instanceof test check the runtime entity; the mixin class
        // itself is unrelated to class_1511.
        return Effects.crystalOutline && (Object) this instanceof class_1511
            ? Effects.outlineColor : original;
    }
}
