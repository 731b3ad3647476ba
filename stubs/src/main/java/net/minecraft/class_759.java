package net.minecraft;

/** Stand-in for the game's HeldItemRenderer (class_759): draws the item held in first person; a mixin target. */
public class class_759 {
	/** Draws one hand's item in first person. */
	public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swing, class_1799 item,
			float equip, class_4587 matrices, class_11659 queue, int light) {
		// Chooses by hand alone; the game chooses by the player's main arm.
		if (!item.method_7960()) method_3233(player, item, hand == class_1268.field_5808 ? class_811.field_4322 : class_811.field_4321, matrices, queue, light);
	}

	/** Draws an item at the current pose; the stand-in draws nothing. */
	public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices, class_11659 queue, int light) {}
}
