/*
 * Looks up localized message strings in the MessagesBundle resource bundle. The bundle is loaded
 * on first use for a locale taken from LC_MESSAGES, else LANG, else en_US, each read by running
 * printenv. Both lookups return the key itself when the bundle or the entry is missing, and the
 * second one fills in parameters with MessageFormat.
 */
package com.sun.cluster.sccheck;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 *  I18n.java - i18n utilities
 *  also see package MessagesBundle_*.properties
 */
public class I18n {

    /**
     * Stays null until a load succeeds, so a failed load is retried on the next call; the
     * synchronized methods guard it.
     */
    private static ResourceBundle messages = null;

    /**
     *  Get a localized string resource, given a key
     */
    public synchronized static String getLocalized(String key) {

	if (messages == null) {
	    messages = I18n.getBundle();

	    if (messages == null) {
		return key;
	    }
	}
	String localized = key;
	try {
	    localized = messages.getString(key);
	} catch (MissingResourceException e) {
	}
	return localized;
    }

    /**
     *  Get a localized string, formatted with parameters
     */
    public synchronized static String getLocalized(String key,
	Object [] params) {

	if (messages == null) {
	    messages = I18n.getBundle();
	    if (messages == null) {
		// Without a bundle the key is returned unformatted, even though parameters were supplied.
		return key;
	    }
	}
	String localized = "";
	try {
	    // For example, an entry "{0}: {1}" with parameters "n1" and "down" gives "n1: down".
	    localized = MessageFormat.format(messages.getString(key), params);
	} catch (MissingResourceException e) {
	    localized = key;
	}
	return localized;
    }

    /**
     *  Load the message bundle for the locale named by LC_MESSAGES
     *  or LANG, defaulting to en_US.
     */
    private static ResourceBundle getBundle() {

	ResourceBundle bundle = null;
	String language = "";
	String country = "";

	Logger logger = Logger.getLogger();

	String envString = readEnv("LC_MESSAGES");
	if (envString == null || envString.equals("")) {
	    envString = I18n.readEnv("LANG");
	    // "C" counts as unset, the same as an empty or missing LANG.
	    if (envString == null || envString.equals("") ||
		envString.equals("C")) {
		envString = "en_US";
	    }
	}
	// "fr_FR" gives language fr and country FR, "de" gives country "", and "en_US.UTF-8" gives
	// country "US.UTF-8", because only underscores split the value.
	StringTokenizer st = new StringTokenizer(envString, "_");
	language = st.nextToken();
	if (st.hasMoreTokens()) {
	    country = st.nextToken();
	}
	String bName = "com.sun.cluster.sccheck.MessagesBundle";
	Locale locale = new Locale(language, country);
	logger.info("I18n.getBundle(): " + language + "_" + country);

	bundle = null;
	try {
	    bundle = ResourceBundle.getBundle(bName, locale);
	} catch (MissingResourceException mre) {
		logger.error("I18n.getBundle(): bundle not found");
	}
	return bundle;
    }

    /**
     *  private method; don't reference outside of I18n.java
     */
    private static String readEnv(String key) {
	String lobo1 = null;
	final String [] cmdArray = {"/usr/ucb/printenv", key};
	try {
	    lobo1 = Utils.runCmdOneString(cmdArray);
	    // Empty output is treated as an unset variable, the same as a failed command.
	    if (lobo1.equals("")) {
		lobo1 = null;
	    }
	} catch (WrapperException wex) {
	    lobo1 = null;
	}
	return(lobo1);
    }

}
