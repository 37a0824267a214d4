/*
 * Stand-in for the UI component library's trace utility
 * (com.sun.web.ui.common.CCDebug): trace messages go to the console logger.
 */
package com.sun.web.ui.common;

import com.sun.management.services.logging.ConsoleLogService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CCDebug {

    private static final Logger logger = ConsoleLogService.getConsoleLogger();

    private CCDebug() {
    }

    /** Tracing needs no set-up here: the logger's level decides. */
    public static void initTrace() {
    }

    /** Level 1 trace: the coarsest. */
    public static void trace1(String msg) {
        logger.log(Level.FINE, msg);
    }

    /** Level 3 trace: the finest. */
    public static void trace3(String msg) {
        logger.log(Level.FINEST, msg);
    }
}
