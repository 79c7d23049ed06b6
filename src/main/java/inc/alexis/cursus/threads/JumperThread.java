/*
 * Runs the jumper curse in timed phases. While a player's curse is active, a timer task rolls
 * twice a second and may teleport them to a random landing spot. After a random number of
 * teleports the phase ends and the curse goes inactive. An inactive player gets a Waiter that
 * marks the curse active again after a cooldown. The rolls run on timer threads, so teleports are
 * handed to the server scheduler, and randomLoc keeps drawing spots until safeLanding accepts one.
 */
package inc.alexis.cursus.threads;

import inc.alexis.cursus.model.CCPlayer;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class JumperThread extends CurseThread {

    private static JumperThread current = null;

    /**
     * Same per-player trio as the other timed curses. Here waiter holds the task itself, so
     * removePlayer can stop it. The timers change them too, so they are concurrent maps.
     */
    private static final ConcurrentHashMap<UUID, Boolean> active = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID,Timer> enforcer = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Waiter> waiter = new ConcurrentHashMap<>();

    @Override
    public synchronized void run() {
        try {
            while (!thread.isInterrupted()) {
                if (!isEmpty()) {
                    getCursed().stream().map(u -> Bukkit.getPlayer(u)).filter(p -> p != null).forEach(p -> {
                        // A missing active entry counts as inactive.
                        if (active.containsKey(p.getUniqueId()) && active.get(p.getUniqueId())) {
                            if (!enforcer.containsKey(p.getUniqueId())) {
                                Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        // Each phase draws its own likelihood, 20 to 50, and
                                        // teleport count, 5 to 20.
                                        Random ran = new Random();
                                        int likelihood = ran.nextInt(31)+20;
                                        int times = ran.nextInt(16)+5;
                                        @Override
                                        public void run() {
                                                // The roll is 0 to 100, so a likelihood of 20 passes
                                                // on 21 of 101 values, about one roll in five every
                                                // 500 ms.
                                                if (ran.nextInt(101) <= likelihood) {
                                                    if (!isTold(p)) {
                                                        p.sendMessage(ChatColor.RED + "It seems you've been cursed with the Jumper Curse. Happy teleporting!");
                                                        CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "jumper").findUnique();
                                                        cc.getCursedlist().set(c.getCid(), "occured", true);
                                                        c.setOccured(true);
                                                        cc.getDatabase().update(c);
                                                        setTold(p, true);
                                                    }
                                                    // Only the teleport moves to the server thread; the
                                                    // message and database update run on the timer
                                                    // thread.
                                                    cc.getServer().getScheduler().scheduleSyncDelayedTask(cc, () -> p.teleport(randomLoc(p)));
                                                    // times drops only on a teleport, so a phase lasts
                                                    // until that many teleports happen, however many
                                                    // rolls it takes.
                                                    times--;
                                                }
                                            // The phase ends once times reaches zero, and its timer
                                            // stops. The curse is marked inactive in memory, the
                                            // list and the database, and removing the enforcer
                                            // entry lets a waiter start.
                                            if (times <= 0){
                                                timer.cancel();
                                                active.put(p.getUniqueId(), false);
                                                CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "jumper").findUnique();
                                                cc.getCursedlist().set(c.getCid(), "active", false);
                                                c.setActive(false);
                                                cc.getDatabase().update(c);
                                                enforcer.remove(p.getUniqueId());
                                            }
                                        }
                                    },0L, 500L);
                                    enforcer.put(p.getUniqueId(),timer);
                            }
                            } else {
                                if (!waiter.containsKey(p.getUniqueId())) {
                                    Timer t = new Timer();
                                    Waiter w = new Waiter(p);
                                    w.timer = t;
                                    t.schedule(w, 0L, 100L);
                                    waiter.put(p.getUniqueId(), w);
                                }
                            }
                        });
                }
                // An interrupt during the wait throws InterruptedException and ends the loop.
                wait(1000L);
            }
        } catch (InterruptedException e) {
            // stop() ends the loop in its pause, and a stopped thread is not started again.
        }catch (Exception e){
            e.printStackTrace();
            super.init(cc, "JumperThread");
        }
    }


    /**
     * x and z get an offset of 0 to 99 blocks plus 0.5, then each may be negated as a whole
     * coordinate; y is 1 to 255. For example, block x 10 with offset 30 gives 40.5, or -40.5 when
     * negated.
     */
    private Location randomLoc(Player p){
        Random ran = new Random();

        double newx = p.getLocation().getBlockX()+ran.nextInt(100)+.5D;
        double newy = ran.nextInt(255)+1;
        double newz = p.getLocation().getBlockZ()+ran.nextInt(100)+.5D;

        boolean negx = ran.nextBoolean();
        boolean negz = ran.nextBoolean();

        if (negx) newx *=-1;
        if (negz) newz *= -1;

        int worlds = cc.getServer().getWorlds().size();

        // With one world the player's own world is used; otherwise any loaded world may be picked,
        // the current one included.
        World neww = (worlds == 1) ? p.getWorld() : cc.getServer().getWorlds().get(ran.nextInt(worlds));

        // The coordinates are truncated to ints for the check. A rejected spot starts a whole new
        // draw, world included.
        if (safeLanding(neww, (int)newx, (int) newy, (int) newz, 0)){
            return new Location(neww, newx, newy, newz);
        }else{
            return randomLoc(p);
        }
    }

    private boolean isSolid(Material m){
        // Water counts as solid, so the landing checks treat it both as ground to stand on and as
        // blocking the spot.
        return m.isSolid() || (m.equals(Material.WATER) || (m.equals(Material.STATIONARY_WATER)));
    }

    // Free of lava and blocks around the spot; steps down at most a few blocks looking for ground
    private boolean safeLanding(World w, int x, int y, int z, int i){
        // A spot passes only with nothing solid at it or the block above, and no lava from one
        // below to two above. It is also refused above y 124 in the hell biome. If the block below
        // is solid it succeeds; otherwise it tries one block lower. For example, starting at y 100
        // with i 0, it checks 100 down to 96 and fails at i 5, so ground must lie within five
        // blocks below the start.
        boolean solidneg1 = isSolid(w.getBlockAt(x,y-1, z).getType()), lavaneg1 = (w.getBlockAt(x, y-1, z).getType().equals(Material.LAVA)) || (w.getBlockAt(x,y-1,z).getType().equals(Material.STATIONARY_LAVA));
        boolean solid1 = isSolid(w.getBlockAt(x,y+1, z).getType()), lava1 = (w.getBlockAt(x, y+1, z).getType().equals(Material.LAVA)) || (w.getBlockAt(x,y+1,z).getType().equals(Material.STATIONARY_LAVA));
        boolean solid0 = isSolid(w.getBlockAt(x, y, z).getType()), lava0 = (w.getBlockAt(x, y, z).getType().equals(Material.LAVA)) || (w.getBlockAt(x,y,z).getType().equals(Material.STATIONARY_LAVA));

        if (i < 5){
            boolean lava2 = (w.getBlockAt(x, y+2, z).getType().equals(Material.LAVA)) || (w.getBlockAt(x, y+2, z).getType().equals(Material.STATIONARY_LAVA));
            if (!solid1 && !solid0 && !lava0 && !lava1 && !lava2 && !lavaneg1  && !(w.getBiome(x,z).equals(Biome.HELL) && y > 124)){
                if (!solidneg1){
                    // y 1 is the lowest spot tried and is never lowered further.
                    return (y == 1) ? false : safeLanding(w, x, y-1, z, i+1);
                }else{
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    @Override
    public synchronized void removePlayer(Player p){
        if (isCursed(p)) {
            super.removePlayer(p);
            // Cancels both the phase timer and the waiter's timer, so neither touches this player
            // after removal.
            active.remove(p.getUniqueId());
            if (enforcer.containsKey(p.getUniqueId()))
                enforcer.get(p.getUniqueId()).cancel();
            enforcer.remove(p.getUniqueId());
            if (waiter.containsKey(p.getUniqueId()))
                waiter.get(p.getUniqueId()).stopWaiter();
            waiter.remove(p.getUniqueId());
        }
    }

    @Override
    public synchronized void addPlayer(Player p){
        if (!isCursed(p)) {
            // Seeds active before adding to the set. get throws if the player has no jumper entry,
            // and the player is then not added.
            active.put(p.getUniqueId(), cc.getCursedlist().getAllWhere("uid", p.getUniqueId().toString()).stream().filter(cd -> cd.getCurse().equalsIgnoreCase("jumper")).findFirst().get().isActive());
            super.addPlayer(p);
        }
    }



    public static JumperThread getThread(){
        if (current == null){
            current = new JumperThread();
        }
        return current;
    }

    private class Waiter extends TimerTask {
        Player p;
        // The timer that runs this waiter, stopped with it
        Timer timer;
        public Waiter(Player p){
            this.p = p;
        }

        public void stopWaiter(){
            // Cancelling the timer stops this waiter's runs.
            timer.cancel();
        }
        int i = 0;
        @Override
        public void run() {
            // Counts 1800 runs at 100 ms, about three minutes, before reactivating.
            if (i < 1800) {
                i++;
            }else{
                active.put(p.getUniqueId(), true);
                CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "jumper").findUnique();
                cc.getCursedlist().set(c.getCid(), "active", true);
                c.setActive(true);
                cc.getDatabase().update(c);
                // Removing the entry lets the next pass act, and since active is true by then, it
                // starts a phase rather than another waiter.
                waiter.remove(p.getUniqueId());
                timer.cancel();
            }
        }
    }

}
