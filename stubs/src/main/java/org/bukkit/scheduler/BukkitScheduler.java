// Stand-in of Paper's BukkitScheduler: tasks run on the stand-in server's main thread, which calls tick() each tick.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    /** Runs the task on the main thread at the next tick; callable from any thread. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    /** Runs the task after delay ticks, then every period ticks (once where period is not above 0). */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        currentTick++;
        for (Task t : tasks) {
            if (t.next > currentTick) continue;
            if (t.period <= 0) tasks.remove(t);
            else t.next += t.period;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                Logger.getLogger(t.plugin.getName()).log(Level.WARNING, "A task generated an exception", e);
            }
        }
    }

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin; this.runnable = runnable; this.next = next; this.period = period;
        }

        @Override
        public void cancel() { tasks.remove(this); }
    }
}
