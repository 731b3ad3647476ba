package net.minecraft;

/** Stand-in for the game's ClickableWidget (class_339): a box with a message; a left click inside it presses it. */
public abstract class class_339 {
	protected int x, y, width, height;
	protected class_2561 message;
	protected class_7919 tooltip;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public class_2561 method_25369() { return message; }

	public int method_25368() { return width; }

	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {}

	public boolean method_25402(class_11909 click, boolean doubled) {
		double mx = click.comp_4798(), my = click.comp_4799();
		// No active or visible check, and no click sound, unlike Minecraft's widgets.
		if (click.method_74245() != 0 || mx < x || my < y || mx >= x + width || my >= y + height) return false;
		onClick();
		return true;
	}

	public boolean method_25404(class_11908 input) { return false; }

	/** What a click does. */
	protected void onClick() {}
}
