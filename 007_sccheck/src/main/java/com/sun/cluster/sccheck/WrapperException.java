package com.sun.cluster.sccheck;

/**
 * A failure of an outside program run by sccheck (explorer_wrapper, the
 * checker behind KEWrapper).
 */
public class WrapperException extends Exception {

    public WrapperException() {
        super();
    }

    public WrapperException(String msg) {
        super(msg);
    }

} // WrapperException
