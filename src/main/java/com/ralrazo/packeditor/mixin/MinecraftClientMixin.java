package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public class MinecraftClientMixin {

    // Makes end crystals render with an outline while the crystal outline mode is on.
    @ModifyReturnValue(
            method = "method_27022",
            at = @At("RETURN")
    )
    private boolean awerialspackeditor$crystalOutline(boolean original, class_1297 entity) {
        // Can only turn false into true. && binds tighter than ||, so the instanceof check runs
        // only while crystalOutline is on and vanilla returned false.
        return original || Effects.crystalOutline && entity instanceof class_1511;
    }
}
