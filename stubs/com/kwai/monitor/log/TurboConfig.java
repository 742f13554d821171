package com.kwai.monitor.log;

import android.content.Context;

/** Stand-in for the Kuaishou turbo SDK's configuration. */
public class TurboConfig {

    public Context context;
    public String appId, appName;
    public boolean debug;

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            TurboConfigBuilder b = new TurboConfigBuilder();
            b.config.context = context;
            return b;
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
