package com.sun.cluster.cfgchk.i18n;

import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Localized string handling library. All translatable strings are generated
 * through this module.
 *<p>
 * Relocatible arguments are inserted with java.text.MessageFormat, which
 * handles Locale rules for inserting relocatible strings, unlike
 * String.format() or String.replaceAll().
 *<p>
 * Resource bundles are cached per locale and per textdomain.
 */
public class I18n {

    // hashtable<locale name> containing hashtables<textdomain> of
    // ResourceBundles.
    private static Hashtable locales = new Hashtable();

    // singleton support
    private static Logger mLogger = RemoteLogger.getRemoteLogger();
    /**
     * mLogger is declared above this line so it is already set when getI18nInstance runs during
     * class initialization; with the order reversed, both logger arguments would be null when the
     * status is logged.
     */
    private static I18n privateI18n = I18n.getI18nInstance(mLogger);

    /**
     * Private so that getI18nInstance is the only place an instance is created.
     */
    private I18n() {}

    /**
     * Obtains the single instance of this singleton class
     * Creates the object the first time called.
     *
     * @param   calledLogger    logger allowing logging to come different sources
     * @return  I18n    the single I18n instance
     */
    private static synchronized I18n getI18nInstance(Logger calledLogger) {
	// During class initialization privateI18n is still null, so this branch runs once, from the
	// static initializer above.
	if (privateI18n == null) {  // set values on first call only
	    privateI18n = new I18n();
	    String status = "initializing cache";
	    if (calledLogger != null)
		    calledLogger.info(status);
	    else
		    mLogger.info(status);
	}
	return privateI18n;
    }


    // ------------------------------------------------------------
    /*
     * Top level functions
     */

    /**
     * Public API. Get the localized translation of a single key
     * from the default textdomain, relocating no arguments.
     *<p>
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   key       key to the resource bundle
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        String  key
    ) {
        return getLocalized(caller, Locale.getDefault(),
                "resources.cfgchk",
                key, (Object[])null);
    }


    /**
     * Public API. Get a localized translation of a token from the
     * specified textdomain, relocating no arguments.
     *<p>
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   moduleID  textdomain identifying the resource bundle
     * @param   key       key to a resource bundle
     *
     * @return String   the localized translation of the key
     */
    public static String getLocalized(
        Logger  caller,
        String  moduleID,
        String  key
    ) {
        return getLocalized(caller,
                Locale.getDefault(), moduleID, key, (Object[])null);
    }


    /**
     * Public API. Get a localized translation of a token, relocating
     * no arguments in the string to be returned.
     *<p>
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   locale          Locale object describing the desired locale
     * @param   key             key to a resource bundle
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        Locale  locale,
        String  key
    ) {
        return getLocalized(caller, locale,
                "resources.cfgchk",
                key, (Object[])null);
    }


    /**
     * Public API. Get a localized translation of a token from the
     * specified textdomain, relocating no arguments.
     *<p>
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   locale          Locale object describing the desired locale
     * @param   moduleID  textdomain identifying the resource bundle
     * @param   key       key to a resource bundle
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        Locale  locale,
        String  moduleID,
        String  key
    ) {
        return getLocalized(caller, locale, moduleID, key, (Object[])null);
    }


    /**
     * Public API. Get a localized translation of a token, relocating
     * list of relocatible substring(s) in the string to be returned.
     *
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   key       key to a resource bundle
     * @param   args      list of arguments to be relocated (NULL: no substitutions)
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        String  key,
        Object[]  args
    ) {
        return getLocalized(caller, Locale.getDefault(),
                "resources.cfgchk",
                key, args);
    }


    /**
     * Public API. Get a localized translation of a token from the
     * specified textdomain, relocating list of relocatible substring(s).
     *
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   moduleID  textdomain identifying the resource bundle
     * @param   key       key to a resource bundle
     * @param   args      list of arguments to be relocated (NULL: no substitutions)
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        String moduleID,
        String key,
	Object[] args
    ) {
        return getLocalized(caller, Locale.getDefault(),
                moduleID, key, args);
    }


    /**
     * Public API. Get a localized translation of a token, relocating
     * list of relocatible substring(s) in the string to be returned.
     *<p>
     * @param   caller    logger for diagnostic messages (may be null)
     * @param   locale          Locale object describing the desired locale
     * @param   key       key to a resource bundle
     * @param   args      list of arguments to be relocated
     *
     * @return String   the localized translation of key
     */
    public static String getLocalized(
        Logger  caller,
        Locale  locale,
        String  key,
	Object[] args
    ) {
        return getLocalized(caller, locale,
                "resources.cfgchk",
                key, args);
    }


