package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Stand-in for the loader API's key-binding registry. */
public final class KeyBindingHelper {
	private static final List<class_304> BINDINGS = new ArrayList<>();

	public static class_304 registerKeyBinding(class_304 binding) {
		// Fabric throws on a repeated binding; this stub never checks.
		BINDINGS.add(binding);
		return binding;
	}

	public static class_3675.class_306 getBoundKeyOf(class_304 binding) { return binding.boundKey(); }

	/** Host side: the registered bindings; cleared by a new start. */
	public static List<class_304> bindings() { return BINDINGS; }
}
