// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * A flat plains world: dirt below y 63, grass at 63, air above, unless a block was set. Its time
 * starts at sunrise and goes on one step a tick.
 */
public class World {

    public static final int HEIGHT = 256;

    private final String name;
    private final Map<Long, Material> types = new ConcurrentHashMap<>();
    private final Map<Long, Byte> data = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private volatile long time = 0;

    public World(String name) {
        this.name = name;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public Material getType(int x, int y, int z) {
        return types.getOrDefault(key(x, y, z), y < 0 ? Material.AIR : y < 63 ? Material.DIRT : y == 63 ? Material.GRASS : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        types.put(key(x, y, z), type);
        data.remove(key(x, y, z));
    }

    public byte getData(int x, int y, int z) {
        return data.getOrDefault(key(x, y, z), (byte) 0);
    }

    public void setData(int x, int y, int z, byte d) {
        data.put(key(x, y, z), d);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Biome getBiome(int x, int z) {
        return Biome.PLAINS;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time % 24000;
    }

    // The stand-in has no weather
    public boolean hasStorm() {
        return false;
    }

    // No sound reaches anybody in the stand-in
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    // Blocks within the power's radius turn to air only when breakBlocks is true; fire is not modelled
    public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        if (!breakBlocks) return true;
        int r = (int) Math.ceil(power);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++)
                    if (dx * dx + dy * dy + dz * dz <= power * power)
                        setType((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz, Material.AIR);
        return true;
    }
}
