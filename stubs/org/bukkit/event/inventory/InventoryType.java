// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.event.inventory;

public enum InventoryType {
    ;

    public enum SlotType {
        ARMOR, CONTAINER
    }
}
