package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for the game's PlayerListEntry (class_640): a player's profile. */
public record class_640(GameProfile method_2966) {
}
