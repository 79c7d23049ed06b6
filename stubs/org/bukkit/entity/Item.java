// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

// A dropped item lying in the world
public class Item extends Entity {

    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(EntityType.DROPPED_ITEM, location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
