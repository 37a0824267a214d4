package com.sun.cluster.cfgchk.utils;

import com.sun.cluster.cfgchk.datasrc.DataException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * String and string array helpers. Encoded strings are lists joined by a literal separator.
 */
public class StringUtils {

    /**
     * Separator of lists given in one string, as in the aux data file.
     */
    public static final String DEFAULT_SEP = ",";

    /**
     * Split s at every occurrence of the literal separator sep.
     * @return the elements, or null for a null s
     */
    public static String[] stringArrayFromEncodedString(String s, String sep) {
	if (s == null) {
	    return null;
	}
	List l = new ArrayList();
	int from = 0;
	int at;
	while ((at = s.indexOf(sep, from)) != -1) {
	    l.add(s.substring(from, at));
	    from = at + sep.length();
	}
	l.add(s.substring(from));
	return (String[]) l.toArray(new String[l.size()]);
    }

    public static String[] stringArrayFromEncodedString(Logger logger, String s, String sep) {
	String[] arr = stringArrayFromEncodedString(s, sep);
	if (logger != null) {
	    logger.finest("decoded: " + s + " into " + (arr == null ? 0 : arr.length) + " elements");
	}
	return arr;
    }

    /**
     * Split at the default separator ",".
     */
    public static String[] stringArrayFromEncodedString(String s) {
	return stringArrayFromEncodedString(s, DEFAULT_SEP);
    }

    /**
     * Join the elements with sep; null for a null array.
     */
    public static String encodedStringFromStringArray(Logger logger, String[] arr, String sep) {
	return stringArrayToString(arr, sep);
    }

    /**
     * Join the elements with sep; null for a null array.
     */
    public static String stringArrayToString(String[] arr, String sep) {
	if (arr == null) {
	    return null;
	}
	StringBuffer sb = new StringBuffer("");
	for (int i = 0; i < arr.length; i++) {
	    if (i > 0) {
		sb.append(sep);
	    }
	    sb.append(arr[i]);
	}
	return sb.toString();
    }

    /**
     * Join the elements one per line.
     */
    public static String stringArrayToString(String[] arr) {
	return stringArrayToString(arr, "\n");
    }

    public static String[] stringArrayFromArrayList(Logger logger, ArrayList al) {
	return (String[]) al.toArray(new String[al.size()]);
    }

    /**
     * Append c to s unless s already ends with it; null stays null.
     */
    public static String forceTrailingChar(String s, char c) {
	if (s == null || (s.length() > 0 && s.charAt(s.length() - 1) == c)) {
	    return s;
	}
	return s + c;
    }

    /**
     * @return the elements of a that are not in b, in the order of a
     */
    public static String[] subtractStringArrays(String[] a, String[] b) {
	if (a == null || b == null) {
	    return a;
	}
	List l = new ArrayList();
	for (int i = 0; i < a.length; i++) {
	    if (indexOfStringInStringArray(a[i], b) == -1) {
		l.add(a[i]);
	    }
	}
	return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * Left-justify s in a field of the given width, padding with c; a longer s is kept whole.
     */
    public static String padString(String s, int width, char c) {
	StringBuffer sb = new StringBuffer(String.valueOf(s));
	while (sb.length() < width) {
	    sb.append(c);
	}
	return sb.toString();
    }

    public static void dumpStringArray(String title, String[] arr, Logger logger) {
	if (logger == null) {
	    return;
	}
	logger.fine(title + ": " + (arr == null ? "null" : arr.length + " elements"));
	for (int i = 0; arr != null && i < arr.length; i++) {
	    logger.fine(title + "[" + i + "]: " + arr[i]);
	}
    }

    /**
     * @return the number of whitespace-separated fields of s
     */
    public static int getNumFields(String s) throws DataException {
	if (s == null) {
	    throw new DataException("null line");
	}
	return new StringTokenizer(s).countTokens();
    }

    /**
     * @return the index of the element equal to s, or -1
     */
    public static int indexOfStringInStringArray(String s, String[] arr) {
	return indexOfStringInStringArray(s, arr, true);
    }

    /**
     * @param exact  true: an element must equal s; false: s must begin with the element
     *               (a command line matches the command it runs)
     * @return the index of the first matching element, or -1
     */
    public static int indexOfStringInStringArray(String s, String[] arr, boolean exact) {
	if (s == null || arr == null) {
	    return -1;
	}
	for (int i = 0; i < arr.length; i++) {
	    if (arr[i] == null) {
		continue;
	    }
	    if (exact ? s.equals(arr[i]) : s.trim().startsWith(arr[i].trim()) && arr[i].trim().length() > 0) {
		return i;
	    }
	}
	return -1;
    }
}
