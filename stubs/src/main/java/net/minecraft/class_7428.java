package net.minecraft;

import java.security.PublicKey;
import java.time.Instant;

/** Stand-in for the game's PlayerPublicKey (class_7428) and its data (class_7443). */
public record class_7428(class_7443 comp_767) {
	public record class_7443(Instant comp_769, PublicKey comp_770, byte[] comp_771) {}
}
