/*
 * Holds one static, process-wide flag, false until it is assigned.
 */
package com.mivaria.operate.impl.clicker;

public class SaveSchemeProvider {
    /** A saved scheme has been selected. */
    public static boolean selected;
}
