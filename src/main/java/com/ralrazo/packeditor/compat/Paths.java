package com.ralrazo.packeditor.compat;

import java.nio.file.Path;

/** Path-building helpers with a build-specific difference. */
public final class Paths {
    private Paths() {}

    /** Suffix for game texture paths; empty in this build. */
    public static final String BUILD = "";

    /** Point a texture path at this build's game assets. */
    public static String game(String texturePath) {
        // With BUILD empty, every path is returned unchanged.
        return texturePath;
    }

    /** Re-home build-specific texture files; nothing to move in this build. */
    public static void relocate(Path textures) {}
}
