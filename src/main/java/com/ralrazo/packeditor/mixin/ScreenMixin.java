package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.TitleBackground;

import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenMixin {
    // The background is drawn by the base screen class, so the title screen's backdrop is
    // replaced here, only for the title screen itself.
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void awerialspackeditor$titleBackground(class_332 ctx, float delta, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a class_437 subtype at
        // compile time.
        class_437 self = (class_437) (Object) this;
        if (Effects.customTitle && self instanceof class_442) {
            TitleBackground.render(ctx, self.field_22789, self.field_22790);
            // Cancel only after the custom draw, so the vanilla backdrop is skipped for class_442
            // alone.
            ci.cancel();
        }
    }
}
