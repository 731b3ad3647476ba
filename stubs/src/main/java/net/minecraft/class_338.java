package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's ChatHud (class_338): keeps the lines added. */
public class class_338 {
	private final List<class_2561> lines = new ArrayList<>();

	/**
	 * No cap on lines here; Minecraft keeps at most 100.
	 */
	public void method_1812(class_2561 line) { lines.add(line); }

	/** Host side: the lines added, oldest first. */
	public List<class_2561> lines() { return lines; }
}
