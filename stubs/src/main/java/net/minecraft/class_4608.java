package net.minecraft;

/** Stand-in for the game's OverlayTexture (class_4608): the 16x16 hurt/white-flash image and its packed coordinates. */
public class class_4608 {
	/** No flash: u 0, v 10. */
	public static final int field_21444 = method_23625(0, 10);
	/** The texture; rows 0-7 are the hurt tint, rows 8-15 the white flash. */
	public final class_1043 field_21013 = new class_1043(() -> "overlay", new class_1011(16, 16, false));

	public static int method_23625(int u, int v) {
		return u | v << 16;
	}

	public static int method_23210(float progress) {
		return (int) (progress * 15f);
	}

	public static int method_23212(boolean hurt) {
		return hurt ? 3 : 10;
	}
}
