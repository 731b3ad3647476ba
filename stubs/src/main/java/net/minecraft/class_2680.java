package net.minecraft;

/** Stand-in for the game's BlockState (class_2680): the state of a block. */
public class class_2680 {
	public final class_2248 block;

	public class_2680(class_2248 block) {
		this.block = block;
	}

	public boolean method_27852(class_2248 b) {
		return block == b;
	}
}
