package net.minecraft;

/** Stand-in for the game's Item (class_1792): a block item or not, and its durability. */
public class class_1792 {
	private final boolean block;
	private final int maxDamage;

	public class_1792(boolean block, int maxDamage) {
		this.block = block;
		this.maxDamage = maxDamage;
	}

	/** Host side: durability, 0 when the item takes no damage. */
	public int maxDamage() { return maxDamage; }

	/** The translation key: "item.minecraft.x" or "block.minecraft.x". */
	public String method_7876() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return (block ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
	}

	@Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
