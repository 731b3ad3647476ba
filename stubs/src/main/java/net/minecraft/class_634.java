package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the game's ClientPlayNetworkHandler (class_634): a mixin target; keeps the player list. */
public class class_634 {
	/** Host side: the player list. */
	public final List<class_640> players = new ArrayList<>();

	public Collection<class_640> method_2880() { return players; }
}
