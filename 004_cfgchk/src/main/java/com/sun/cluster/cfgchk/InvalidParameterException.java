package com.sun.cluster.cfgchk;

/**
 * A valid command-line argument has an invalid parameter.
 * 
 */
public class InvalidParameterException extends Exception {
    /**
     * The fixed value keeps the serialized form compatible across changes to the class.
     */
    private static final long serialVersionUID = -8643451720907372388L;

    public InvalidParameterException(String msg) {
	super(msg);
    }

    public InvalidParameterException(Exception e) {
	super(e);
    }
}
