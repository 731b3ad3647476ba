package net.minecraft;

/** Stand-in for the game's ItemModelManager (class_10442): fills the stack into an item render state. */
public class class_10442 {
	public void method_65597(class_10444 state, class_1799 stack, class_811 context, class_1309 entity) {
		// Only stores the stack here; the game also resolves the item model.
		state.stack = stack;
	}

	public void method_65595(class_10444 state, class_1799 stack, class_811 context, class_1297 entity) {
		state.stack = stack;
	}
}
