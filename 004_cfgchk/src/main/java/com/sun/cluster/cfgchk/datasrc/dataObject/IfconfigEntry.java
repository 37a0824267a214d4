/*
 * Holds one network interface from ifconfig -a output as Ifconfig parses it. The header line
 * supplies the name, type, number and flags through the setters. Each later key/value pair from a
 * properties line is stored with setProperty. Readers then query single properties or flags, or
 * render the whole entry with toString.
 */
package com.sun.cluster.cfgchk.datasrc.dataObject;

import com.sun.cluster.cfgchk.utils.StringUtils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

public class IfconfigEntry {

    private String name = null;
    private String type = null;
    private String number = null;
    private String[] flags = null;
    private String flagsString = null;
    /**
     * Keyed by the property word from ifconfig, e.g. inet or netmask; storing a key a second time
     * replaces its earlier value, so only the last occurrence survives.
     */
    private Properties properties = null;
    private Logger logger = null;

    public IfconfigEntry(Logger l) {
        logger = l;
        logger.finest("--ENTER--");
        properties = new Properties();
    }


    public Properties getProperties() {
        return properties;
    }
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    // properties contents in flat string format
    public String getPropertiesString() {
        String keyValueDelim = ": ";
        String delim = " | ";
        StringBuffer sb = new StringBuffer("");

        // The enumeration order comes from the Properties hash table, not from the order the keys
        // were parsed; mtu 1500 and index 2 may render as "index: 2 | mtu: 1500".
        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String value = properties.getProperty(key);
            if (value == null) {
                value = "<null>";
            }
            // The delimiter goes only between pairs, so an entry with no properties yields an
            // empty string.
            if (sb.length() > 0) {
                sb.append(delim);
             }
            sb.append(key + keyValueDelim + value);
        }
        return sb.toString();
    }


    public void setProperty(String name, String value) {
        logger.finest("setting: >" + name + "< >" +value + "<");
        properties.setProperty(name, value);
    }

    public void setName(String name) {
        logger.finest("setting: >" + name + "<");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        logger.finest("setting: >" + type + "<");
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setNumber(String number) {
        logger.finest("setting: >" + number + "<");
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setFlags(String encodedString) {
        logger.finest("setting: >" + encodedString + "<");

        // split single flags string to array
        this.flags = StringUtils.stringArrayFromEncodedString(encodedString, ",");
        this.flagsString = encodedString;
    }

    public String[] getFlags() {
        return flags;
    }

    public String getFlagsString() {
        return flagsString;
    }

    public boolean containsFlag(String value) {
        // Any non-negative index means the flag was found among the split flags; a miss comes back
        // as -1 and yields false.
        int index = StringUtils.indexOfStringInStringArray(value, flags);
        return index > -1 ? true : false;
    }


    public String toString() {
        String delim = " | ";
        StringBuffer sb = new StringBuffer(name);
        sb.append(delim + "<" + flagsString + ">");
        sb.append(delim + getPropertiesString());

        return sb.toString();
    }
}
