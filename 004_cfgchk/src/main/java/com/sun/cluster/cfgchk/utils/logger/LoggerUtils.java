/*
 * Builds java.util.logging file handlers and named loggers, plus helpers to dump exceptions,
 * change levels and swap or add handlers. Callers first get a FileHandler from one of the two
 * init*FileHandler methods, which differ only in formatter and share initFileHandler. They then
 * pass it to initSessionLogger or initRemoteLogger, which bind it to a fixed logger name with
 * parent handlers turned off. Permission and I/O failures while opening the file are both raised
 * as InvalidParameterException.
 */
package com.sun.cluster.cfgchk.utils.logger;

import com.sun.cluster.cfgchk.InvalidParameterException;
import com.sun.cluster.cfgchk.utils.ErrorMsg;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerUtils {


    /**
     * Logs the extra message, the throwable's message and its stack frames at INFO, between START
     * and END marker lines. A null logger makes it return at once, and a null throwable logs a
     * note instead of a trace.
     */
    public static void exception(String extraMsg, Throwable t, Logger l) {

        if (l == null)
            return;

        l.info(" *** exception() START ------------  ***");
        StringBuffer msg = new StringBuffer("");
        if ((extraMsg != null) && (extraMsg.length() > 0)) {  // not interested in blank lines
            l.info(extraMsg);
        }

        if (t == null) {
            l.info("exception is null");
        } else {
            l.info("message: " + t.getMessage());

            StackTraceElement[] elems = t.getStackTrace();
            // Every frame goes into one buffer, one tab-indented frame per line, so the whole
            // trace is written as a single INFO record rather than one record per frame.
            for (int i = 0, num = elems.length; i < num; i++)
                msg.append("\t")
                    .append(elems[i].toString())
                    .append("\n");
            l.info(msg.toString());
        }
        l.info(" *** exception() END ------------  ***");
    }


    // FileHandler using TimestampFormatter
    public static FileHandler initTimestampFileHandler(String logFileName, boolean useMany)
        throws InvalidParameterException {
        return initFileHandler(logFileName, new TimestampFormatter(), useMany);
    }

    // FileHandler with format of class.method: msg
    public static FileHandler initTextFileHandler(String logFileName, boolean useMany)
        throws InvalidParameterException {
        return initFileHandler(logFileName, new TextFormatter(), useMany);
    }

    // useMany means use rotation to keep a rotating set of logs
    private static FileHandler initFileHandler(
            String logFileName,
            Formatter formatter,
            boolean useMany
            )
        throws InvalidParameterException {

        FileHandler fh = null;
        try {
            // log files exist in a directory -- make sure it exists
            // no-op if already exists
            File parentDir = (new File(logFileName)).getParentFile();
            // getParentFile returns null for a bare name such as "check.log", so no directory is
            // made and the file opens relative to the working directory.
            if (parentDir != null)
                parentDir.mkdirs();

            String suffix = "";
            // %g is the FileHandler generation token, so "x.log" becomes "x.log.%g" and rotation
            // writes x.log.0 through x.log.4.
            if (useMany)
                suffix = ".%g";
            String _logFileName = logFileName + suffix;
            if (useMany) {
                // file size limit of 10000000 bytes
                // 5 rotating files
                fh = new FileHandler(_logFileName, 10000000, 5);
            } else {
                // append to single file
                fh = new FileHandler(_logFileName, true);
            }
            fh.setFormatter(formatter);
        } catch (SecurityException s) {
            // Both failure kinds carry the file name and the cause text, so callers handle one
            // checked exception type.
            String eMsg = ErrorMsg.makeErrorMsg(null, "logger.insufficient.permissions", 
                new String[] {logFileName, s.getMessage()});
            throw new InvalidParameterException(eMsg);
        } catch (IOException i) {
            String eMsg = ErrorMsg.makeErrorMsg(null, "logger.ioexception", 
                new String[] {logFileName, i.getMessage()});
            throw new InvalidParameterException(eMsg);
        }

        return fh;

    }

    public static Logger initSessionLogger(FileHandler fh, String level) {

        Logger sessionLogger = initLogger("com.sun.cluster.cfgchk.session", fh, level);
        return sessionLogger; 
    }

    public static Logger initRemoteLogger(FileHandler fh, String level) {

        Logger remoteLogger = initLogger("com.sun.cluster.cfgchk.remote", fh, level);
        return remoteLogger; 
    }

    // set parentHandler false to prevent inheriting topmost
    // logger's handlers
    private static Logger initLogger(String name, FileHandler fh, String level) {

        // The same name always yields the same Logger instance, so each repeated call adds another
        // handler to that logger.
        Logger myLogger = Logger.getLogger(name);

        myLogger.setUseParentHandlers(false);
        // Level.parse takes names such as "FINE" or integer strings; an unknown value throws
        // IllegalArgumentException before the handler is attached.
        myLogger.setLevel(Level.parse(level));
        myLogger.addHandler(fh);

        return myLogger;

    }

    public static void setLoggingLevel(Logger l, String level) {
        // This message is logged at the old level, so it appears only if INFO passes the level
        // being replaced.
        l.info("setting logging level to: " + level);
        l.setLevel(Level.parse(level));
    }

    /**
     * Neither handler is closed here, so the caller still owns oldFH and must close it.
     */
    public static void swapFileHandlers(Logger l, FileHandler oldFH, FileHandler newFH) {
        
        l.removeHandler(oldFH);
        l.addHandler(newFH);
    }

    public static void addConsoleHandler(Logger sLogger) {
        // ENTER is logged before the console handler is attached, so only the existing handlers
        // see it; EXIT also reaches the console.
        sLogger.info("-- ENTER --");
        ConsoleHandler c = new ConsoleHandler();
System.out.println("ADDING CONSOLE LOGGER ************");
        sLogger.addHandler(c);
        sLogger.info("-- EXIT --");
    }

}
