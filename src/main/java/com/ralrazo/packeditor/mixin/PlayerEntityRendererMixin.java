/*
 * After vanilla fills a player's render state, appends a bold pop count coloured by
 * Effects.popColorFor, then the Badges logo, to the name text in state.field_53337.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Badges;
import com.ralrazo.packeditor.CombatTracker;
import com.ralrazo.packeditor.Effects;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    // === Totem pop counter and badges on the name tag ================================
    @Inject(
            method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V",
            at = @At("TAIL")
    )
    private void awerialspackeditor$nameExtras(class_11890 player, class_10055 state,
            float tickDelta, CallbackInfo ci) {
        // Players without a name tag get neither the count nor a logo.
        if (state.field_53337 == null) {
            return;
        }
        // With the pop counter off the count is zero, so only the logo is added.
        int pops = Effects.popCounter ? CombatTracker.pops(player.method_5667()) : 0;
        if (pops > 0) {
            // For example, three pops append two spaces, a multiplication sign and 3, in bold.
            state.field_53337 = state.field_53337.method_27661()
                    .method_10852(class_2561.method_43470("  \u00D7" + pops)
                            .method_10862(class_2583.field_24360.method_36139(Effects.popColorFor(pops))
                                    .method_10982(true)));
        }
        // The logo is added last, so it trails the pop count.
        state.field_53337 = Badges.withLogo(player.method_5667(), state.field_53337);
    }

}
