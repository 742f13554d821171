/*
 * Schedules simulated taps on the main handler. Each task is tagged with this instance as its
 * token, so clear() cancels exactly the tasks this instance posted, including the next link of a
 * running tap chain.
 */
package com.mivaria.operate.impl.clicker;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivaria.operate.support.AlContext;

/**
 * Sends simulated taps (down, then up) to the game; pending ones wait on the main handler until
 * clear() drops them.
 */
public class SimulateEvent {
    /** Runs task on the main thread after delay ms. */
    public void post(Runnable task, long delay) {
        AlContext.mainHandler.postAtTime(task, this, SystemClock.uptimeMillis() + delay);
    }

    /** Taps at the event's position after its delay, then runs next. */
    public void tap(Activity activity, TouchEvent event, Runnable next) {
        post(() -> {
            // To the game's content view, past the clicker's own overlays; window to content coordinates
            View content = activity.findViewById(android.R.id.content);
            int[] at = new int[2];
            content.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Down and up share one timestamp and are shifted into content coordinates. For
                // example, a point at window (500, 300) with the content at (0, 72) is sent at
                // (500, 228).
                MotionEvent ev = MotionEvent.obtain(now, now, action, event.x - at[0], event.y - at[1], 0);
                content.dispatchTouchEvent(ev);
                ev.recycle();
            }
            // Runs only after the up event, so callers can chain the next tap from here.
            next.run();
        }, event.delay);
    }

    public void clear() {
        AlContext.mainHandler.removeCallbacksAndMessages(this);
    }
}
