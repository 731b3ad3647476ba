/*
 * Runs before the game launches and does nothing unless the gammautils mod is loaded. When it is,
 * it asks GammaConfigRecovery to move an empty settings file aside and logs the backup path. A
 * null result means nothing was moved, and nothing is logged.
 */
package com.ralrazo.packeditor.compat;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Backs up Gamma Utils' settings file only when it is empty, so Gamma Utils recreates its defaults. */
public final class PackEditorPreLaunch implements PreLaunchEntrypoint {
    public void onPreLaunch() {
        FabricLoader loader = FabricLoader.getInstance();
        if (!loader.isModLoaded("gammautils")) return;

        Logger logger = LoggerFactory.getLogger("Ralrazo's Pack Editor");
        try {
            Path backup = GammaConfigRecovery.recover(loader.getConfigDir());
            if (backup != null) {
                logger.warn("Backed up empty Gamma Utils settings to {}. Gamma Utils will recreate defaults.", backup);
            }
        } catch (IOException | SecurityException error) {
            // I/O and security errors are only logged, so a failed recovery never stops the
            // launch.
            logger.warn("Could not recover empty Gamma Utils settings; no defaults were written by Pack Editor", error);
        }
    }
}
