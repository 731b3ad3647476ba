package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.TitleBackground;
import com.ralrazo.packeditor.compat.Gui;

import net.minecraft.class_332;
import net.minecraft.class_442;
import net.minecraft.class_8519;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// With the custom title enabled, the title screen's splash text comes from TitleBackground.
@Mixin(class_442.class)
public class TitleScreenMixin {

    @Shadow
    private class_8519 field_2586;

    // The splash last applied, so the splash object is only rebuilt when the text changes.
    @Unique
    private String awerialspackeditor$splash;

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void awerialspackeditor$splashes(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        // With no vanilla splash object nothing is replaced, so a screen without a splash stays
        // without one.
        if (!Effects.customTitle || field_2586 == null) {
            return;
        }
        String now = TitleBackground.splash();
        // The cached value starts as null, so the first frame always builds a splash. splash()
        // must not return null, or equals throws.
        if (!now.equals(awerialspackeditor$splash)) {
            awerialspackeditor$splash = now;
            field_2586 = Gui.splash(now);
        }
    }

}
