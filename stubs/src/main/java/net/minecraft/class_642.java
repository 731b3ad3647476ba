package net.minecraft;

/** Stand-in for the game's ServerInfo (class_642): an address, and whether it is a LAN/local one. */
public class class_642 {
	public String field_3761;
	private final boolean local;

	public class_642(String address, boolean local) {
		field_3761 = address;
		this.local = local;
	}

	public boolean method_2994() { return local; }
}
