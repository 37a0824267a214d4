package com.sun.cluster.cfgchk.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A collection of properties.
 * Note: java.util.Properties is not a threadsafe "structure", and is
 * not treated as such here.
 */
public class CfgchkProperties extends Properties {

    /**
     * Required because Properties is Serializable.
     */
    private static final long serialVersionUID = 3979181746329698072L;
    /**
     * A single shared instance for the process, with no synchronization, as the class comment
     * notes.
     */
    private static CfgchkProperties props = null;


    /**
     * returns cfgchk properties if they have beeen previously read in;
     * otherwise return null.
     */
    public static CfgchkProperties getCfgchkProperties() {
	return props;
    }


    /**
     * read in and parse the properties in the specified location,
     * throw exceptions on any I/O error.
     * @return reference to the cfgchk properties object
     */
    public static CfgchkProperties getCfgchkProperties(
	String pfileLoc
    ) throws IOException {
	return getCfgchkProperties(pfileLoc, false);
    }


    /**
     * read specified properties file and make available
     * via getCfgchkProperties() method. Throw exceptions on
     * any errors. If forceRefresh, performs a
     * new read reloading properties.
     */
    public static CfgchkProperties getCfgchkProperties(
	String  pfileLoc,
	boolean forceRefresh
    ) throws IOException {
        // The file is read only when nothing is loaded yet or a refresh is forced. Later calls
        // with a different path return the first file's properties.
        if (props == null || forceRefresh)
            props = new CfgchkProperties(pfileLoc);
        return props;
    }


    /**
     * read specified properties file. Error handling is via thrown excpetions.
     */
    public CfgchkProperties(String pfileLoc) throws IOException {
	File f = new File(pfileLoc);
	// A missing file raises FileNotFoundException, which reaches the caller as an IOException.
	InputStream is = new BufferedInputStream(
					    new FileInputStream(f.getPath())
	);
	try {
	    load(is);
	} finally {
	    is.close();
	}
    }


    /**
     * just return properties with no values
     */
    public CfgchkProperties() {}


    //-------------------------------------------------------------
    // accessor helpers


    /**
     * obtains integer value of property value at specified key from
     * specified properties object.
     *
     * @param   key		key to value in properties table
     * @param   defVal	value to be returned if property not found in table
     * @param   props    props from which to load; must not be null to get
     */
    public static int intFromProps(
        String key, int defVal, CfgchkProperties props
    ) {
	Integer ivalue = null;
	if (props == null)
	    return defVal;
	ivalue = new Integer(defVal);

	try {
	    // Integer.decode also accepts hex and octal: "0x1F" gives 31 and "010" gives 8. A missing
	    // key decodes the default's own text back to defVal. Unparsable text returns defVal.
	    ivalue = Integer.decode(props.getProperty(key,
					    new Integer(defVal).toString()));
	}
	catch (NumberFormatException nfExc) {
	    return defVal;
	}

	return ivalue;
    }


    /**
     * obtains long value of property value at specified key from
     * specified properties object.
     *
     * @param   key		key to value in properties table
     * @param   defVal	value to be returned if property not found in table
     * @param   props    props object from which to get results
     */
    public static long longFromProps(
        String key, long defVal, CfgchkProperties props) {
        Long ivalue = null;
	if (props == null)
	    return defVal;
        ivalue = new Long(defVal);

	try {
	    // Long.valueOf accepts only decimal, so "0x10" falls back to defVal here, whereas
	    // intFromProps would give 16.
	    ivalue = Long.valueOf(props.getProperty(key,
                    new Long(defVal).toString()));
	}
	catch (NumberFormatException nfExc) {
	    return defVal;
	}
        return ivalue;
    }


    /**
     * obtains string value of property value at specified key from
     * specified properties object.
     *
     * @param   key	key to value in properties table
     * @param   defVal	value to be returned if property not found in table
     * @param   props    props from which to load; must not be null to get
     */
    public static String stringFromProps(
	String key, String defVal, CfgchkProperties props) {
        String svalue = null;
	if (props == null)
	    return defVal;
        // defVal must not be null when props is non-null, because it is copied with new String
        // before the lookup.
        svalue = String.valueOf(props.getProperty(key, new String(defVal)));
        return svalue;
    }


    /**
     * obtains boolean value of property value at specified key from
     * specified properties object.
     *
     * @param   key	key to value in properties table
     * @param   defVal	value to be returned if property not found in table
     * @param   props    props from which to load; must not be null to get
     */
    public static boolean booleanFromProps(
	String key, boolean defVal, CfgchkProperties props) {
        boolean bvalue = defVal;
	if (props == null)
	    return defVal;
        // Only "true", in any case, yields true. A present but different value such as "yes"
        // yields false, not defVal.
        bvalue =
		Boolean.valueOf(
		    props.getProperty(key, new Boolean(defVal).toString())
		).booleanValue();
        return bvalue;
    }

}
