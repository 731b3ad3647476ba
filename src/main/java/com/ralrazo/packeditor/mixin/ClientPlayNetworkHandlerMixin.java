/*
 * Forwards two kinds of client packet to the mod's trackers after vanilla has handled them. The
 * four values read from the sound packet go to ShieldDisabled and CombatTracker, and entity status
 * packets go to CombatTracker.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.CombatTracker;
import com.ralrazo.packeditor.ShieldDisabled;

import net.minecraft.class_2663;
import net.minecraft.class_2767;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {
    @Inject(method = "method_11146", at = @At("RETURN"))
    private void awerialspackeditor$sound(class_2767 packet, CallbackInfo ci) {
        // Both listeners get the same four values in the same order, ShieldDisabled first.
        ShieldDisabled.onSound(packet.method_11894(), packet.method_11890(), packet.method_11889(), packet.method_11893());
        CombatTracker.onSound(packet.method_11894(), packet.method_11890(), packet.method_11889(), packet.method_11893());
    }

    @Inject(method = "method_11148", at = @At("RETURN"))
    private void awerialspackeditor$status(class_2663 packet, CallbackInfo ci) {
        // Entity status events go to the combat tracker once a world is loaded.
        class_310 mc = class_310.method_1551();
        // method_11469 resolves the packet against field_1687, so it is called only when that
        // field is set.
        if (mc.field_1687 != null) {
            CombatTracker.onStatus(packet.method_11469(mc.field_1687), packet.method_11470());
        }
    }
}
