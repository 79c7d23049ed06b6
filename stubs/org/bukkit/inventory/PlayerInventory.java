// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private volatile ItemStack itemInHand = new ItemStack(Material.AIR);

    // An empty hand holds air, never null
    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item == null ? new ItemStack(Material.AIR) : item;
    }
}
