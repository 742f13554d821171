/*
 * Keeps global static event attributes that any code may set and EventReport reads; each is null
 * until first set and is not cleared after a report.
 */
package com.mivaria.operate.report;

/**
 * Holder of the event attributes.
 */
public class EventId {

    /**
     * The current context of an action: set just before it, read by the report of that action.
     */
    public static class EventAttribute {
        public static String downloadSource;
        public static String loginSource;
        public static String clickName;
        public static String pageName;
        public static String policyAuth;
        public static String loginType;
        public static String storageStatus;
    }
}
