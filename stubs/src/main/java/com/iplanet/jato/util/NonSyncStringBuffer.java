/*
 * Stand-in for the web application framework (com.iplanet.jato): an unsynchronized string buffer.
 */
package com.iplanet.jato.util;

public class NonSyncStringBuffer {

    private final StringBuilder buffer;

    public NonSyncStringBuffer(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public NonSyncStringBuffer append(String s) {
        buffer.append(s);
        return this;
    }

    public String toString() {
        return buffer.toString();
    }
}
