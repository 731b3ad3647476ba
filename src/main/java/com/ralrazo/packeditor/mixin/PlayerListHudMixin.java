package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Badges;
import com.ralrazo.packeditor.compat.Gui;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_355.class)
public class PlayerListHudMixin {

    // The tab list shows the same names trailed by the same logos as the name tags.
    @ModifyReturnValue(
            method = "method_1918",
            at = @At("RETURN")
    )
    private class_2561 awerialspackeditor$logo(class_2561 name, @Local(argsOnly = true) class_640 entry) {
        // Runs on whatever name vanilla returned, so the logo follows vanilla's formatting. The
        // entry comes from the method's own arguments.
        return Badges.withLogo(Gui.profileId(entry), name);
    }
}
