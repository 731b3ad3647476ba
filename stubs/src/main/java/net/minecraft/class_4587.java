package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for the game's MatrixStack (class_4587): a stack of JOML pose matrices. */
public class class_4587 {
	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() {
		stack.push(new class_4665(new Matrix4f()));
	}

	/**
	 * Copies only the pose; Minecraft's entries also carry a normal matrix that scale and rotate
	 * update.
	 */
	public void method_22903() {
		stack.push(new class_4665(new Matrix4f(method_23760().pose)));
	}

	public void method_22909() {
		stack.pop();
	}

	public class_4665 method_23760() {
		return stack.peek();
	}

	public void method_46416(float x, float y, float z) {
		method_23760().pose.translate(x, y, z);
	}

	public void method_22905(float x, float y, float z) {
		method_23760().pose.scale(x, y, z);
	}

	public void method_22907(Quaternionf rotation) {
		method_23760().pose.rotate(rotation);
	}

	/** One entry of the stack: its pose matrix. */
	public static class class_4665 {
		final Matrix4f pose;

		class_4665(Matrix4f pose) {
			this.pose = pose;
		}

		public Matrix4f method_23761() {
			return pose;
		}
	}
}
