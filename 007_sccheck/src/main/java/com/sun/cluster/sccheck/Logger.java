package com.sun.cluster.sccheck;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The log of an sccheck process. The server and the client each make one
 * at start; every other object gets it through getLogger(). A disabled
 * logger writes nothing.
 */
public class Logger {

    private static Logger processLogger = null;

    private PrintWriter out = null;

    /**
     * Opens logFilePath for appending (making its directory) if enabled,
     * and makes this the process logger. A log that cannot be opened is
     * left off.
     */
    public Logger(String logFilePath, boolean enabled) {
        if (enabled) {
            try {
                File f = new File(logFilePath);
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }
                out = new PrintWriter(new FileWriter(f, true), true);
            } catch (IOException ioex) {
                out = null;
            }
        }
        processLogger = this;
    } /* Logger() */

    /**
     * the process logger; a disabled one until the main class makes its own
     */
    public static synchronized Logger getLogger() {
        if (processLogger == null) {
            processLogger = new Logger(null, false);
        }
        return processLogger;
    } /* getLogger() */

    public void trace(String msg) {
        write("TRACE", msg);
    }

    public void info(String msg) {
        write("INFO", msg);
    }

    public void error(String msg) {
        write("ERROR", msg);
    }

    private synchronized void write(String level, String msg) {
        if (out != null) {
            out.println(new Date() + " " + level + " [" +
                Thread.currentThread().getName() + "] " + msg);
        }
    } /* write() */

    public synchronized void close() {
        if (out != null) {
            out.close();
            out = null;
        }
    } /* close() */

    /**
     * Writes msg to the system log with the given priority (e.g.
     * "daemon.error") and tag, through the logger(1) program, and to
     * this log.
     */
    public void toSyslog(String priority, String tag, String msg) {
        error("syslog " + priority + " " + tag + ": " + msg);
        try {
            Process p = new ProcessBuilder("logger", "-p", priority,
                "-t", tag, msg).inheritIO().start();
            p.waitFor();
        } catch (IOException ioex) {
            error("Logger.toSyslog() IOException: " + ioex.getMessage());
        } catch (InterruptedException iex) {
            error("Logger.toSyslog() InterruptedException");
        }
    } /* toSyslog() */

} /* Logger */
