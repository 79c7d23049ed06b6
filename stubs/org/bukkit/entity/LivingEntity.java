// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private volatile double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return 20;
    }

    // As on the server, health outside 0..max is refused
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and 20, not " + health);
        this.health = health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    /**
     * A blow from source (none when null): the damage event goes to the plug-ins, then the final
     * damage is taken and a death event follows when health reaches zero.
     */
    public void damage(double amount, Entity source) {
        EntityDamageEvent e = source == null ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled() || isDead()) return;
        health = Math.max(0, health - e.getFinalDamage());
        if (!isDead()) return;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        // A dead mob leaves the world; a dead player stays until it respawns
        if (!(this instanceof Player)) remove();
    }
}
