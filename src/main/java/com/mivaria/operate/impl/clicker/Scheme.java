/*
 * Holds one clicker scheme. parse fills the id, type, play mode and TouchEvents from JSON; prepare
 * raises every interval to at least 100 ms before playback; toJson writes the current fields back
 * over the received object, so its other keys survive.
 */
package com.mivaria.operate.impl.clicker;

import com.mivaria.operate.impl.support.DLLJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A clicker scheme: type 1 continuous click / 2 record; playMode 0 loop / 1 once / 2 count rounds.
 */
public class Scheme {
    /** Shortest interval played (ms). */
    private static final long MIN_DELAY = 100;

    public int id;

    public int type;

    public int playMode;

    public List<TouchEvent> events = new ArrayList<>();

    /** The JSON as received; keeps the other keys (name, ...). */
    private JSONObject json = new JSONObject();

    public void setType(int type) {
        this.type = type;
    }

    public void parse(JSONObject obj) {
        json = obj;
        id = obj.optInt("id");
        // Keeps the type already set, e.g. through setType, when the JSON has none.
        type = obj.optInt("type", type);
        playMode = obj.optInt("playMode");
        events = new ArrayList<>();
        JSONArray list = obj.optJSONArray("events");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            // A missing delay falls back to TouchEvent.DELAY, and missing coordinates become 0.
            events.add(new TouchEvent(e.optInt("x"), e.optInt("y"), e.optLong("delay", TouchEvent.DELAY)));
        }
    }

    /** Readies the scheme to play: intervals under the shortest are raised to it. */
    public void prepare() {
        for (TouchEvent e : events) {
            // Changes the events in place: 40 ms becomes 100 ms and 250 ms stays.
            e.delay = Math.max(e.delay, MIN_DELAY);
        }
    }

    JSONObject toJson() {
        JSONArray list = new JSONArray();
        for (TouchEvent e : events) {
            list.put(new DLLJson().put("x", e.x).put("y", e.y).put("delay", e.delay).build());
        }
        return new DLLJson(json.toString()).put("id", id).put("type", type)
                .put("playMode", playMode).put("events", list).build();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
