/*
 * Base for the curse workers. Each subclass is a Runnable singleton whose loop reads a copy of its
 * cursed players, while addPlayer and removePlayer change that set from other threads under the
 * instance lock. The static addCurse and removeCurse route a curse name to the matching singleton.
 * init starts the worker thread on that shared instance.
 */
package inc.alexis.cursus.threads;

import inc.alexis.cursus.CC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

public abstract class CurseThread implements Runnable {

    public static void removeCurse(Player p, String curse){
        // The match is case-sensitive and any unknown name is ignored; a null name throws
        // NullPointerException.
        switch (curse){
            case "vampire": VampireThread.getThread().removePlayer(p); break;
            case "ender": EnderThread.getThread().removePlayer(p); break;
            case "jumper": JumperThread.getThread().removePlayer(p); break;
            case "pig": PigThread.getThread().removePlayer(p); break;
            case "creeper": CreeperThread.getThread().removePlayer(p); break;
            case "clumsiness": ClumThread.getThread().removePlayer(p); break;
            case "undead": UndeadThread.getThread().removePlayer(p); break;

            default:
                break;
        }
    }

    public static void addCurse(Player p, String curse){
        switch (curse){
            case "vampire": VampireThread.getThread().addPlayer(p); break;
            case "ender": EnderThread.getThread().addPlayer(p); break;
            case "jumper": JumperThread.getThread().addPlayer(p); break;
            case "pig": PigThread.getThread().addPlayer(p); break;
            case "creeper": CreeperThread.getThread().addPlayer(p); break;
            case "clumsiness": ClumThread.getThread().addPlayer(p); break;
            case "undead": UndeadThread.getThread().addPlayer(p); break;

            default:
                break;
        }
    }

    public Thread thread = null;
    CC cc;
    /**
     * Set by init and never cleared here, so stop interrupts only after a first init.
     */
    public boolean started = false;

    /**
     * uids and told hold the same keys, because addPlayer and removePlayer always change both.
     */
    private ArrayList<UUID> uids = new ArrayList<>();
    private HashMap<UUID, Boolean> told = new HashMap<>();

    public synchronized void addPlayer(Player p) {
        // A second add for the same player changes nothing, so their told flag is not reset.
        if (!isCursed(p)){
            uids.add(p.getUniqueId());
            told.put(p.getUniqueId(), false);
        }
    }

    public synchronized void removePlayer(Player p) {
        if (isCursed(p)){
            uids.remove(p.getUniqueId());
            told.remove(p.getUniqueId());
        }
    }

    public synchronized boolean isCursed(Player p) {
        return uids.contains(p.getUniqueId());
    }

    public synchronized boolean isTold(Player p) {
        // Unknown players count as told, so a worker never sends the first-curse message to anyone
        // outside the set.
        return told.getOrDefault(p.getUniqueId(), true);
    }

    public synchronized void setTold(Player p, boolean val) {
        told.put(p.getUniqueId(), val);
    }

    synchronized ArrayList<UUID> getCursed() {
        // A shallow copy taken under the lock, so the worker can iterate while other threads add
        // or remove players.
        return (ArrayList<UUID>) uids.clone();
    }

    synchronized boolean isEmpty() {
        return uids.isEmpty();
    }

    public void init(CC cc, String tname) {

        // A live earlier thread is interrupted first; the new thread reuses this instance and its
        // player set.
        if (thread != null && thread.isAlive()) {
            stop();
        }
        thread = new Thread(this, tname);
        thread.start();
        this.cc = cc;
        started = true;
    }

    public void stop() {
        if (started)
            thread.interrupt();
    }

}
