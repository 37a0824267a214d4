/*
 * Checked exception for data that cannot be gathered in full; it can carry nothing, a message, or
 * a cause.
 */
package com.sun.cluster.cfgchk.datasrc;

public class InsufficientDataException
        extends Exception {
    private static final long serialVersionUID = 8503207141497524473L;

    public InsufficientDataException() {
        super();
    }

    public InsufficientDataException(String msg) {
        super(msg);
    }

    public InsufficientDataException(Exception eObj) {
        super(eObj);
    }
}
