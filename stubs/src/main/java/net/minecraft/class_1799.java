package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's ItemStack (class_1799): an item, its damage, components and enchantments. */
public class class_1799 {
	private final class_1792 item;
	private int damage;
	private final Map<class_9331<?>, Object> components = new HashMap<>();
	private final class_9304 enchantments = new class_9304();

	public class_1799(class_1792 item) { this.item = item; }

	public class_1792 method_7909() { return item; }

	/**
	 * Only air counts as empty here; the game also treats a zero count as empty.
	 */
	public boolean method_7960() { return item == class_1802.field_8162; }

	public boolean method_31574(class_1792 item) { return this.item == item; }

	/** The display name, made from the item id ("totem_of_undying" gives "Totem Of Undying"). */
	public class_2561 method_7964() {
		// Built from the id here; the game uses the item's translated name or a custom name.
		StringBuilder s = new StringBuilder();
		for (String w : class_7923.field_41178.method_10221(item).method_12832().split("_"))
			s.append(s.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		return class_2561.method_43470(s.toString());
	}

	public boolean method_7963() { return item.maxDamage() > 0; }

	public int method_7936() { return item.maxDamage(); }

	public int method_7919() { return damage; }

	/** Host side: sets the damage taken. */
	public void method_7974(int damage) { this.damage = damage; }

	@SuppressWarnings("unchecked")
	public <T> T method_58694(class_9331<T> type) { return (T) components.get(type); }

	public <T> T method_58695(class_9331<T> type, T fallback) {
		T v = method_58694(type);
		return v != null ? v : fallback;
	}

	@SuppressWarnings("unchecked")
	public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

	public class_9304 method_58657() { return enchantments; }
}
