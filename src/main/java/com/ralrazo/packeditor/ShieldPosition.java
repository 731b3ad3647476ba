package com.ralrazo.packeditor;

import net.minecraft.class_4587;

/**
 * Moves a shield up or down according to the player's shield position
 * preferences.
 */
public final class ShieldPosition {
    private ShieldPosition() {}

    /** Vertical offset for the given raised state: 0 at 50 percent, lower
     *  below it and higher above it. */
    public static float offset(boolean blocking) {
        int percent = blocking ? PvpPreferences.blocking() : PvpPreferences.held();
        // Below 50, each percent moves 0.025. Above 50, each moves 0.01. So 0% gives -1.25 and
        // 100% gives 0.5.
        return percent < 50 ? (percent - 50) * 0.025f : (percent - 50) * 0.01f;
    }

    /** Whether a shield should render at all in the given raised state;
     *  0 percent hides it. */
    public static boolean visible(boolean blocking) {
        // Negative percents also hide it.
        return (blocking ? PvpPreferences.blocking() : PvpPreferences.held()) > 0;
    }

    /**
     * Apply the offset as a vertical translation of the pose.
     */
    public static void apply(class_4587 matrices, boolean blocking) {
        matrices.method_46416(0F, offset(blocking), 0F);
    }
}
