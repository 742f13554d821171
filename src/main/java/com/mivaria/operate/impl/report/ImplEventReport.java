/*
 * Turns game-given JSON or recall popup details into Tracker events and commits each one at once.
 */
package com.mivaria.operate.impl.report;

import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.TrackEvent;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Business events, sent as tracking events.
 */
public class ImplEventReport {

    /** An event the game describes: {"event": name, other params...}. */
    public static void report(String eventParams) {
        JSONObject json = new DLLJson(eventParams).build();
        TrackEvent event = Tracker.make(json.optString("event"));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every other key is sent as a string, so numbers and nested objects arrive as text;
            // the event key itself only names the event.
            if (!key.equals("event")) event.put(key, json.optString(key));
        }
        event.commit();
    }

    /** A recall popup event: the banner's, or the privilege popup's. */
    public static void report(int type, int notGetNum, String elementName, String eventName, boolean banner) {
        Tracker.make(eventName)
                .put("current_page", DLLRes.getString(Res.string(banner
                        ? "thee_ope_impl_report_page_recall_banner" : "thee_ope_impl_report_page_recall_privilege")))
                .put("element_name", elementName)
                .put("type", type)
                .put("not_get_num", notGetNum)
                .commit();
    }
}
