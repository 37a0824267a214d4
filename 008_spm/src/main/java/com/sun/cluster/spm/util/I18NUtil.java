package com.sun.cluster.spm.util;

import com.sun.web.ui.common.CCDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18NUtil {

  private final static String CLASS = ".class";
  private final static String SEPARATOR = System.getProperty("file.separator");


  /**
   * Find a locale that has a resource bundle.
   *
   * @param hreq HttpServletRequest for finding locales.
   * @param bundlePath Path to base name of resource bundle.
   * @return Found locale, or null if none found.
   */
  public static Locale findResourceBundle(HttpServletRequest hreq, String bundlePath) {

    if (hreq == null) {
      CCDebug.trace1("HttpServletRequest parameter is null.");
      return null;
    }

    if (bundlePath == null) {
      CCDebug.trace1("path parameter is null.");
      return null;
    }

    // The servlet container may return null if the path cannot be mapped to disk;
    // checkForResourceBundle then reports no bundle.
    bundlePath = hreq.getSession().getServletContext().getRealPath(bundlePath);

    // Locales come in the client's preference order, so the first one with a bundle wins.
    ArrayList locales = Collections.list(hreq.getLocales());

    // Append the default Locale to the tail of the list.
    locales.add(new Locale(""));
    // The empty locale is tried last, so the base bundle is the fallback only after every
    // requested locale fails.
    for (int i = 0; i < locales.size(); i++) {
      if (checkForResourceBundle(bundlePath, (Locale) locales.get(i))) {
        return (Locale) locales.get(i);
      }
    }
    return null;
  }


  /**
   * This method checks for the existence of a given resource bundle.
   *
   * @param basePath Path file name of resource bundle.
   * @return true if found resource bundle
   */
  private static boolean checkForResourceBundle(String basePath, Locale presLocale) {

    String extn;

    if (basePath == null) {
      CCDebug.trace1("baseName parameter is null.");
      return false;
    }

    // For example, base "/x/Res" with locale fr_FR is checked as "/x/Res_fr_FR.class", and the
    // empty locale as "/x/Res.class".
    String localeString = presLocale.toString();
    if (!localeString.equals("")) {
      extn = new StringBuffer("_").append(localeString).toString();
    } else {
      extn = "";
    }

    StringBuffer resourceBundle = new StringBuffer(basePath).append(extn).append(CLASS);

    // Only a compiled class file on disk counts as a bundle.
    File file = new File(resourceBundle.toString());
    return (file.exists());

  }
}
