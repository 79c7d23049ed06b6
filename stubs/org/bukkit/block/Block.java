// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public byte getData() {
        return world.getData(x, y, z);
    }

    public void setData(byte data) {
        world.setData(x, y, z, data);
    }

    // Full sky light unless a solid block stands anywhere above
    public byte getLightFromSky() {
        for (int h = y + 1; h < World.HEIGHT; h++) {
            if (world.getType(x, h, z).isSolid()) return 0;
        }
        return 15;
    }
}
