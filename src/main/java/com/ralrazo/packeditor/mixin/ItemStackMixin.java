/*
 * Forces the boolean result of method_7958 on class_1799 to false while the NO_GLINT toggle is
 * set, and passes it through otherwise.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.PackEditorConfig;
import com.ralrazo.packeditor.Toggle;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1799.class)
public class ItemStackMixin {

    // The "no glint" toggle: hides the enchantment glint client-side.
    @ModifyReturnValue(
            method = "method_7958",
            at = @At(value = "RETURN")
    )
    private boolean awerialspackeditor$noGlint(boolean original) {
        // The vanilla result survives only when the toggle is off; false always stays false.
        return original && !PackEditorConfig.get(Toggle.NO_GLINT);
    }
}
