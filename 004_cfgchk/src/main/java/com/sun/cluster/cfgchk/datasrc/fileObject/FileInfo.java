/*
 * Describes one file entry (name, parent directory, size and kind), built either from a
 * java.io.File or from one text line of a long-format directory listing. Both paths set the same
 * fields and end by calling setParentDir, which makes the stored parent end in '/' so getFullName
 * can join parent and name directly. The kind flags start as "regular file" and are changed only
 * when the source says otherwise.
 */
package com.sun.cluster.cfgchk.datasrc.fileObject;

import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.File;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class FileInfo implements Serializable {

    protected static Logger logger = RemoteLogger.getRemoteLogger();

    private static final long serialVersionUID = 52962521593L;
    /**
     * Defaults hold for a File that is neither a directory nor a regular file: it stays marked
     * regular with size -1.
     */
    private boolean isRegularFile = true;
    private boolean isDirectory = false;
    private boolean isLink = false;
    private String name = null;
    private String parentDir = null;
    /**
     * -1 means unknown: directories from a File, and listing lines whose size token is not a
     * number, keep this value.
     */
    private long size = -1;

    public FileInfo(File fo) {
	loadFromFile(fo);
    }

    public FileInfo(String listingLine, String inThisDirectory) throws DataException {
	loadFromString(listingLine, inThisDirectory);
    }

    public String getName() {
	return name;
    }

    /**
     * Relies on setParentDir having added the trailing '/'; for parent "/etc" and name "hosts"
     * this gives "/etc/hosts".
     */
    public String getFullName() {
	return parentDir + name;
    }

    public long getSize() {
	return size;
    }

    public String getParentDir() {
	return parentDir;
    }

    public void setParentDir(String parentDir) {
	this.parentDir = StringUtils.forceTrailingChar(parentDir, '/');
    }

    public boolean isRegularFile() {
	return isRegularFile;
    }

    public boolean isDirectory() {
	return isDirectory;
    }

    /**
     * Only regular files get a size from the File; isLink is never set on this path.
     */
    private void loadFromFile(File fo) {
	if (fo.isDirectory()) {
	    isDirectory = true;
	    isRegularFile = false;
	} else if (fo.isFile()) {
	    isDirectory = false;
	    isRegularFile = true;
	    size = fo.length();
	}
	name = fo.getName();
	setParentDir(fo.getParent());
    }

    private void loadFromString(String listingLine, String parent) throws DataException {

	logger.finest("-- ENTER: " + parent + "/" + listingLine);

	// Splits on spaces and commas, so runs of blanks count as one separator.
	StringTokenizer st = new StringTokenizer(listingLine, " ,");
	int numTok = st.countTokens();

	// Fewer than nine tokens cannot supply the type, size and name positions read below, so the
	// line is rejected.
	if (!(numTok >= 9)) {
	    throw new DataException("insufficient tokens in line: " + listingLine);
	}

	String [] tok = new String[numTok];

	for (int i=0; i<numTok; i++) {
	    tok[i] = st.nextToken();
	    logger.finest("token: " + tok[i]);
	}

	String perms = tok[0];
	// Only the first character of the permission token chooses the kind: 'd' directory, 'l' link,
	// anything else regular.
	String ftype = perms.substring(0, 1);
	logger.finest("perms: " + perms);
	logger.finest("ftype: " + ftype);
	if (ftype.equals("d")) {
	    isRegularFile = false;
	    isDirectory = true;
	    isLink = false;
	} else if (ftype.equals("l")) {
	    isRegularFile = false;
	    isDirectory = false;
	    isLink = true;
	} else { // other file types assumed to be regular
	    isRegularFile = true;
	    isDirectory = false;
	    isLink = false;
	}

	// The fifth token is taken as the size. For a line "drwxr-xr-x 2 u g 512 m d t etc" this gives
	// size 512, directory true and name "etc".
	String sizeStr = tok[4];
	size = -1;
	try {
	    size = (long) Long.parseLong(sizeStr);
	} catch (NumberFormatException nfe) {
	    logger.severe("NumberFormatException: " + nfe);
	}
	logger.finest("long size: " + size);

	name = tok[8];
	// With exactly ten tokens the tenth is used as the name instead of the ninth; with eleven or
	// more the ninth is kept.
	if (numTok == 10) {
	    name = tok[9];
	}
	logger.finest("name: " + name);

	setParentDir(parent);
	logger.finest("parent: " + parent);

    }

    @Override
    public String toString() {
	String delim = " | ";
	StringBuffer sb = new StringBuffer("name: " + name);
	sb.append(delim + "parentDir: " + parentDir);
	sb.append(delim + "isRegularFile: " + isRegularFile);
	sb.append(delim + "isDirectory: " + isDirectory);
	sb.append(delim + "size: " + size);
	return sb.toString();
    }

}
