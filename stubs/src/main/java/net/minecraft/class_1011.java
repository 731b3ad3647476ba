package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** Stand-in for the game's NativeImage (class_1011): real ARGB pixels, PNG through javax.imageio. */
public class class_1011 implements AutoCloseable {
	private final int width, height;
	private int[] pixels;

	/**
	 * useStb is ignored and pixels always start at zero; the game's NativeImage only zeroes its
	 * memory when useStb is true.
	 */
	public class_1011(int width, int height, boolean useStb) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public static class_1011 method_4309(InputStream in) throws IOException {
		BufferedImage img = ImageIO.read(in);
		if (img == null) throw new IOException("Not an image");
		class_1011 out = new class_1011(img.getWidth(), img.getHeight(), true);
		img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
		return out;
	}

	public static class_1011 method_49277(byte[] png) throws IOException { return method_4309(new ByteArrayInputStream(png)); }

	public int method_4307() { return width; }

	public int method_4323() { return height; }

	private int[] px() {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		return pixels;
	}

	public int method_61940(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image");
		return px()[y * width + x];
	}

	public void method_61941(int x, int y, int argb) {
		if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image");
		px()[y * width + x] = argb;
	}

	public void method_4326(int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) method_61941(i, j, argb);
	}

	/** Writes the image as a PNG file. */
	public void method_4314(Path file) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, width, height, px(), 0, width);
		if (!ImageIO.write(img, "png", file.toFile())) throw new IOException("No PNG writer");
	}

	@Override public void close() { pixels = null; }
}
