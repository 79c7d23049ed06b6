// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

// Slot 103 of a player's inventory is the helmet slot
public class InventoryClickEvent extends Event implements Cancellable {

    private final Player who;
    private final InventoryAction action;
    private final int slot;

    public InventoryClickEvent(Player who, InventoryAction action, int slot) {
        this.who = who;
        this.action = action;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return who;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getSlot() {
        return slot;
    }
}
