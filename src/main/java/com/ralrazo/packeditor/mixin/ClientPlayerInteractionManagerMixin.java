/*
 * Reports each target passed to method_2918 to CombatTracker.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.CombatTracker;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {
    /**
     * HEAD runs before the vanilla body, so the tracker is told even if that body returns early;
     * the player argument is not used.
     */
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void awerialspackeditor$rememberHit(class_1657 player, class_1297 target, CallbackInfo ci) {
        CombatTracker.onAttack(target);
    }
}
