package net.minecraft;

import java.security.PrivateKey;

/** Stand-in for the game's PlayerKeyPair (class_7427). */
public record class_7427(PrivateKey comp_741, class_7428 comp_742) {
}
