/*
 * Draws the thrown wind-charge entity using the wind charge item's model. Each frame, method_62354
 * first fills the shared fields and then resolves the item model into the render state from one
 * shared item stack. method_3936 then pushes the matrix stack, rotates by the camera's rotation so
 * the model faces the viewer, and draws the item. It pops the stack before the base render runs,
 * so that call sees the unrotated matrix.
 */
package com.ralrazo.packeditor;

import net.minecraft.class_10072;
import net.minecraft.class_10442;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_811;
import net.minecraft.class_897;
import net.minecraft.class_9236;

/**
 * Renders the thrown wind charge as the wind charge item's model, turned to face
 * the camera.
 */
public class DrawnWindChargeRenderer extends class_897<class_9236, class_10072> {
    /**
     * One stack shared by every wind charge; it is only read, never changed.
     */
    private static final class_1799 WIND_CHARGE =
            new class_1799(class_1802.field_49098);
    private final class_10442 itemModelManager;

    public DrawnWindChargeRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        itemModelManager = ctx.method_65566();
    }

    @Override
    public class_10072 method_55269() {
        return new class_10072();
    }

    @Override
    public void method_62354(class_9236 entity, class_10072 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        // Rebuilt every frame after super, so the item state always matches the current entity.
        itemModelManager.method_65595(state.field_55320, WIND_CHARGE, class_811.field_4318, entity);
    }

    @Override
    public void method_3936(class_10072 state, class_4587 matrices,
                            class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        // Face the camera.
        matrices.method_22907(camera.field_63081);
        state.field_55320.method_65604(matrices, queue, state.field_61820,
                class_4608.field_21444, state.field_61821);
        // Must pair with the push above, or the camera rotation would leak into the base render
        // and later entities.
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }
}
