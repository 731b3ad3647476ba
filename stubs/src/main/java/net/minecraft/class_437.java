package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's Screen (class_437): keeps its client, size and widgets; input goes to the widgets. */
public abstract class class_437 {
	public class_310 field_22787;
	public int field_22789, field_22790;
	public class_327 field_22793;
	protected final class_2561 field_22785;
	private final List<class_339> children = new ArrayList<>();
	private class_339 focused;

	protected class_437(class_2561 title) { field_22785 = title; }

	/** Host side: the client opening this screen sets it up, then runs its init. */
	public void init(class_310 client, int width, int height) {
		field_22787 = client;
		field_22789 = width;
		field_22790 = height;
		field_22793 = client.field_1772;
		// Widgets are rebuilt on every call here; Minecraft runs its init only the first time and
		// afterwards just repositions them.
		children.clear();
		focused = null;
		method_25426();
	}

	/** The widgets; Screens.getButtons hands out this live list. */
	public List<class_339> buttons() { return children; }

	protected void method_25426() {}

	protected void method_41843() {
		children.clear();
		focused = null;
		method_25426();
	}

	protected <T extends class_339> T method_25429(T child) {
		children.add(child);
		return child;
	}

	public void method_25395(class_339 child) { focused = child; }

	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {}

	public void method_25419() { field_22787.method_1507(null); }

	public boolean method_25421() { return true; }

	/** Whether Escape closes it. */
	public boolean method_25422() { return true; }

	public void method_25432() {}

	public boolean method_25402(class_11909 click, boolean doubled) {
		for (class_339 w : List.copyOf(children)) {
			if (w.method_25402(click, doubled)) {
				focused = w;
				return true;
			}
		}
		return false;
	}

	public boolean method_25403(class_11909 click, double dx, double dy) { return false; }

	public boolean method_25406(class_11909 click) { return false; }

	/**
	 * Escape closes when allowed, else the focused widget gets the key; Minecraft also moves focus
	 * on Tab and arrow keys.
	 */
	public boolean method_25404(class_11908 input) {
		if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(input);
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

	/** Files dropped on the window. */
	public void method_29638(List<Path> paths) {}
}
