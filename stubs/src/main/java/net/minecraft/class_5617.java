package net.minecraft;

/** Stand-in for the game's EntityRendererFactory (class_5617). */
@FunctionalInterface
public interface class_5617<T> {
	class_897<T, ?> create(class_5618 ctx);

	/** The context renderers are created with. */
	class class_5618 {
		private final class_10442 itemModels = new class_10442();

		public class_10442 method_65566() {
			return itemModels;
		}
	}
}
