package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the game's Resource (class_3298): opens its bytes. */
public class class_3298 {
	private final class_7367<InputStream> in;

	public class_3298(class_7367<InputStream> in) { this.in = in; }

	public InputStream method_14482() throws IOException { return in.get(); }
}
