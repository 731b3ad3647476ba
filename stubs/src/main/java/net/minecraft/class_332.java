package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fStack;

/** Stand-in for the game's DrawContext (class_332): a renderer; calls are accepted and draw nothing (some are recorded). */
public class class_332 {
	/** Host side: the fills, textures, items and plain texts asked for, in order: the call's kind, then its arguments. */
	public final List<List<Object>> drawn = new ArrayList<>();
	private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
	private final int width, height;

	public class_332(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Width and height are fixed at construction, while Minecraft's follow the window's scaled
	 * size.
	 */
	public int method_51421() { return width; }

	public int method_51443() { return height; }

	public Matrix3x2fStack method_51448() { return matrices; }

	public void method_25294(int x1, int y1, int x2, int y2, int color) { drawn.add(List.of("fill", x1, y1, x2, y2, color)); }

	public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

	public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
			int regionW, int regionH, int textureW, int textureH, int color) { drawn.add(List.of("texture", texture, x, y)); }

	public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) { drawn.add(List.of("text", text)); }

	public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {}

	public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {}

	public void method_25300(class_327 font, String text, int centerX, int y, int color) { drawn.add(List.of("text", text)); }

	public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {}

	public void method_51427(class_1799 stack, int x, int y) { drawn.add(List.of("item", stack)); }

	public void method_51438(class_327 font, class_2561 text, int x, int y) {}
}
