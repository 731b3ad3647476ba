package net.minecraft;

/** Stand-in for the game's DustParticleEffect (class_2390): a colour and a size. */
public record class_2390(int color, float scale) implements class_2394 {
	private static final class_2396<class_2390> TYPE = new class_2396<>();

	@Override public class_2396<?> method_10295() { return TYPE; }
}
