package com.sun.cluster.cfgchk.datasrc;

/*
 * construct embedding informational messsage
 */
public interface InfoMessageObject {

    /**
     * Returns the accumulated informational message text.
     */
    abstract public String getInfoMessage();

    /*
     * append a message to whatever we have
     */
    abstract public void appendInfoMessage(String iMsg);

}
