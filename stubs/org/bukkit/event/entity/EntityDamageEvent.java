// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

// No armour or effect lowers the damage in the stand-in, so the final damage is the damage
public class EntityDamageEvent extends EntityEvent implements Cancellable {

    public enum DamageCause {
        BLOCK_EXPLOSION, CONTACT, CUSTOM, ENTITY_ATTACK, ENTITY_EXPLOSION, FALL, FALLING_BLOCK, FIRE, FIRE_TICK, LAVA,
        MAGIC, POISON, PROJECTILE, THORNS, WITHER
    }

    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getFinalDamage() {
        return damage;
    }
}
