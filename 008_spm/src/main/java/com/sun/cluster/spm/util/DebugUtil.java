package com.sun.cluster.spm.util;

import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.web.ui.common.CCDebug;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is a Utility class which contains utility methods for debug output.
 */

public class DebugUtil {

  /**
   * Method to dump session parameters to the server log/console for debugging
   * purpose.
   */


  public static void dumpParameters(HttpServletRequest req, HttpSession session, String message) {
    if ((req == null) || (session == null)) {
      return;
    } else {
      // Tracing is initialised only when there is something to dump.
      CCDebug.initTrace();
    }

    // Only attribute names are logged, numbered from 0, not their values.
    Enumeration e = session.getAttributeNames();
    String sessionParam;
    int i = 0;
    CCDebug.trace1("\n" + message + "::" + "Session Parameters names:");
    while (e.hasMoreElements()) {
      sessionParam = (String) (e.nextElement());
      CCDebug.trace1("\n" + i + "th element:" + sessionParam);
      i++;
    }
  }


  /**
   * Method to dump page session parameters to the server log/console for
   * debugging purpose.
   */


  public static void dumpParameters(Map params) {

    if (params == null) {
      CCDebug.trace1("\nNo parameters specified.");
      return;
    }

    // Only map values are printed, through toString(); keys are not shown.
    CCDebug.trace1("\nJATO pageSession Parameters list:");
    Iterator it = params.values().iterator();
    while (it.hasNext()) {
      String param = it.next().toString();
      CCDebug.trace1("Parameter = " + param);
    }
  } // dumpParameters


  /**
   * Method to dump ExitStatus to the server log/console for debugging purpose.
   */


  public static void dumpExitStatus(String message, ExitStatus[] status) {

    // The status array must be non-null.
    CCDebug.trace1("\n" + message);
    // The loop stops at the first null entry, so any entries after a null gap are never printed.
    for (int i = 0; i < status.length && status[i] != null; i++) {
      CCDebug.trace1("\n ExitStatus:");
      CCDebug.trace1("\n Command Executed: " + status[i].getCmdExecuted());
      CCDebug.trace1("\n Return code: " + status[i].getReturnCode());

      List stdout = status[i].getOutStrings();
      // Output and error sections are printed only when they hold lines, and null lines are
      // skipped.
      if (stdout.size() > 0) {
        CCDebug.trace1("\n Standard Output: ");
        for (int j = 0; j < stdout.size(); j++) {
          if (stdout.get(j) != null) {
            CCDebug.trace1("\n" + stdout.get(j));
          }
        }
      }

      List stderr = status[i].getErrStrings();
      if (stderr.size() > 0) {
        CCDebug.trace1("\n Standard Error: ");
        for (int j = 0; j < stderr.size(); j++) {
          if (stderr.get(j) != null) {
            CCDebug.trace1("\n" + stderr.get(j));
          }
        }
      }
    }
  }
}
