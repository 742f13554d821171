/*
 * Posts the common params to tool-gameConf and stores the parsed reply in a volatile field that
 * getConfig() hands to other code such as Speedup.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

/**
 * Loads the game-tool configuration and keeps the last one loaded; a failed load leaves none.
 */
public class GameToolProvider {

    public volatile GameToolConf conf;

    /** Calls back on the main thread with the configuration, or null when it failed to load. */
    public void load(OnLoaded callback) {
        Request.post()
                .api(ImplApiProvider.url("tool-gameConf"))
                .body(ImplOpeProvider.getInstance().getCommonParams().build())
                .execute(GameToolConf.class, result -> {
                    if (result.success()) {
                        conf = result.data();
                    } else {
                        // Cleared rather than kept, so a failed reload also turns off everything
                        // that needs a configuration.
                        conf = null;
                        AlLog.e("[GTProvider] load failed: %s", result.message());
                    }
                    // The callback gets the same value that the field now holds.
                    callback.onLoaded(conf);
                });
    }

    public GameToolConf getConfig() {
        return conf;
    }

    public interface OnLoaded {
        void onLoaded(GameToolConf conf);
    }
}
