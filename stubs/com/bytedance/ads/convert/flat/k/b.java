package com.bytedance.ads.convert.flat.k;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the ByteDance convert SDK's internal OAID task: started flag, future, error. */
public class b {

    public static class a {
        public final Context context;

        public a(Context context) {
            this.context = context;
        }
    }

    public final a params;
    public final AtomicBoolean e = new AtomicBoolean(false);
    public Future<d> f;
    public d g;

    public b(a params) {
        this.params = params;
    }
}
