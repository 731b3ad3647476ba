package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.PvpPreferences;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets PvpPreferences decide the playback volume of each sound, given the raw volume, the
// vanilla result and the volume setting of the class_3419.field_15250 category. Both the
// initial volume at play time and the volume re-queried on update are adjusted.
@Mixin(class_1140.class)
public class PvpSoundMixin {

    // Volume computed when the sound starts playing.
    @WrapOperation(
            method = "method_4854(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1140;method_43222(FLnet/minecraft/class_3419;)F"
            ),
            require = 1
    )
    private float awerialspackeditor$initialVolume(
            class_1140 engine, float rawVolume, class_3419 category,
            Operation<Float> original, @Local(argsOnly = true) class_1113 sound) {
        // The vanilla volume is computed first, so PvpPreferences gets the raw volume, the vanilla
        // result and the class_3419.field_15250 setting together, and may keep or replace the
        // result. require = 1 fails loading if the wrapped call is not found.
        float vanilla = original.call(engine, rawVolume, category);
        return PvpPreferences.playbackVolume(
                sound.method_4775().toString(), rawVolume, vanilla,
                class_310.method_1551().field_1690.method_71978(class_3419.field_15250));
    }

    // Volume re-queried while the sound is playing, so changes apply to running sounds.
    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"), cancellable = true, require = 1)
    private void awerialspackeditor$updatedVolume(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        // There is no raw-volume argument here, so it is re-read from sound.method_4781().
        // cancellable = true is needed for setReturnValue in an @Inject, which throws otherwise.
        cir.setReturnValue(PvpPreferences.playbackVolume(
                sound.method_4775().toString(), sound.method_4781(), cir.getReturnValueF(),
                class_310.method_1551().field_1690.method_71978(class_3419.field_15250)));
    }
}
