package net.minecraft;

/** Stand-in for the game's EntityStatusS2CPacket (class_2663): an entity and its status. */
public class class_2663 {
	private final class_1297 entity;
	private final byte status;

	public class_2663(class_1297 entity, byte status) {
		this.entity = entity;
		this.status = status;
	}

	public class_1297 method_11469(class_638 world) {
		// Ignores the world here; the game looks the entity up by id and may get null.
		return entity;
	}

	public byte method_11470() {
		return status;
	}
}
