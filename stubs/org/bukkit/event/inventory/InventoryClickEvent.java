// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

// In a player's inventory, armor slots 36 to 39 hold boots to helmet
public class InventoryClickEvent extends Event implements Cancellable {

    private final Player who;
    private final InventoryAction action;
    private final InventoryType.SlotType slotType;
    private final int slot;

    public InventoryClickEvent(Player who, InventoryAction action, InventoryType.SlotType slotType, int slot) {
        this.who = who;
        this.action = action;
        this.slotType = slotType;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return who;
    }

    public InventoryAction getAction() {
        return action;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public int getSlot() {
        return slot;
    }
}
