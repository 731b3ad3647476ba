package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Cosmetics;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_12079;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// A worn cape swaps the cape textures of the player's skin: resolve the
// cosmetic's texture and return a copy of the skin carrying it.
@Mixin(class_742.class)
public class CapeMixin {
    @ModifyReturnValue(method = "method_52814", at = @At("RETURN"))
    private class_8685 awerialspackeditor$cape(
            class_8685 skin) {
        // A null skin is passed through unchanged.
        if (skin == null) {
            return null;
        }
        Cosmetics.Cosmetic c =
            Cosmetics.worn(
                ((class_1297) (Object) this).method_5667(),
                "cape");
        if (c == null) {
            return skin;
        }
        class_2960 tex =
            Cosmetics.capeTexture(c);
        if (tex == null) {
            return skin;
        }
        // The same texture fills both parts of the cape component.
        var cape =
            new class_12079.class_10726(tex, tex);
        // The first, fourth and fifth parts are copied from the original skin; only the two cape
        // slots are replaced.
        return new class_8685(skin.comp_1626(),
            cape, cape, skin.comp_1629(), skin.comp_1630());
    }
}
