package net.minecraft;

import java.net.URI;

/** Stand-in for the game's ClickEvent (class_2558): an open-url event keeps its address. */
public interface class_2558 {
	record class_10608(URI uri) implements class_2558 {}
}
