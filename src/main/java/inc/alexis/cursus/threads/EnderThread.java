/*
 * Runs the ender curse in timed phases. On each worker pass, every online cursed player whose
 * curse is active gets a repeating server task, which hurts them while they hold no solid item.
 * Inactive players get a cooldown timer instead. After 60 task runs the phase ends and one use is
 * taken off consumenum; the curse is then removed at zero or otherwise marked inactive. The Waiter
 * later marks it active again, and the next pass starts a new phase, with the flag mirrored in the
 * cursed list and the database each time.
 */
package inc.alexis.cursus.threads;

import inc.alexis.cursus.model.CCPlayer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class EnderThread extends CurseThread {

    private static EnderThread current = null;

    /**
     * Per-player state. active says whether a curse phase should run, enforcer holds the running
     * damage task, and waiter holds the cooldown timer. There is at most one of each per player.
     * The worker, the server thread and the timers all use them, so they are concurrent maps.
     */
    private static final ConcurrentHashMap<UUID, Boolean> active = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, BukkitTask> enforcer = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Timer> waiter = new ConcurrentHashMap<>();



    @Override
    public void run() {
        try {
            while (!thread.isInterrupted()) {
                if (!isEmpty()) {
                    getCursed().stream().map(u -> Bukkit.getPlayer(u)).filter(p -> p != null).forEach(p -> {
                        // A player with no active entry counts as inactive and goes to the waiter
                        // branch.
                        if (active.containsKey(p.getUniqueId()) && active.get(p.getUniqueId())) {
                            if (!enforcer.containsKey(p.getUniqueId())) {
                                // The scheduler runs this on the server thread with no delay, then
                                // every 20 ticks, about once a second, so 60 runs make a phase of
                                // roughly a minute.
                                BukkitTask bt = cc.getServer().getScheduler().runTaskTimer(cc, new Runnable() {
                                    // i counts runs in this phase; back records whether a message
                                    // has been sent in this phase.
                                    int i = 0;
                                    boolean back = false;

                                    @Override
                                    public void run() {
                                        // Any solid held item skips the damage for that run, but
                                        // the run still counts toward the 60.
                                        if (!((p.getItemInHand().getType()).isSolid())) {
                                            if (!isTold(p)) {
                                                p.sendMessage(ChatColor.RED + "It seems you've been cursed with the Ender Curse! Hold a BLOCK or you'll die!");
                                                CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "ender").findUnique();
                                                cc.getCursedlist().set(c.getCid(), "occured", true);
                                                c.setOccured(true);
                                                cc.getDatabase().update(c);
                                                setTold(p, true);
                                                // Setting back here keeps the first phase from also
                                                // saying the curse is back.
                                                back = true;
                                            }
                                            if (!back) {
                                                p.sendMessage(ChatColor.BLUE + "The Curse is back...");
                                                back = true;
                                            }
                                            // Takes 0.75 health per run, floored at zero. For
                                            // example, 20 health with no block held drops to 0.5
                                            // after 26 runs and to 0 on run 27.
                                            p.setHealth((p.getHealth() > .75) ? p.getHealth() - .75 : 0);
                                            p.getWorld().playSound(p.getEyeLocation(), Sound.ENTITY_PLAYER_HURT, 1, 1);
                                        }
                                        i++;
                                        if (i >= 60) {
                                            // Cancels this task through its stored handle, so no
                                            // run follows this one.
                                            EnderThread.this.interrupt(enforcer.get(p.getUniqueId()));
                                            active.put(p.getUniqueId(), false);
                                            // get throws if the cursed list holds no ender entry
                                            // for the player.
                                            CCPlayer cp = cc.getCursedlist().getAllWhere("uid", p.getUniqueId().toString()).stream().filter(cd -> cd.getCurse().equalsIgnoreCase("ender")).findFirst().get();
                                            cp.setConsumenum(cp.getConsumenum() - 1);
                                            cp.setActive(false);
                                            // consumenum counts the phases left. For example, 3
                                            // becomes 2, and only the phase that brings it to 0
                                            // lifts the curse and deletes the record.
                                            if (cp.getConsumenum() == 0) {
                                                // removePlayer also clears the player's active,
                                                // enforcer and waiter entries.
                                                EnderThread.getThread().removePlayer(p);
                                                cc.getCursedlist().remove(cp);
                                                cc.getDatabase().delete(cp);
                                                p.sendMessage(ChatColor.DARK_BLUE + "The Ender Curse was lifted from you.");
                                            } else {
                                                cc.getCursedlist().set(cp.getCid(), "consumenum", cp.getConsumenum());
                                                cc.getCursedlist().set(cp.getCid(), "active", false);
                                                cc.getDatabase().update(cp);
                                                // Sent only if the player saw a message during this
                                                // phase.
                                                if (back) {
                                                    p.sendMessage(ChatColor.DARK_BLUE + "The curse's effect is Gone.");
                                                }
                                            }
                                            // With active false and no enforcer entry, the next
                                            // worker pass starts a Waiter.
                                            enforcer.remove(p.getUniqueId());
                                        }
                                    }
                                }, 0L, 20L);
                                enforcer.put(p.getUniqueId(), bt);
                            }
                        } else {
                            if (!waiter.containsKey(p.getUniqueId())) {
                                Timer t = new Timer();
                                    // Runs at once and then every 100 ms on the timer's own
                                    // thread.
                                    t.schedule(new Waiter(p), 0L, 100L);
                                waiter.put(p.getUniqueId(), t);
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
            // Other exceptions end this loop; init then starts a new thread on the same instance.
            e.printStackTrace();
            super.init(cc, "EnderThread");
        }
    }


    @Override
    public synchronized void removePlayer(Player p) {
        // Removes the player from the base set and the flag, then cancels any running damage task
        // and cooldown timer, so neither acts for this player later.
        if (isCursed(p)) {
            super.removePlayer(p);
            active.remove(p.getUniqueId());
            if (enforcer.containsKey(p.getUniqueId()))
                enforcer.get(p.getUniqueId()).cancel();
            enforcer.remove(p.getUniqueId());
            if (waiter.containsKey(p.getUniqueId()))
                waiter.get(p.getUniqueId()).cancel();
            waiter.remove(p.getUniqueId());
        }
    }

    @Override
    public synchronized void addPlayer(Player p) {
        if (!isCursed(p)) {
            super.addPlayer(p);
            // Seeds active from the player's first ender entry in the cursed list; get throws if
            // there is none, and by then the player is already in the set.
            active.put(p.getUniqueId(), cc.getCursedlist().getAllWhere("uid", p.getUniqueId().toString()).stream().filter(cd -> cd.getCurse().equalsIgnoreCase("ender")).findFirst().get().isActive());
        }
    }


    private void interrupt(BukkitTask bt) {
        bt.cancel();
    }

    public static EnderThread getThread() {
        if (current == null) {
            current = new EnderThread();
        }
        return current;
    }

    // Counts runs and reactivates the curse once enough have passed
    private class Waiter extends TimerTask {
        Player p;

        public Waiter(Player p) {
            this.p = p;
        }

        int i = 0;

        @Override
        public void run() {
            // 6000 runs at 100 ms is about 600 seconds, roughly ten minutes of cooldown before the
            // next phase.
            if (i >= 6000) {
                active.put(p.getUniqueId(), true);
                // The record is read fresh from the database, not from the cursed list.
                CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "ender").findUnique();
                cc.getCursedlist().set(c.getCid(), "active", true);
                c.setActive(true);
                cc.getDatabase().update(c);
                // Stops its timer and removes it, so a later inactive pass can start a new waiter.
                Timer t = waiter.remove(p.getUniqueId());
                if (t != null) t.cancel();
            }
            i++;
        }
    }
}