    /**
     * Public API. Get a localized translation of a token, relocating
     * a list of relocatible substring(s) in the string to be returned.
     *<p>
     * If the resource bundle cannot be found, or the key is not found
     * in it, the key itself is returned.
     *
     * @param   caller	logger for diagnostic messages (may be null)
     * @param   locale	Locale object describing the desired locale
     * @param   moduleID	identifies the resource bundle to read in the event
     *			the desired resource bundle is not currently cached
     * @param   key	key to a resource bundle
     * @param   args	relocatible arguments (may be null)
     *
     * @return String	the localized translation of key
     */
    public static String getLocalized(
	Logger	caller,
        Locale	locale,
        String	moduleID,
        String	key,
	Object[] args
    ) {
	String	msg;
	// Every lookup is logged at finest with its key and locale, to the caller's logger when given,
	// otherwise to the shared remote logger.
	String	status = "key: " + key + " ; locale: " + locale;

	if (caller != null)
		caller.finest(status);
	else
		mLogger.finest(status);

	// A null bundle means no resource file was found for this textdomain and locale, and the key
	// itself is returned.
	ResourceBundle	rb = getResourceBundle(caller, locale, moduleID);

	if (rb == null)
	    // if not found, return key, whatever it is
	    return key;

        // Preset to the key so that a key missing from the bundle yields the key rather than null.
        msg = key;  // default in case key not found;

	try {
	    // Without args the bundle text is returned verbatim, so quotes and braces in it are kept.
	    // With args, MessageFormat treats {0} as a placeholder and single quotes as escapes:
	    // "Found {0} nodes" with {"3"} gives "Found 3 nodes".
	    if (args == null)
		msg = rb.getString(key);
	    else {
		msg = MessageFormat.format(rb.getString(key), args);
	    }
	}
	catch (MissingResourceException mrExc) {
	    status = "key not found: " + key;
	    if (caller != null)
		caller.warning(status);
	    else
		mLogger.warning(status);
	}

	return msg;

    }


    // RB = ResourceBundle
    private static ResourceBundle getResourceBundle(
	Logger	caller,
	Locale	locale,
        String	moduleID
    ) {

	// moduleHash = hashtable<moduleID, rbs>
	Hashtable	moduleHash;    // get cached module hash for this locale
	String		status;
	ResourceBundle	rb = null;

	// The cache is keyed by the locale's string form, for example "en_US" for English in the US.
	String		localeName = locale.toString();

	// synchronizing because of lazy initialization
	synchronized(locales) {    // get cached resources for this Locale
	    moduleHash = (Hashtable) locales.get(localeName);
	    if (moduleHash == null) { // first request for this Locale
		moduleHash = new Hashtable();
		locales.put(localeName, moduleHash);
		status = "new locale table created for " + localeName;
		if (caller != null)
			caller.finest(status);
		else
			mLogger.finest(status);
	    }
	}

	// This get and the put below happen outside the lock. Concurrent first requests for the same
	// moduleID may each load the bundle, and the later put replaces the earlier one.
	rb = (ResourceBundle)moduleHash.get(moduleID);


	if (rb == null) {		    // first request for this moduleID
	    status = "resource bundle not found in cache for: " + moduleID +
				" in locale: " + localeName;
	    if (caller != null)
		caller.finest(status);
	    else
		mLogger.finest(status);

	    // no rb in cache: get it, cache it, and then return it
	    rb = loadResourceBundle(locale, moduleID);

	    // Failed loads are not cached, so a missing textdomain is looked up again on every call.
	    if (rb != null) {
		// The bundle's locale can differ from the requested one after fallback. An empty locale
		// name means the base bundle was used, which is logged as "default".
		Locale l = rb.getLocale();
		moduleHash.put(moduleID, rb);
		status = "rb located for " +
                    moduleID + " in " +
                    ((l.toString().length() != 0)?l.toString():"default") +
                    " locale and added to cache.";

		if (caller != null)
			caller.finest(status);
		else
			mLogger.finest(status);

	    }
	    else {
		status =
		    "resource file not found for texdomain: " + moduleID +
		    " in locale: " + localeName;

		if (caller != null)
		    caller.warning(status);
		else
		    mLogger.warning(status);
	    }
	}
	else {
	    status = "resource bundle retrieved from cache";
	    if (caller != null)
		caller.finest(status);
	    else
		mLogger.finest(status);
	}
	return rb;

    }


