/*
 * Raised when data such as a /etc/vfstab line cannot be parsed; toVfstab reports and skips that
 * line.
 */
package com.sun.cluster.cfgchk.datasrc;

/**
 * Data that cannot be parsed.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String msg) {
	super(msg);
    }

    public ParseException(Exception e) {
	super(e);
    }
}
