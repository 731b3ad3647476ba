package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.class_339;
import net.minecraft.class_437;

/** Stand-in for the loader API's Screens helper. */
public final class Screens {
	/** The screen's live, mutable list of widgets. */
	public static List<class_339> getButtons(class_437 screen) { return screen.buttons(); }
}
