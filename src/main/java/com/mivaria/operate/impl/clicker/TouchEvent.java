/*
 * Holds one tap of a scheme; playback waits delay ms, then taps at x, y.
 */
package com.mivaria.operate.impl.clicker;

/**
 * A tap: position in the game's window (px) and interval after the previous tap (ms).
 */
public class TouchEvent {
    /** Interval of a new point (ms). */
    public static final long DELAY = 1000;

    public int x;

    public int y;

    public long delay;

    public TouchEvent(int x, int y, long delay) {
        this.x = x;
        this.y = y;
        this.delay = delay;
    }
}
