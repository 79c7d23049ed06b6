package inc.alexis.cursus.threads;

import inc.alexis.cursus.model.CCPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class CreeperThread extends CurseThread {

    private static CreeperThread current = null;

    /**
     * One pending countdown per player. While a player has an entry, no new countdown or primed
     * sound starts for them. The worker, the timers and the server thread all change it.
     */
    private ConcurrentHashMap<UUID, Timer> timers = new ConcurrentHashMap<>();

    public void removeTimer(Player p) {
        timers.remove(p.getUniqueId());
    }

    @Override
    public void run() {

        try {
            while (!thread.isInterrupted()) {
                if (!isEmpty()) {
                    // Iterates a copy of the cursed list, so adding or removing players during a
                    // pass does not disturb it.
                    getCursed().stream().map(u -> Bukkit.getPlayer(u)).filter(p -> p != null).forEach(p -> {
                        // Players missing from the told map count as told. New players start
                        // untold and get the notice once; it is also saved as occured in the list
                        // and the database.
                        if (!isTold(p)) {
                            p.sendMessage(ChatColor.RED + "It seems you've been cursed! You'll see...");
                            CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "creeper").findUnique();
                            cc.getCursedlist().set(c.getCid(), "occured", true);
                            c.setOccured(true);
                            cc.getDatabase().update(c);
                            setTold(p, true);
                        }
                        // Only living entities within 3 blocks on each axis start a countdown, and
                        // only when none is pending.
                        if (!(getNearbyLivingEntities(p).isEmpty()) && !(timers.containsKey(p.getUniqueId()))){
                            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1f, 1f);
                            Timer t = new Timer();
                                t.schedule(new TimerTask() {
                                    @Override
                                    public void run(){
                                        // Checked again after 1.5 s. If nobody is near anymore,
                                        // the entry is dropped so a later approach primes again.
                                        // After a detonation, the entry stays until removeTimer is
                                        // called.
                                        if (!getNearbyLivingEntities(p).isEmpty()){
                                            // The explosion and the health change go through the
                                            // Bukkit scheduler onto the server thread, because
                                            // this runs on a Timer thread.
                                            Bukkit.getScheduler().scheduleSyncDelayedTask(cc, () ->{
                                                Location loc = p.getLocation();
                                                // Power 3 with no fire. Block damage follows the
                                                // cc.creeper.breakblocks config flag.
                                                p.getWorld().createExplosion(loc.getX(), loc.getY(), loc.getZ(), 3f, false, cc.getConfig().getBoolean("cc.creeper.breakblocks"));
                                                p.setHealth(0);
                                            });
                                        }else{
                                            timers.remove(p.getUniqueId());
                                        }
                                        // Its one run done, the timer stops.
                                        t.cancel();
                                    }
                                }, 1500L); // 1.5 seconds
                            timers.put(p.getUniqueId(), t);
                        }
                    });
                }
                // Pauses about a second between passes.
                Thread.sleep(1000L);
            }

        } catch (InterruptedException e) {
            // stop() ends the loop in its pause, and a stopped thread is not started again.
        }catch(Exception e){
            // Any other exception is reported and ends the loop. init then starts a fresh thread on
            // this same instance.
            e.printStackTrace();
            super.init(cc, "CreeperThread");
        }
    }

    public static CreeperThread getThread() {
        if (current == null) {
            current = new CreeperThread();
        }
        return current;
    }


    /**
     * Returns living entities within 3 blocks of the player on x, y and z, or an empty list.
     */
    private ArrayList<LivingEntity> getNearbyLivingEntities(Player p) {
        List<Entity> el = p.getNearbyEntities(3.0, 3.0, 3.0);
        ArrayList<LivingEntity> ll = new ArrayList<>();

        el.stream().filter(e -> e instanceof LivingEntity).forEach(e -> ll.add((LivingEntity) e));

        return ll;
    }

}
