package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for the game's Session (class_320): an offline player "Player". */
public class class_320 {
	private final UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));

	public UUID method_44717() { return uuid; }
}
