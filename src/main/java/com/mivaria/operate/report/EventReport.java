/*
 * Commits two tracking events whose attributes come from the static EventId.EventAttribute fields,
 * turning unset ones into empty strings. Nothing is cleared afterwards, so a later event repeats
 * the last values unless callers set them again.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.support.track.Tracker;

/**
 * Business events of the login pages, sent through Tracker with the current EventAttribute values.
 */
public class EventReport {

    /**
     * A click on a login page, named by clickName and pageName.
     */
    public static void reportClick() {
        Tracker.make("login_page_click")
                .put("element_name", value(EventId.EventAttribute.clickName))
                .put("current_page", value(EventId.EventAttribute.pageName))
                .commit();
    }

    /**
     * A platform login was stored: reports it with the way it came (type, source, consent, storage).
     */
    public static void onLoginInfoUpdated() {
        Tracker.make("login_success")
                .put("login_type", value(EventId.EventAttribute.loginType))
                .put("login_source", value(EventId.EventAttribute.loginSource))
                .put("policy_auth", value(EventId.EventAttribute.policyAuth))
                .put("storage_status", value(EventId.EventAttribute.storageStatus))
                .commit();
    }

    private static String value(String s) {
        // Every attribute is always put, as "" when unset, so the event's keys never vary.
        return s == null ? "" : s;
    }
}
