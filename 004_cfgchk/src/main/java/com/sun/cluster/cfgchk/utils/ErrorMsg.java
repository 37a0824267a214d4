package com.sun.cluster.cfgchk.utils;

import com.sun.cluster.cfgchk.i18n.I18n;

import java.util.logging.Logger;

/**
 * Builds the localized error messages shown to the user and logs them.
 */
public class ErrorMsg {

    /**
     * @param logger  the session logger, or null before it exists
     * @param key     key of the message in the bundle
     * @return the localized message
     */
    public static String makeErrorMsg(Logger logger, String key) {
	return makeErrorMsg(logger, key, null);
    }

    /**
     * @param logger  the session logger, or null before it exists
     * @param key     key of the message in the bundle
     * @param args    values for the message's placeholders
     * @return the localized message
     */
    public static String makeErrorMsg(Logger logger, String key, String[] args) {
	String msg = I18n.getLocalized(logger, key, (Object[]) args);
	if (logger != null) {
	    logger.warning("error: " + msg);
	}
	return msg;
    }
}
