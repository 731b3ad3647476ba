package net.minecraft;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Stand-in for the game's ProfileKeys (class_7853): an offline player has no key pair. */
public class class_7853 {
	public CompletableFuture<Optional<class_7427>> method_46522() { return CompletableFuture.completedFuture(Optional.empty()); }
}
