package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the game's ItemCooldownManager (class_1796): the items cooling down. */
public class class_1796 {
	/** Host side: the items on cooldown. */
	public final Set<class_1792> items = new HashSet<>();

	/**
	 * No timing here: an item stays cooling down until it is removed from the set.
	 */
	public boolean method_7904(class_1799 stack) { return items.contains(stack.method_7909()); }
}
