/*
 * Holds one process-wide web engine setting, a speed-up switch read and changed through the
 * singleton.
 */
package com.mivaria.operate.dll;

/**
 * The WebView side of the SDK.
 */
public class WebClient {

    /** Global settings of the web engine. */
    public static class WebEngineConf {

        private static final WebEngineConf INSTANCE = new WebEngineConf();

        /**
         * True until setIsWebSpeedUp(false) is called.
         */
        private boolean webSpeedUp = true;

        public static WebEngineConf getInstance() {
            return INSTANCE;
        }

        public void setIsWebSpeedUp(boolean webSpeedUp) {
            this.webSpeedUp = webSpeedUp;
        }

        public boolean isWebSpeedUp() {
            return webSpeedUp;
        }
    }
}
