/*
 * Holds one directory's name and its FileInfo entries so callers can list them or look one up by
 * name. Entries are supplied after construction through either putEntries overload. Lookups by
 * name (hasEntry, getFileInfo) share the private findFI scan, and both answer "absent" while no
 * entries have been set.
 */
package com.sun.cluster.cfgchk.datasrc.fileObject;

import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

public class DirectoryListing implements Serializable {

    private static final long serialVersionUID = 1L;
    private String dirName = "unassigned";
    /**
     * Stays null until putEntries is called; getEntries, hasEntry, getFileInfo and toString each
     * check for null rather than assume a list was loaded.
     */
    private FileInfo[] entries = null;
    private static Logger logger = RemoteLogger.getRemoteLogger();

    public DirectoryListing(String name) {
        logger.info("-- ENTER (str): dirname: " + name);
	this.dirName = name;
    }

    public void putEntries(FileInfo[] fi) {
        logger.info("-- ENTER--");
	entries = fi;
    }

    /**
     * Copies the list into a new array in list order; every element must be a FileInfo or the cast
     * throws ClassCastException.
     */
    public void putEntries(ArrayList fi) {
        logger.info("-- ENTER--");
	entries = new FileInfo[fi.size()];
	for (int e=0; e<fi.size(); e++) {
	    entries[e] = (FileInfo) fi.get(e);
	}
        logger.info("-- EXIT--");
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up here;
     * when nothing has been set it returns a new empty array, never null.
     */
    public FileInfo[] getEntries() {
        logger.info(" -- ENTER --");
	FileInfo[] fi = null;
	if (entries != null) {
	    logger.info("entries.length: " + entries.length);
	    fi = entries;
	} else {
	    logger.info("entries is null");
	    fi = new FileInfo[0];
	}
	return fi;
    }

    public boolean hasEntry(String n) {
	if (entries == null) {
	    return false;
	}
        logger.info(" -- ENTER --");
	FileInfo f = findFI(n);
	boolean yesno = false;
	if (f != null) {
	    yesno = true;
	}
	return yesno;
    }

    public FileInfo getFileInfo(String n) {
        logger.info(" -- ENTER --");
	if (entries == null) {
	    return null;
	}
	FileInfo f = findFI(n);
	return f;
    }

    public FileInfo[] getFilesInfo(String n) {
        logger.info(" -- ENTER --  NYI XXXXXXXXXXXXXX");
	FileInfo[] fia = null;
	return fia;
    }

    /**
     * Linear scan that returns the first entry whose name equals n exactly (case-sensitive) or
     * null when none matches; with duplicate names the earlier one wins.
     */
    private FileInfo findFI(String n) {
	if (entries == null) {
	    return null;
	}
	FileInfo f = null;
	for (int e = 0; e < entries.length; e++) {
	    if ((entries[e].getName()).equals(n)) {
		f = entries[e];
		break;
	    }
	}
	return f;
    }

    @Override
    public String toString() {
	String delim = " ;|; ";
	StringBuffer sb = new StringBuffer(dirName + ": ");
	// Caps the output at five entries: with 8 entries only the first 5 are appended; with 3, all 3
	// are.
	int numToShow = 5;
	if (entries != null) {
	    if (entries.length < numToShow) {
		numToShow = entries.length;
	    }
	    for (int i=0; i < numToShow; i++) {
		sb.append(delim + entries[i]);
	    }
	} else {
	    sb.append("no entries");
	}
	return sb.toString();
    }

}
