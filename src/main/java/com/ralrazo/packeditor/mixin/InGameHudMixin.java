/*
 * Changes how the HUD draws the crosshair and adds extra HUD drawing. Around method_1736 it may
 * swap the sprite's pipeline and wraps the whole call in a scale transform for a configured pixel
 * size. It also lets CrosshairHighlight draw in place of the vanilla sprite, and at the end of
 * method_1753 it calls HudExtras.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Category;
import com.ralrazo.packeditor.CrosshairHighlight;
import com.ralrazo.packeditor.HudExtras;
import com.ralrazo.packeditor.PackEditorConfig;
import com.ralrazo.packeditor.Toggle;
import com.ralrazo.packeditor.compat.Gui;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {
    @ModifyArg(
        method = "method_1736",
        at = @At(
            value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 0),
        index = 0)
    private RenderPipeline
            awerialspackeditor$trueColourCrosshair(
                    RenderPipeline pipeline) {
        // Only when the player chose a custom crosshair and inverting is
        // off; otherwise the original pipeline stays.
        boolean custom = !"vanilla".equals(
            PackEditorConfig.get(
                Category.CROSSHAIR));
        // A null category value also counts as custom, since "vanilla".equals(null) is false.
        return custom && !PackEditorConfig
            .get(Toggle.INVERT_CROSSHAIR)
            ? class_10799.field_56883
            : pipeline;
    }

    // Scales the whole crosshair draw so the 15px texture appears at the
    // configured size in real pixels, centred on the screen's pixel-snapped
    // middle.
    @WrapMethod(
        method = "method_1736")
    private void awerialspackeditor$crosshairScope(
            class_332 context,
            class_9779 tickCounter,
            Operation<Void> original) {
        int size = PackEditorConfig.crosshairSize();
        // A size of zero or less means no override, and the crosshair draws at vanilla scale.
        if (size <= 0) {
            original.call(context, tickCounter);
            return;
        }
        class_310 mc =
            class_310.method_1551();
        double gui = mc.method_22683().method_4495();
        // A gui of zero would divide by zero below, and a size equal to gui means a scale of
        // exactly 1.
        if (gui <= 0 || size == gui) {
            original.call(context, tickCounter);
            return;
        }
        // s converts the pixel size into GUI units: size 3 at gui 2 gives 1.5.
        float s = (float) (size / gui);
        int x0 = (context.method_51421() - 15) / 2;
        int y0 = (context.method_51443() - 15) / 2;
        // The target origin is the centred 15 * size pixel square, rounded to whole pixels, then
        // shifted back by s * x0 so the vanilla sprite drawn at x0 lands there. With a 1920-pixel
        // width at gui 2: x0 = (960 - 15) / 2 = 472, tx = round(937.5) / 2 - 708 = -239, and 1.5 *
        // 472 - 239 = 469 GUI units, which is pixel 938.
        float tx = Math.round(
            (mc.method_22683().method_4489() - 15.0f * size) / 2) / (float) gui
            - s * x0;
        float ty = Math.round(
            (mc.method_22683().method_4506() - 15.0f * size) / 2) / (float) gui
            - s * y0;
        Gui.push(context);
        try {
            Gui.translate(
                context, tx, ty);
            Gui.scale(context, s, s);
            original.call(context, tickCounter);
        } finally {
            // Popping in finally keeps the transform from reaching later HUD drawing if the
            // original throws.
            Gui.pop(context);
        }
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void awerialspackeditor$hudExtras(
            class_332 context,
            class_9779 tickCounter,
            CallbackInfo ci) {
        // TAIL places the extras after the rest of method_1753, and they receive the value of
        // tickCounter.method_60637(true).
        HudExtras.render(
            context,
            tickCounter.method_60637(true));
    }

    // The vanilla crosshair sprite is drawn only when the highlight did
    // not draw its own.
    @WrapOperation(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 0), require = 1)
    private void awerialspackeditor$enemyCrosshair(
            class_332 context,
            RenderPipeline pipeline,
            class_2960 sprite,
            int x,
            int y,
            int w,
            int h,
            Operation<Void> original) {
        // draw returns true when it drew its own crosshair. Only when it returns false is the
        // original call made, with its arguments unchanged.
        if (!CrosshairHighlight.draw(
                context, sprite, x, y, w, h)) {
            original.call(context, pipeline, sprite, x, y, w, h);
        }
    }
}
