package com.sun.cluster.sccheck;

/**
 * Receiver of progress and error messages: the client shows them, the
 * server's thread passes them on to its clients.
 */
public interface ProgressListener {

    /**
     * verbosityLevel 0 is always shown, 1 with verbose, others with vverbose.
     */
    void postProgress(int verbosityLevel, String msg);

    void postErrMsg(String msg);

} // ProgressListener
