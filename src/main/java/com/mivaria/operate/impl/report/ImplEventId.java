/*
 * Holds global attribution strings set before a report; Speedup.start logs the trigger.
 */
package com.mivaria.operate.impl.report;

public class ImplEventId {

    /** Attribution of the next report: what started the speed-up, where a download came from. */
    public static class EventAttribute {
        public static String trigger = "";
        public static String source = "";
    }
}
