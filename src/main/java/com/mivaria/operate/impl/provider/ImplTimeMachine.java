/*
 * Drives a self-rescheduling loop on the main handler. start() posts a first zero-delta tick; each
 * tick adds the delta to the counters, tells every observer, drops cancelled tasks and posts the
 * next tick after tick seconds. stop() clears running and removes both pending runnables, so no
 * further tick runs.
 */
package com.mivaria.operate.impl.provider;

import android.os.Handler;

import com.mivaria.operate.support.AlContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks every {@code tick} seconds on the main looper and tells its observers; the first tick
 * comes right after start with a delta of 0. "Active" means the game activity is resumed.
 */
public class ImplTimeMachine {

    public final long tick;
    public final List<TimeObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Set by start() and cleared by stop(); a tick already posted does nothing once it is false.
     */
    public boolean running;
    /** Whole seconds since start, and those of them spent inactive. */
    public long totalSeconds, idleSeconds;

    /** The main-looper handler of the current run. */
    private Handler handler;
    /**
     * Kept as fields so that stop() can remove them by identity.
     */
    private final Runnable first = () -> onTick(0);
    private final Runnable ticker;

    public ImplTimeMachine(long tickSeconds) {
        tick = tickSeconds;
        ticker = () -> onTick(tick);
    }

    public void addObserver(TimeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(TimeObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public void start() {
        // A second start while running keeps the counters and schedules nothing extra.
        if (running) return;
        running = true;
        totalSeconds = 0;
        idleSeconds = 0;
        handler = AlContext.mainHandler;
        handler.post(first);
    }

    public void stop() {
        running = false;
        if (handler == null) return;
        handler.removeCallbacks(first);
        handler.removeCallbacks(ticker);
    }

    final void onTick(long delta) {
        if (!running) return;
        boolean active = ImplOpeProvider.getInstance().isActive();
        totalSeconds += delta;
        // Example: with tick 1 and the game paused for three ticks, totalSeconds and idleSeconds
        // both grow by 3.
        if (!active) idleSeconds += delta;
        // The list is a snapshot while iterating: observers may add or remove observers here.
        for (TimeObserver o : observers) {
            // contains() skips an observer removed earlier in this pass, since the loop walks the
            // old snapshot.
            if (observers.contains(o) && !isCancelled(o)) o.onTick(active, idleSeconds, totalSeconds, delta);
            // A task that cancels itself inside onTick is removed in the same pass.
            if (isCancelled(o)) observers.remove(o);
        }
        // An observer may call stop() during the loop, and then no next tick is posted.
        if (running) {
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, tick * 1000);
        }
    }

    private static boolean isCancelled(TimeObserver o) {
        return o instanceof RelativeConditionTask && ((RelativeConditionTask) o).cancelled;
    }

    public interface TimeObserver {
        /**
         * @param active       the game activity is resumed
         * @param sysIdle      seconds spent inactive since start
         * @param totalSeconds seconds since start
         * @param deltaSeconds seconds since the last tick
         */
        void onTick(boolean active, long sysIdle, long totalSeconds, long deltaSeconds);
    }

    /**
     * A task that fires once {@code condition} (what the subclass counts) reaches {@code left};
     * a cancelled task gets no more ticks and leaves the machine.
     */
    public abstract static class RelativeConditionTask implements TimeObserver {
        public long condition;
        public long left;
        public boolean cancelled;

        public RelativeConditionTask(long left) {
            this.left = left;
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
