/*
 * Builds one tracking event. The put overloads turn every value into a String and keep parameters
 * in insertion order, and commit() passes the event to Tracker, which adds the name and forwards
 * it.
 */
package com.mivaria.operate.support.track;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named tracking event with its parameters; commit() hands it to Tracker's committer. */
public class TrackEvent {

    public final String name;
    /**
     * A repeated key replaces its value but keeps its first position; a param named "event" is
     * overwritten when Tracker sends the event.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public TrackEvent(String name) {
        this.name = name;
    }

    public TrackEvent put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public TrackEvent put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public TrackEvent put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public TrackEvent put(String key, double value) {
        return put(key, String.valueOf(value));
    }

    public void commit() {
        Tracker.commit(this);
    }

    /** Sends the event: its params plus "event" = the event name. */
    public interface Committer {
        void commit(Map<String, String> params);
    }
}
