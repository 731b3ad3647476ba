/*
 * Wraps the first-person draw of each held item so it is moved and scaled by the per-hand settings
 * in Effects. A shield is first placed by ShieldPosition at its held or blocking height, or
 * skipped when that height hides it.
 */
package com.ralrazo.packeditor.mixin;

import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.ShieldPosition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Places the item held in first person: the hand position and size settings of Effects for
// either hand, and for a shield the held or blocking height of ShieldPosition (0% hides it).
@Mixin(class_759.class)
public class HeldItemRendererMixin {

    /**
     * Wraps the item draw call inside method_3228; require = 1 makes Mixin fail at load if this
     * call can't be found.
     */
    @WrapOperation(
            method = "method_3228",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"
            ),
            require = 1
    )
    private void awerialspackeditor$placeHeldItem(
            class_759 renderer, class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices,
            class_11659 queue, int light, Operation<Void> original, @Local(argsOnly = true) class_1268 hand) {
        boolean main = hand == class_1268.field_5808;
        boolean shield = stack.method_31574(class_1802.field_8255);
        // Blocking: this hand is raising the shield right now.
        boolean blocking = shield && entity.method_6115() && entity.method_6058() == hand;
        // A hidden shield returns before the push, so nothing is drawn and nothing needs popping.
        if (shield && !ShieldPosition.visible(blocking)) return;
        // Push and pop keep the moves to this one item.
        matrices.method_22903();
        // The shield placement comes first, so the hand offset and size below act on top of it.
        if (shield) ShieldPosition.apply(matrices, blocking);
        matrices.method_46416(main ? Effects.mainX : Effects.offX, main ? Effects.mainY : Effects.offY,
                main ? Effects.mainZ : Effects.offZ);
        // The same size on all three axes keeps the item's proportions; for example, 0.5 draws it
        // at half size.
        float size = main ? Effects.mainSize : Effects.offSize;
        matrices.method_22905(size, size, size);
        original.call(renderer, entity, stack, mode, matrices, queue, light);
        // This must pair with the push; a return between them would leave this item's moves on the
        // stack for later items.
        matrices.method_22909();
    }
}
