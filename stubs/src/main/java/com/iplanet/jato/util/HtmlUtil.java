/*
 * Stand-in for the web application framework (com.iplanet.jato): HTML helpers.
 */
package com.iplanet.jato.util;

import java.util.concurrent.atomic.AtomicLong;

public class HtmlUtil {

    private static final AtomicLong counter = new AtomicLong();

    /**
     * A value unique within this server run, usable in names and URLs.
     */
    public static String getUniqueValue() {
        return Long.toString(System.currentTimeMillis(), 36) + "x"
            + Long.toString(counter.incrementAndGet(), 36);
    }
}
