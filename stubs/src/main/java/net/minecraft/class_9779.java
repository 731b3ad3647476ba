package net.minecraft;

/** Stand-in for the game's RenderTickCounter (class_9779): keeps the tick progress. */
public class class_9779 {
	public float progress = 1f;

	/**
	 * Ignores ignoreFreeze, which the game's counter uses.
	 */
	public float method_60637(boolean ignoreFreeze) {
		return progress;
	}
}
