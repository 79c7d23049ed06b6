package inc.alexis.cursus.threads;

import inc.alexis.cursus.CC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Base class for each curse. It keeps the cursed players' UUIDs and whether each player has been
 * told, and it owns the worker thread.
 */
public abstract class CurseThread implements Runnable {

    /**
     * Curse names must match exactly. An unknown name is ignored.
     */
    public static void removeCurse(Player le, String curse){
        switch (curse){
            case "vampire": VampireThread.getThread().removePlayer(le); break;
            case "ender": EnderThread.getThread().removePlayer(le); break;
            case "jumper": JumperThread.getThread().removePlayer(le); break;
            case "pig": PigThread.getThread().removePlayer(le); break;
            case "creeper": CreeperThread.getThread().removePlayer(le); break;
            case "clumsiness": ClumThread.getThread().removePlayer(le); break;
            case "undead": UndeadThread.getThread().removePlayer(le); break;

            default:
                break;
        }
    }

    public static void addCurse(Player le, String curse){
        switch (curse){
            case "vampire": VampireThread.getThread().addPlayer(le); break;
            case "ender": EnderThread.getThread().addPlayer(le); break;
            case "jumper": JumperThread.getThread().addPlayer(le); break;
            case "pig": PigThread.getThread().addPlayer(le); break;
            case "creeper": CreeperThread.getThread().addPlayer(le); break;
            case "clumsiness": ClumThread.getThread().addPlayer(le); break;
            case "undead": UndeadThread.getThread().addPlayer(le); break;

            default:
                break;
        }
    }

    public Thread vt = null;
    CC cc;
    public boolean started = false;

    /**
     * UIDL and TOLL hold the same keys, because addPlayer and removePlayer always change both.
     */
    private ArrayList<UUID> UIDL = new ArrayList<>();
    private HashMap<UUID, Boolean> TOLL = new HashMap<>();

    public synchronized void addPlayer(Player p) {
        if (!isCursed(p)){
            UIDL.add(p.getUniqueId());
            // Starts untold, so the first effect sends the notice.
            TOLL.put(p.getUniqueId(), false);
        }
    }

    public synchronized void removePlayer(Player p) {
        if (isCursed(p)){
            UIDL.remove(p.getUniqueId());
            TOLL.remove(p.getUniqueId());
        }
    }

    public synchronized boolean isCursed(Player p) {
        return UIDL.contains(p.getUniqueId());
    }

    public synchronized boolean isTold(Player p) {
        // Missing players default to told, so they are never sent a notice.
        return TOLL.getOrDefault(p.getUniqueId(), true);
    }

    public synchronized void setTold(Player p, boolean val) {
        TOLL.put(p.getUniqueId(), val);
    }

    synchronized ArrayList<UUID> getCursed() {
        // Returns a copy, so the worker can iterate while other threads add or remove players.
        return (ArrayList<UUID>) UIDL.clone();
    }

    synchronized boolean isEmpty() {
        return UIDL.isEmpty();
    }

    public void init(CC cc, String tname) {

        // A live earlier thread is interrupted before the new one starts on this instance.
        if (vt != null && vt.isAlive()) {
            stop();
        }
        vt = new Thread(this, tname);
        vt.start();
        this.cc = cc;
        started = true;
    }

    public void stop() {
        // Does nothing before init. Otherwise the loop ends at its next interrupt check.
        if (started)
            vt.interrupt();
    }

}
