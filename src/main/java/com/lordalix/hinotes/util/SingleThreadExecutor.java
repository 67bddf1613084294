package com.lordalix.hinotes.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks one after another on one background thread. destroy drops the waiting tasks and
 * interrupts the running one; a later execute starts a new thread.
 */
public class SingleThreadExecutor {

    private ExecutorService executor;
    private final AtomicInteger pending = new AtomicInteger();

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "SingleThreadExecutor");
                t.setDaemon(true);
                return t;
            });
        }
        pending.incrementAndGet();
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * True when no task is waiting or running.
     */
    public boolean isFinish() {
        return pending.get() == 0;
    }

    public synchronized void destroy() {
        if (executor != null) {
            pending.addAndGet(-executor.shutdownNow().size());
            executor = null;
        }
    }
}
