package net.minecraft;

/** Stand-in for the game's PlaySoundS2CPacket (class_2767): a sound and where it plays. */
public class class_2767 {
	private final class_6880<class_3414> sound;
	private final double x, y, z;

	public class_2767(class_6880<class_3414> sound, double x, double y, double z) {
		this.sound = sound;
		// Kept exactly here; the game rounds the coordinates to eighths of a block.
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public class_6880<class_3414> method_11894() {
		return sound;
	}

	public double method_11890() {
		return x;
	}

	public double method_11889() {
		return y;
	}

	public double method_11893() {
		return z;
	}
}
