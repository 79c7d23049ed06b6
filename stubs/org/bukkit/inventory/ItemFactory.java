// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactory {

    // Air can hold no meta
    public ItemMeta getItemMeta(Material material) {
        return material == Material.AIR ? null : new ItemMeta();
    }
}
