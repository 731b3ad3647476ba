package net.minecraft;

/** Stand-in for the game's LightningEntity (class_1538): keeps whether it is only for show. */
public class class_1538 extends class_1297 {
	private boolean cosmetic;

	public void method_29498(boolean cosmetic) { this.cosmetic = cosmetic; }

	/** Host side: whether it is cosmetic. */
	public boolean cosmetic() { return cosmetic; }
}
