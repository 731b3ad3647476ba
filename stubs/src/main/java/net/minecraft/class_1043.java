package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for the game's NativeImageBackedTexture (class_1043): keeps its image; uploads do nothing. */
public class class_1043 implements AutoCloseable {
	private final class_1011 image;

	public class_1043(Supplier<String> label, class_1011 image) { this.image = image; }

	public class_1043(Supplier<String> label, int width, int height, boolean useStb) { this(label, new class_1011(width, height, useStb)); }

	public class_1011 method_4525() { return image; }

	/**
	 * Does nothing here; the game uploads the image to the GPU.
	 */
	public void method_4524() {}

	@Override public void close() { image.close(); }
}
