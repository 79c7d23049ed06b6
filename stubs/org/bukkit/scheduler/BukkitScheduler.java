// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's thread, in tick(); any thread may schedule. A delay under one tick
 * means the next tick.
 */
public class BukkitScheduler {

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long current = 0;
    private int ids = 0;

    private class Task implements BukkitTask {
        final Runnable run;
        final long period;
        volatile long next;

        Task(Runnable run, long delay, long period) {
            this.run = run;
            this.period = period;
            next = current + Math.max(delay, 1);
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, delay, period);
        tasks.add(t);
        return t;
    }

    public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        tasks.add(new Task(task, 0, 0));
        return ++ids;
    }

    public void cancelTasks() {
        tasks.clear();
    }

    // One server tick: each task that is due runs once; a task that throws is reported and kept
    public void tick() {
        current++;
        for (Task t : tasks) {
            if (t.next > current) continue;
            if (t.period > 0) t.next = current + t.period;
            else t.cancel();
            try {
                t.run.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
