package net.minecraft;

import java.io.IOException;

/** Stand-in for the game's InputSupplier (class_7367): opens a resource. */
@FunctionalInterface
public interface class_7367<T> {
	T get() throws IOException;
}
