package net.minecraft;

/** Stand-in for the game's entity renderer (class_897): a renderer; nothing is drawn. */
public class class_897<E, S> {
	protected class_897(class_5617.class_5618 ctx) {}

	/**
	 * Null here, unlike the game's renderers, which each build a state.
	 */
	public S method_55269() { return null; }

	public void method_62354(E entity, S state, float tickDelta) {}

	public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {}
}
