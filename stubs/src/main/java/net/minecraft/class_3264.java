package net.minecraft;

/** Stand-in for the game's ResourceType (class_3264): client assets, under "assets/". */
public enum class_3264 {
	/**
	 * Only the client kind exists here; Minecraft's also has a server-data kind under "data".
	 */
	field_14188("assets");

	final String directory;

	class_3264(String directory) { this.directory = directory; }
}
