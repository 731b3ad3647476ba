/*
 * Only data from a class_10509 renderer that is a class_9323 can be marked; every other renderer
 * and data type passes through unchanged. A null holder reaches ShieldDisabled.appliesTo as null.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.ShieldDisabled;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_10455;
import net.minecraft.class_10509;
import net.minecraft.class_10515;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_9323;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Wraps the call that builds a special renderer's data from the item stack and, for
// shields that ShieldDisabled applies to, marks that data so ShieldModelRendererMixin
// draws the disabled sprites.
@Mixin(class_10455.class)
public class SpecialItemModelMixin {

    @WrapOperation(
            method = "method_65584",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10515;method_65695(Lnet/minecraft/class_1799;)Ljava/lang/Object;"
            )
    )
    private Object awerialspackeditor$markDisabledShield(
            class_10515<?> renderer, class_1799 stack,
            Operation<Object> original, @Local(argsOnly = true) class_11566 holder) {
        // Vanilla data is always built first, so marking works on vanilla's own result.
        Object data = original.call(renderer, stack);
        // All three conditions must hold, and the pattern binds map only after the renderer check
        // passes.
        if (renderer instanceof class_10509
                && data instanceof class_9323 map
                && ShieldDisabled.appliesTo(holder == null ? null : holder.method_72393(), stack)) {
            // What mark returns takes the place of vanilla's data, and ShieldModelRendererMixin
            // later tests it with isMarked.
            return ShieldDisabled.mark(map);
        }
        // In every other case vanilla's data is returned untouched.
        return data;
    }
}
