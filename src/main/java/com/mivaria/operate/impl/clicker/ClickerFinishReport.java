/*
 * Stores finished clicker runs in a preference as "id,type,taps;" records. report clears the store
 * and then commits one clicker_finish track event per record on the main thread.
 */
package com.mivaria.operate.impl.clicker;

import android.text.TextUtils;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.persist.SdkPreference;
import com.mivaria.operate.support.track.Tracker;

/**
 * Finished clicker runs: each is kept (scheme id, type, taps) and tracked at the next start.
 */
public class ClickerFinishReport {
    private static final ClickerFinishReport INSTANCE = new ClickerFinishReport();

    private static final String KEY = "thee_ope_clicker_finished";

    public static ClickerFinishReport getInstance() {
        return INSTANCE;
    }

    /** Keeps a finished run until the next report. */
    public void add(Scheme scheme, int taps) {
        // Appends to the stored string; for example scheme 7, type 1 and 30 taps adds "7,1,30;".
        SdkPreference.set(KEY, SdkPreference.get(KEY, "") + scheme.id + "," + scheme.type + "," + taps + ";");
    }

    /** Tracks the runs finished since the last report. */
    public void report() {
        String runs = SdkPreference.get(KEY, "");
        // Cleared before the events are posted, so a second report call does not send the same
        // runs again.
        SdkPreference.set(KEY, "");
        // Posted: on the first start OperateImpl sets the tracker's committer after GameTool.start.
        AlContext.mainHandler.post(() -> {
            for (String run : runs.split(";")) {
                // An empty store splits into one empty string, which is skipped here.
                if (!TextUtils.isEmpty(run)) {
                    String[] f = run.split(",");
                    Tracker.make("clicker_finish").put("scheme_id", f[0]).put("type", f[1]).put("taps", f[2]).commit();
                }
            }
        });
    }
}
