package com.bytedance.ads.convert.flat.k;

import java.util.concurrent.Callable;

/**
 * Stand-in for the ByteDance convert SDK's internal OAID lookup: this device has no OAID
 * provider, so it finds none.
 */
public class a implements Callable<d> {

    public final b task;

    public a(b task) {
        this.task = task;
    }

    @Override
    public d call() {
        // Always empty; task goes unused.
        return new d();
    }
}
