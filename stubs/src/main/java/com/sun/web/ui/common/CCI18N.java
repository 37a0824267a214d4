/*
 * Stand-in for the UI component library's message helper
 * (com.sun.web.ui.common.CCI18N): looks keys up in a resource bundle for the
 * request's locale and formats them with java.text.MessageFormat.
 */
package com.sun.web.ui.common;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CCI18N {

    /**
     * The bundle the application last handed to a CCI18N. The components
     * localize their labels with it: the library has no bundle of its own.
     */
    private static volatile String applicationBundle = null;

    private final RequestContext rc;
    private final String bundleName;

    public CCI18N(RequestContext rc, String bundleName) {
        this.rc = rc;
        this.bundleName = bundleName;
        if (bundleName != null) {
            applicationBundle = bundleName;
        }
    }

    /**
     * The locale of the request, or the default locale outside a request.
     */
    public Locale getLocale() {
        if (rc != null && rc.getRequest() != null) {
            return rc.getRequest().getLocale();
        }
        return Locale.getDefault();
    }

    /**
     * Returns the message of the key, or the key itself when the bundle does
     * not hold it.
     */
    public String getMessage(String key) {
        return lookup(bundleName, getLocale(), key);
    }

    /**
     * Returns the message of the key formatted with the arguments.
     */
    public String getMessage(String key, Object[] args) {
        return format(getMessage(key), args);
    }

    /**
     * Localizes a text that is either a key of the application bundle or
     * already localized text (returned as it is), for the current request.
     */
    public static String localize(String keyOrText) {
        return localize(keyOrText, null);
    }

    /**
     * As localize(String), then formats the text with the arguments.
     */
    public static String localize(String keyOrText, Object[] args) {
        if (keyOrText == null) {
            return null;
        }
        RequestContext rc = RequestManager.getRequestContext();
        Locale locale = (rc != null && rc.getRequest() != null)
            ? rc.getRequest().getLocale() : Locale.getDefault();
        String bundle = applicationBundle;
        if (bundle == null && rc != null && rc.getServletContext() != null) {
            // before any page named its bundle: the one the webapp names, as its JSPs would
            bundle = rc.getServletContext().getInitParameter("com.sun.web.ui.bundle");
        }
        return format(lookup(bundle, locale, keyOrText), args);
    }

    private static String lookup(String bundle, Locale locale, String key) {
        if (bundle == null || key == null) {
            return key;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return ResourceBundle.getBundle(bundle, locale,
                loader != null ? loader : CCI18N.class.getClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private static String format(String text, Object[] args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        try {
            return MessageFormat.format(text, args);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
