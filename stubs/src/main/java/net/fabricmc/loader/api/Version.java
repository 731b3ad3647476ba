package net.fabricmc.loader.api;

/** Stand-in for the loader's mod version. */
public interface Version {
	String getFriendlyString();
}
