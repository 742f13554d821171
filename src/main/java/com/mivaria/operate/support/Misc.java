/*
 * Closes a resource, ignoring null input and discarding any exception the close throws.
 */
package com.mivaria.operate.support;

import java.io.Closeable;

public class Misc {

    /** Closes c quietly; null is allowed. */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
