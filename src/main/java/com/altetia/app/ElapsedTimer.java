/*
 * Runs a repeating one-second tick on a scheduled thread pool and reports whole seconds since the
 * last start() to a listener. start() first calls stop(), which cancels the tick and shuts the
 * pool down, so start() rebuilds the pool before scheduling again. Calls in that order let the
 * timer restart any number of times.
 */
package com.altetia.app;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ElapsedTimer {

    private final String tag = ElapsedTimer.class.getSimpleName();

    ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
    ScheduledFuture<?> tickTask;

    private long startTime = 0;

    private TickListener listener = null;

    private int period;

    public ElapsedTimer(int period) {
        this.period = period;
    }

    private boolean running;

    public void start() {
        stop();
        // A pool that stop() has shut down rejects new tasks, so it has to be replaced here.
        if (executor.isShutdown()) executor = Executors.newScheduledThreadPool(5);
        startTime = System.currentTimeMillis();

        running = true;

        // The zero initial delay fires the first tick at once, so the listener sees 0 before 1, 2
        // and so on.
        tickTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, not the caller's, so a listener that touches Android
                // views must switch to the main thread itself.
                if (listener != null)
                    listener.onTick(elapsedSeconds());

            }
        }, 0l, 1l, TimeUnit.SECONDS);


    }


    public void stop() {
        if (running) {
            try {
                tickTask.cancel(false);
                // Ends the pool's threads; start() makes a new pool.
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
        }
    }

    /**
     * @return seconds elapsed, even if timer isn't running
     */
    public long elapsedSeconds() {
        // Integer division truncates: 2999 ms gives 2.
        return (System.currentTimeMillis() - startTime) / 1000;
    }


    public void setListener(TickListener l) {
        listener = l;
    }


    public interface TickListener {
        void onTick(Long seconds);
    }


}
