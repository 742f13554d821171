/*
 * Keeps the active IM report Config in a volatile static that applyConfig logs and replaces; until
 * then it is an all-default Config.
 */
package com.mivaria.operate.im.port.model.report;

import com.mivaria.operate.im.port.bean.Config;
import com.mivaria.operate.support.AlLog;

/**
 * Holds the IM report module's current configuration.
 */
public class Report {
    public static volatile Config config = new Config();

    public static void applyConfig(Config cfg) {
        AlLog.d("[IMR] apply config %s", cfg);
        config = cfg;
    }
}
