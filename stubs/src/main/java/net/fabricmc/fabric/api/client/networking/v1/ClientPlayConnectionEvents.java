package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Stand-in for the loader API's play-connection events (the packet sender is not modelled). */
public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();

	public interface Join { void onPlayReady(class_634 handler, Object sender, class_310 client); }
}