    private static ResourceBundle loadResourceBundle(
	Locale	locale,
        String	moduleID
    ) {

        // try to retrieve the desired resource bundle, return it if found;
        ResourceBundle	rb = null;

        try {
            // getBundle falls back through the candidate locales and the base bundle.
            // MissingResourceException is thrown only when none exist, and it is mapped to null
            // here.
            rb = ResourceBundle.getBundle(moduleID, locale);
        }
        catch (MissingResourceException mrExc) {
            // not found: return null
        }

	return rb;

    }


    /*
     * main routine for testing
     */
    public static void main(String[] args) {
	System.out.println("I18n.main() -- ENTER --");

	Logger callingLogger = null;

	// A textdomain and a key are required; everything after them is optional.
	if (args.length < 2) {
	    System.out.println(
		"usage: I18n <textdomain> <key> " +
		"[<single relocatible arg> [<lang>] [<country>]] [<variant>]"
	    );
	    System.exit(0);
	}

	// locale stuff is optional
	String[] relocateArg = null;
	// Only a single relocatable argument can be passed from the command line.
	if (args.length > 2) {
	    relocateArg = new String[1];
	    relocateArg[0] = args[2];
	}

	String lang = "";
	if (args.length > 3)
		lang = args[3];
	System.out.println("I18n.main() lang: " + lang);

	String country = "";
	if (args.length > 4)
		country = args[4];
	System.out.println("I18n.main() country: " + country);

	String variant = "";
	if (args.length > 5)
		variant = args[5];
	System.out.println("I18n.main() variant: " + variant);

	Locale locale = null;
        // The parts are concatenated only to test whether any was given.
        String localeName = lang + country + variant;
	System.out.println("I18n.main() localeName: " + localeName);
	// When lang, country and variant are all empty, the default locale is used instead of the
	// empty locale.
	if (localeName.length() > 0) {
	    locale = new Locale(lang, country, variant);
	}
	else {
	    locale = Locale.getDefault();
	}
	System.out.println("I18n.main() locale: " + locale.toString());

	String call = "getLocalized(" + locale.toString() + ", " + args[0] +
	    ", " + args[1] + ", " +
	    (relocateArg != null ? relocateArg[0] : null) + ")";
	System.out.println("I18n.main() FIRST  calling " + call);

	System.out.println(
	    I18n.getLocalized(callingLogger, locale, args[0], args[1], relocateArg)
	);

	// The identical second call shows whether the bundle is served from the cache.
	System.out.println("I18n.main() SECOND calling " + call);

	System.out.println(
	    I18n.getLocalized(callingLogger, locale, args[0], args[1], relocateArg)
	);

	System.out.println("I18n.main() -- EXIT --");

    }   // main

}   // I18n
