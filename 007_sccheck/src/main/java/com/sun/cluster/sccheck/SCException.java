package com.sun.cluster.sccheck;

/**
 * A failure of sccheck whose message is shown to the user.
 */
public class SCException extends Exception {

    public SCException(String msg) {
        super(msg);
    }

} // SCException
