package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the game's LivingEntity (class_1309): keeps its armour and main-hand stack. */
public class class_1309 extends class_1297 {
	/** Whether an item is in use (a raised shield); the stand-in's entities use none. */
	public boolean method_6115() { return false; }
	/** The hand of the item in use. */
	public class_1268 method_6058() { return class_1268.field_5808; }

	/** Host side: the armour worn and the main-hand stack. */
	public final Map<class_1304, class_1799> armour = new EnumMap<>(class_1304.class);
	public class_1799 mainHand = new class_1799(class_1802.field_8162);

	public class_1799 method_6118(class_1304 slot) { return armour.getOrDefault(slot, new class_1799(class_1802.field_8162)); }

	public class_1799 method_6047() { return mainHand; }
}
