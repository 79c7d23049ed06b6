// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit;

public enum Sound {
    ENTITY_CREEPER_PRIMED, ENTITY_PLAYER_HURT
}
