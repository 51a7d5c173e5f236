// Stand-in for the Bukkit server API (org.bukkit.scheduler.BukkitScheduler): only the members this plug-in and its example call.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs plug-in work: main-thread tasks wait in a queue until the server's main thread calls
 * {@link #runQueuedTasks}; asynchronous tasks each get a thread of their own.
 */
public class BukkitScheduler {
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();

    /** Queues the task for the main thread. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        check(plugin, task);
        queue.add(task);
    }

    /** Runs the task on a new thread. */
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        check(plugin, task);
        running.incrementAndGet();
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("asynchronous task of " + plugin.getDescription().getName() + " failed:");
                t.printStackTrace();
            } finally {
                running.decrementAndGet();
            }
        }, "async-task-" + threads.incrementAndGet());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * For the main thread: runs the queued tasks, including those queued meanwhile, until the
     * queue is empty. A task that throws is reported and the others still run.
     *
     * @return how many tasks ran
     */
    public int runQueuedTasks() {
        int count = 0;
        Runnable task;
        while ((task = queue.poll()) != null) {
            count++;
            // Only RuntimeException is caught; an Error ends the loop with tasks left queued,
            // whereas Bukkit's scheduler logs any Throwable and goes on.
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("main-thread task failed:");
                e.printStackTrace();
            }
        }
        return count;
    }

    /** True when no asynchronous task is running and no main-thread task is queued. */
    public boolean isIdle() {
        // Running is read first: a finished asynchronous task has queued its work before it ended.
        return running.get() == 0 && queue.isEmpty();
    }

    private static void check(JavaPlugin plugin, Runnable task) {
        if (plugin == null || task == null) {
            throw new NullPointerException();
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("plug-in " + plugin.getDescription().getName() + " is not enabled");
        }
    }
}
