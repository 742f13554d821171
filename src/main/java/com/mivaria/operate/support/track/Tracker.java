/*
 * Holds one global committer and a map of pending events keyed by name. commit() takes a pending
 * event out of the map before sending a snapshot of its params, so a later opt() of the same name
 * starts a fresh event.
 */
package com.mivaria.operate.support.track;

import com.mivaria.operate.support.AlLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * make() gives an event to commit now; opt() the pending event of that name, which gathers
 * parameters until someone commits it. Events go to the committer (none set: dropped).
 */
public class Tracker {

    private static TrackEvent.Committer committer;
    private static final Map<String, TrackEvent> pending = new HashMap<>();

    public static void setCommitter(TrackEvent.Committer c) {
        committer = c;
    }

    public static TrackEvent make(String name) {
        return new TrackEvent(name);
    }

    public static synchronized TrackEvent opt(String name) {
        TrackEvent event = pending.get(name);
        if (event == null) {
            event = new TrackEvent(name);
            pending.put(name, event);
        }
        return event;
    }

    static void commit(TrackEvent event) {
        synchronized (Tracker.class) {
            // The identity check means committing a make() event that shares a pending event's
            // name leaves the pending one in place.
            if (pending.get(event.name) == event) {
                pending.remove(event.name);
            }
        }
        // The params are copied, so the committer never sees later puts and the event's own map
        // never gains the "event" key.
        Map<String, String> params = new LinkedHashMap<>(event.params);
        params.put("event", event.name);
        if (committer == null) {
            AlLog.v("[Tracker] no committer, dropped %s", params);
            return;
        }
        committer.commit(params);
    }
}
