/*
 * Formats each record as one line: source class, a dot, source method, a colon and the raw
 * message, with no parameter substitution.
 */
package com.sun.cluster.cfgchk.utils.logger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class TextFormatter extends Formatter {


    // format: class.method: msg\n
    public String format(LogRecord record) {

String cl = record.getSourceClassName();
	String cm = record.getSourceMethodName();
	String m = record.getMessage() + "\n";
	String msg = cl + "." + cm + ": " + m;

	return msg;
    }

}
