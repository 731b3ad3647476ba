package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Cosmetics;

import net.minecraft.class_10042;
import net.minecraft.class_10442;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_811;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wears a hat cosmetic as the player's head item: when the render state
 * has no head item of its own, the hat stack is filled into it.
 * The hat's scale rides along in a state-keyed map that
 * HeadFeatureRendererMixin applies.
 */
@Mixin(class_922.class)
public class HatMixin {
    @Shadow @Final protected class_10442 field_55298;

    @Inject(method = "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V", at = @At("TAIL"))
    private void awerialspackeditor$hat(
            class_1309 entity,
            class_10042 state,
            float tickDelta,
            CallbackInfo ci) {
        // Cleared first, so a state that takes an early return below never keeps a scale from an
        // earlier update.
        Cosmetics.HAT_SCALE.remove(state);
        // Only visible players get a hat.
        if (!(entity instanceof class_1657 player) || entity.method_5767()) {
            return;
        }
        Cosmetics.Cosmetic hat =
            Cosmetics.worn(
                player.method_5667(), "hat");
        // The hat fills field_53467 only when method_65606 is true and field_55315 is null;
        // otherwise the state keeps its own head item.
        if (hat == null || !state.field_53467.method_65606()
            || state.field_55315 != null) {
            return;
        }
        this.field_55298.method_65597(state.field_53467,
            Cosmetics.hatStack(hat),
            class_811.field_4316, entity);
        // The factor is 1.15 when the head slot is not empty. Example: a hat scale of 1.2 with the
        // slot filled gives 1.38.
        float scale = Cosmetics.hatScale(hat)
            * (entity.method_6118(class_1304.field_6169)
            .method_7960() ? 1f : 1.15f);
        // 1 is never stored, so a missing key means no scaling.
        if (scale != 1f) {
            Cosmetics.HAT_SCALE.put(state, scale);
        }
    }
}
