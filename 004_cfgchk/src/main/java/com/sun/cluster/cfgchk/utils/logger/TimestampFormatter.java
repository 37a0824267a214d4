/*
 * Turns each log record into one line: local time to the millisecond, level, source class and
 * method, then the formatted message.
 */
package com.sun.cluster.cfgchk.utils.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class TimestampFormatter extends Formatter {

    /**
     * SimpleDateFormat is not thread-safe, so format is synchronized.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    // format: timestamp level class.method: msg\n
    public synchronized String format(LogRecord record) {

	String ts = df.format(new Date(record.getMillis()));
	String cl = record.getSourceClassName();
	String cm = record.getSourceMethodName();
	String msg = ts + " " + record.getLevel() + " " + cl + "." + cm + ": "
	    + formatMessage(record) + "\n";

	return msg;
    }

}
