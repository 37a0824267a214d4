/*
 * Keeps the lines of a text file in memory and offers substring searches, regex helpers and
 * line-by-line comparison. Lines come from a caller's list, a string array, or by reading a path
 * through load. Searches scan lines in order; containsString returns the first hit,
 * containsStrings returns every hit tagged with its line number. matches, compilePattern and
 * differsFrom work on the loaded lines or on given strings and change no state.
 */
package com.sun.cluster.cfgchk.datasrc.fileObject;

import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextFile implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Elements are treated as Strings everywhere; getLine, the searches and toString cast them.
     */
    private ArrayList lines = null;
    private String filename = "not assigned";
    /**
     * No method in this class assigns fileSize, so getFileSize reports -1 for every instance, and
     * the size test in differsFrom never finds a difference by itself.
     */
    private long fileSize = -1;
    private static Logger logger = RemoteLogger.getRemoteLogger();

    /**
     * Keeps the caller's list reference, so later changes to that list are seen here; filename
     * stays "not assigned".
     */
    public TextFile(ArrayList lines) {
	this.lines = lines;
    }

    public TextFile(String[] lang) {
	lines = new ArrayList();
	for (int i=0; i<lang.length; i++) {
	    lines.add(lang[i]);
	    logger.finest("line: >" + lang[i] + "<");
	}
    }

    /**
     * lines must be created before load, which appends to it; a missing or unreadable file raises
     * the exception from the constructor.
     */
    public TextFile(String fn) throws FileNotFoundException, IOException {
	logger.finest("=== TextFile(): " + fn);
	filename = fn;
	lines = new ArrayList();
	load(fn);
	logger.finest("-- EXIT --");
    }

    public long getFileSize() {
	return fileSize;
    }

    public String getFilename() {
	return filename;
    }

    public int getNumLines() {
	return lines.size();
    }

    public String[] getLines() {
	return toStringArray(lines);
    }

    /**
     * lineNum is zero-based; an index outside 0..getNumLines()-1 throws from ArrayList.get.
     */
    public String getLine(int lineNum) {
	String l = (String) lines.get(lineNum);
	return l;
    }

    /**
     * Appends to the existing lines rather than replacing them, so a second call on the same
     * object duplicates content. The reader is closed in finally on every path, and a failure to
     * close is ignored so it cannot hide the original exception.
     */
    public String load(String fn) throws FileNotFoundException, IOException {
	logger.finest("=== TextFile.load(): " + fn);
	String s = null;
	BufferedReader br = null;
	try {
	    br = new BufferedReader(new FileReader(fn));
	    String thisLine = null;

	    while ((thisLine = br.readLine()) != null) {
		logger.finest(thisLine);
		lines.add(thisLine);
	    }

	} catch (FileNotFoundException fnf) {
	    logger.warning("FileNotFoundException(): " + fnf.getMessage());
	    throw fnf;
	} catch (IOException ioe) {
	    logger.warning("IOException(): " + ioe.getMessage());
	    throw ioe;
	} finally {
	    if (br != null) {
		try {
		    br.close();
		} catch (IOException ignored) {
		}
	    }
	}
	logger.finest("TextFile.load() -- EXIT--");
	return s;
    }

    public boolean contains(String key) {
	String tmpl = containsString(key);
	boolean flag;
	if (tmpl != null) {
	    flag = true;
	} else {
	    flag = false;
	}
	return flag;
    }

    /**
     * Plain substring match, not regex; returns the first matching line or null. Any runtime
     * exception during the scan, such as a null key or a null line, is logged and also yields
     * null.
     */
    public String containsString(String key) {
	logger.finest("-- ENTER--: " + key);
	String line = null;
	try {
	    boolean foundFlag = false;
	    for (int i=0; i<lines.size(); i++) {
		line = (String) lines.get(i);
		if (line.indexOf(key) != -1) {
		    logger.finest("hit: " + line);
		    foundFlag = true;
		    break;
		} else {
		    logger.finest("no hit on: " + key);
		}
	    }
	    if (foundFlag == false) {
		line = null;
	    }
	} catch (Exception e) {
	    line = null;
	    logger.warning("Exception: " + e);
	    LoggerUtils.exception("Exception", e, logger);
	}
	logger.finest("returning: " + line);
	return line;
    }

    /**
     * Collects every matching line prefixed with its one-based number, so a hit on index 2 is
     * returned as "(3) " plus the line; an exception stops the scan but keeps the hits found so
     * far.
     */
    public List containsStrings(String key) {
	logger.info("-- ENTER: " + key);
	ArrayList tmpAL = new ArrayList();
	String line = null;
	try {
	    for (int i=0; i<lines.size(); i++) {
		line = (String) lines.get(i);
		if (line.indexOf(key) != -1) {
		    logger.fine("hit:  " + line);
		    tmpAL.add("(" + (i + 1) + ") " + line);
		}
	    }
	} catch (Exception e) {
	    logger.warning("Exception: " + e);
	    LoggerUtils.exception("Exception", e, logger);
	}
	logger.fine("returning lines: " + tmpAL.size());
	return tmpAL;
    }

    public static Matcher matches(String str, String patString) throws PatternSyntaxException {
	return matches(str, compilePattern(patString));
    }

    /**
     * Requires the whole string to match, not just part of it; returns null for a null string or
     * no match, otherwise the matcher with its groups ready to read.
     */
    public static Matcher matches(String str, Pattern p) {
	Matcher m = null;
	if (str != null) {
	    m = p.matcher(str);
	    if (!m.matches()){
	        m = null;
	    }
	}
	return m;
    }

    public static Pattern compilePattern(String patternString) throws PatternSyntaxException {
	Pattern p = null;
	try {
	    p = Pattern.compile(patternString);
	} catch (PatternSyntaxException pse) {
	    throw pse;
	}
	return p;
    }

    private String[] toStringArray(ArrayList aList) {
	String[] arr = null;
	if (aList == null) {
	    arr = new String[0];
	} else {
	    arr = new String[aList.size()];
	    for (int i=0; i<aList.size(); i++) {
		arr[i] = (String) aList.get(i);
	    }
	}
	return arr;
    }

    /**
     * Checks cheapest first: size, then line count, then lines in order, stopping at the first
     * unequal pair.
     */
    public boolean differsFrom(TextFile other) {
	boolean differs = false;
	logger.fine("-- ENTER --");
	if (this.getFileSize() != other.getFileSize()) {
	    differs = true;
	} else if (this.getNumLines() != other.getNumLines()) {
	    differs = true;
	} else {
	    for (int l=0; l<this.getNumLines(); l++) {
		if (! (this.getLine(l).equals(other.getLine(l)))) {
	    	    differs = true;
		    break;
		}
	    }
	}
	logger.fine(this.getFilename() + " differs from " + other.getFilename() + ": " + differs);
	return differs;
    }

    @Override
    public String toString() {
	String delim = "\n";
	StringBuffer sb = new StringBuffer(filename + ": ");
	if (lines != null) {
	    for (int i=0; i < lines.size(); i++) {
		sb.append(delim + (String) lines.get(i));
	    }
	} else {
	    sb.append("no lines");
        }
	return sb.toString();
    }


}
