/*
 * Unlike Minecraft's options, perspective is always first person and every volume 1, ignoring
 * player settings.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's GameOptions (class_315): the enabled resource-pack list and the settings the mod reads. */
public class class_315 {
	/** Enabled resource packs, bottom first. */
	public final List<String> field_1887 = new ArrayList<>(List.of("vanilla"));
	/** HUD hidden (F1). */
	public boolean field_1842;
	/** The camera perspective: always first person. */
	public class_5498 method_31044() { return class_5498.field_26664; }

	/** Takes the manager's enabled packs; a change reloads the resources. */
	public void method_49598(class_3283 manager) {
		List<String> ids = manager.enabledIds();
		if (ids.equals(field_1887)) return;
		field_1887.clear();
		field_1887.addAll(ids);
		class_310.method_1551().method_1521();
	}

	/** A sound category's volume: all at full. */
	public float method_71978(class_3419 category) { return 1f; }
}
