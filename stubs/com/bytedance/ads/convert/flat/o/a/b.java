package com.bytedance.ads.convert.flat.o.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the ByteDance convert SDK's internal worker pool. */
public class b {

    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bd-convert");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService b() {
        return POOL;
    }
}
