/*
 * Defines the single entry point through which the host calls the plug-in: the method name, game
 * activity and callback travel together in Args, and the reply comes back as an Object. Later
 * results go back through Callback.
 */
package com.mivaria.operate.api;

import android.app.Activity;

/**
 * The plug-in's entry point: the host calls it by method name and gets back an Object.
 */
public interface IOperate {

    /**
     * The return type is Object, so callers cast it to the expected type, as the example does for
     * the native bridge.
     */
    Object invoke(Args args);

    /** The host's call: the method name, the game activity and the result callback. */
    class Args {
        private final String method;
        private final Activity activity;
        private final Callback callback;

        public Args(String method, Activity activity, Callback callback) {
            this.method = method;
            this.activity = activity;
            this.callback = callback;
        }

        public String method() {
            return method;
        }

        public Activity activity() {
            return activity;
        }

        public Callback callback() {
            return callback;
        }

        @Override
        public String toString() {
            // The callback is left out of the text, so logs show only the method and activity.
            return "Args{method=" + method + ", activity=" + activity + "}";
        }
    }

    /** The result channel back to the game. */
    interface Callback {
        void onResult(Object result);
    }
}
