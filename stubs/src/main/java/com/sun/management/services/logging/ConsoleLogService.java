/*
 * Stand-in for the management console's logging service
 * (com.sun.management.services.logging.ConsoleLogService): hands out the
 * console's java.util.logging logger.
 */
package com.sun.management.services.logging;

import java.util.logging.Logger;

public class ConsoleLogService {

    /** Name of the logger every console class writes to. */
    public static final String LOGGER_NAME = "com.sun.management.console";

    private ConsoleLogService() {
    }

    /**
     * Returns the console logger.
     */
    public static Logger getConsoleLogger() {
        return Logger.getLogger(LOGGER_NAME);
    }
}
