package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.TitleSongs;

import net.minecraft.class_1113;
import net.minecraft.class_1142;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// While the custom title songs are active, the vanilla music tick is replaced: any vanilla
// track is stopped and TitleSongs drives playback instead. Otherwise the custom songs are
// stopped and vanilla runs as usual.
//
// require = 1 makes a missed injection fail loudly instead of letting vanilla music play.
@Mixin(class_1142.class)
public abstract class TitleMusicMixin {

    // The currently playing vanilla track, if any.
    @Shadow
    private class_1113 field_5574;

    // Stops the current vanilla track.
    @Shadow
    public abstract void method_4859();

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true, require = 1)
    private void awerialspackeditor$titleSongs(CallbackInfo ci) {
        if (TitleSongs.activeHere()) {
            // Stops only when a vanilla track is set, so method_4859 is not called every tick with
            // nothing to stop.
            if (field_5574 != null) {
                method_4859();
            }
            TitleSongs.tickPlayback();
            // Cancelling skips the vanilla tick, so vanilla cannot start a new track while the
            // custom songs play.
            ci.cancel();
        } else {
            // Called every tick while inactive, so the custom songs stop as soon as activeHere
            // turns false.
            TitleSongs.stopPlaying();
        }
    }
}
