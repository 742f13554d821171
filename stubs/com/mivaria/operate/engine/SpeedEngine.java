package com.mivaria.operate.engine;

/**
 * Stand-in for the native speed-up engine (the game's clock changer that SpeedupNative drives).
 * It keeps the rate and the running state it is told and changes no clock.
 */
public final class SpeedEngine {
    static double rate = 1;
    static boolean running;

    public static void setRate(double r) {
        rate = r;
    }

    public static void start() {
        running = true;
    }

    public static void stop() {
        running = false;
    }
}
