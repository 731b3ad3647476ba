/*
 * Moves gammautils.json out of the config directory when it is a small regular file whose content
 * is blank or the literal null. The file goes to a new, uniquely named backup, and the method
 * returns that backup's path. Otherwise it returns null and leaves the file untouched.
 */
package com.ralrazo.packeditor.compat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Converts Gamma Utils' empty config into its own fallback instead of injecting defaults. */
public final class GammaConfigRecovery {
    private GammaConfigRecovery() {}

    public static Path recover(Path configDirectory) throws IOException {
        Path configuration = configDirectory.resolve("gammautils.json");
        // Symlinks are not followed, so a symlinked config is skipped. The 4096-byte cap keeps the
        // read below small.
        if (!Files.isRegularFile(configuration, LinkOption.NOFOLLOW_LINKS) || Files.size(configuration) > 4096) return null;

        String content = Files.readString(configuration).strip();
        // Content is stripped first, so a file of only whitespace counts as empty.
        if (!content.isEmpty() && !content.equals("null")) return null;

        Path backup = Files.createTempFile(configDirectory, "gammautils-empty-", ".json.bak");
        try {
            Files.move(configuration, backup, StandardCopyOption.REPLACE_EXISTING);
            return backup;
        } catch (IOException error) {
            // If the move fails, the placeholder created above is deleted so that no empty backup
            // is left, and the error is rethrown.
            Files.deleteIfExists(backup);
            throw error;
        }
    }
}
