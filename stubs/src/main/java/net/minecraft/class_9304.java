package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the game's item enchantments (class_9304): the enchantments on a stack. */
public final class class_9304 {
	/**
	 * Levels are not kept, unlike the game's component.
	 */
	private final Set<class_6880<class_1887>> enchantments = new LinkedHashSet<>();

	/** The enchantments; mutable (host side: a test adds to it). */
	public Set<class_6880<class_1887>> method_57534() { return enchantments; }
}
