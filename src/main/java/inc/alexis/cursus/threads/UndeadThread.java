/*
 * Runs the undead curse about once a second on its worker thread. Each online cursed player may
 * poison nearby living entities and is set alight when standing in open daylight. Both effects
 * send a first-curse message and record the curse as occurred, and whichever fires first uses up
 * the shared told flag. The effects are applied straight from the worker thread, not through the
 * server scheduler.
 */
package inc.alexis.cursus.threads;

import inc.alexis.cursus.model.CCPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class UndeadThread extends CurseThread {

    private static UndeadThread current = null;

    @Override
    public void run() {
        try {
            while (!thread.isInterrupted()) {
                if (!isEmpty()) {
                    getCursed().stream().map(u -> Bukkit.getPlayer(u)).filter(p -> p != null).forEach(p -> {
                        ArrayList<LivingEntity> ll;
                        // The search box reaches 5 blocks on x and z and 3 on y around the player.
                        if (!(ll = getNearbyLivingEntities(p)).isEmpty()) {
                            Random rand = new Random();
                            for (LivingEntity le : ll) {
                                // The roll is 0 to 100, so below 10 is 10 of 101 values, a little
                                // under one in ten per entity per pass. Entities already poisoned
                                // are skipped.
                                int roll = rand.nextInt(101);
                                if (!(le.hasPotionEffect(PotionEffectType.POISON)) && roll < 10) {
                                    if (!isTold(p)) {
                                        p.sendMessage(ChatColor.RED + "It seems you've been cursed! You are a zombie now, you may poison anybody being close to you...");
                                        CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "undead").findUnique();
                                        cc.getCursedlist().set(c.getCid(), "occured", true);
                                        c.setOccured(true);
                                        cc.getDatabase().update(c);
                                        setTold(p, true);
                                    }
                                    // 1200 ticks is about a minute; amplifier 2 is the third
                                    // poison level, with the ambient and particle flags on.
                                    le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 1200, 2, true, true));
                                }
                            }
                        }
                        // Sun counts only when the player's block is not water, sky light is above
                        // 12, world time is below 13000 and no storm is on.
                        if (!(p.getLocation().getBlock().getType().equals(Material.WATER))
                                && !(p.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER))
                                && p.getLocation().getBlock().getLightFromSky() > 12
                                && p.getWorld().getTime() < 13000
                                && !(p.getWorld().hasStorm())) {
                            if (!isTold(p)) {
                                p.sendMessage(ChatColor.RED + "It seems you've been cursed! You are a zombie now. Avoid the sunlight");
                                CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "undead").findUnique();
                                cc.getCursedlist().set(c.getCid(), "occured", true);
                                c.setOccured(true);
                                cc.getDatabase().update(c);
                                setTold(p, true);
                            }
                            // Fire is set only when the player is not already burning, so a longer
                            // burn is not cut to 20 ticks; the one-second burn is renewed on later
                            // passes.
                            if (p.getFireTicks() <= 0) {
                                p.setFireTicks(20);
                            }
                        }
                    });
                }
                // Pauses about a second between passes.
                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
            // stop() ends the loop in its pause, and a stopped thread is not started again.
        } catch (Exception e) {
            // Any other exception is reported and ends the loop. init then starts a fresh thread on
            // this same instance.
            e.printStackTrace();
            // init interrupts nothing live here, since this thread is ending, and starts a new
            // thread on the same instance.
            super.init(cc, "UndeadThread");
        }
    }

    private ArrayList<LivingEntity> getNearbyLivingEntities(Player p) {
        // Unlike the creeper check, this box is wider on x and z than on y.
        List<Entity> el = p.getNearbyEntities(5.0, 3.0, 5.0);
        ArrayList<LivingEntity> ll = new ArrayList<>();

        el.stream().filter(e -> e instanceof LivingEntity).forEach(e -> ll.add((LivingEntity) e));

        return ll;
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public static UndeadThread getThread() {
        if (current == null) {
            current = new UndeadThread();
        }
        return current;
    }
}
