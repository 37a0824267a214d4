package com.sun.cluster.sccheck;

/**
 * A failure on the connection between client and server. The message is
 * null when the peer closed the connection early.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String msg) {
        super(msg);
    }

} // ProtocolException
