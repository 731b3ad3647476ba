package net.fabricmc.loader.api.entrypoint;

/** Stand-in for the loader's pre-launch entry point ("preLaunch" in fabric.mod.json). */
public interface PreLaunchEntrypoint {
	void onPreLaunch();
}
