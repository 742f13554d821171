/*
 * Resolves three string ids, tracks an event named by the trace string with a from attribute, then
 * shows the prompt string as a long toast on the given activity.
 */
package com.mivaria.operate.main;

import android.app.Activity;
import android.widget.Toast;

import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

public class ApiMain {

    /**
     * Tracks the trace event with where it came from, then shows the prompt to the user.
     */
    public static void tracePrompt(Activity activity, int trace, int from, int prompt) {
        Tracker.make(Res.getString(trace)).put("from", Res.getString(from)).commit();
        Toast.makeText(activity, Res.getString(prompt), Toast.LENGTH_LONG).show();
    }
}
