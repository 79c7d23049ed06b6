// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * An entity is in its location's world from its creation until remove().
 */
public class Entity {

    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private volatile Location location;
    private volatile int fireTicks = 0;
    private String customName;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always succeeds and raises no event, whereas on the server a player's teleport raises
     * PlayerTeleportEvent, which a plug-in can cancel so that teleport returns false.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().getEntities().remove(this);
            to.getWorld().getEntities().add(this);
        }
        location = to.clone();
        return true;
    }

    public void remove() {
        getWorld().getEntities().remove(this);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z)
                near.add(e);
        }
        return near;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }
}
