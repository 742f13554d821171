/*
 * Debounces clicks per listener instance using the uptime clock, keeping the time of the last
 * forwarded tap.
 */
package com.mivaria.operate.support.app;

import android.os.SystemClock;
import android.view.View;

/** Forwards a tap to onPreventMultipleClick and drops the taps that follow within 500 ms. */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL_MS = 500;
    /**
     * Starting at minus the interval lets the first tap through, since uptime is never negative.
     */
    private long lastClickAt = -MIN_CLICK_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickAt < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        // Only forwarded taps move the window: taps at 1000, 1300 and 1600 ms forward the first
        // and the third.
        lastClickAt = now;
        onPreventMultipleClick(v);
    }

    public abstract void onPreventMultipleClick(View v);
}
