package com.sun.cluster.cfgchk.datasrc;

import java.io.Serializable;

/**
 * Base of the data objects handed to checks; it carries an informational message for the
 * report.
 */
public class BasicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private StringBuffer infoMessage = null;

    /**
     * @return the informational message, or null when there is none
     */
    public String getInfoMessage() {
	return infoMessage == null ? null : infoMessage.toString();
    }

    /**
     * Append a line to the informational message.
     */
    public void appendInfoMessage(String msg) {
	if (infoMessage == null) {
	    infoMessage = new StringBuffer(msg);
	} else {
	    infoMessage.append("\n").append(msg);
	}
    }
}
