/*
 * Keeps named values in one in-memory map and returns them as specific types. Callers store any
 * object under a string key with put. Each typed getter looks the key up, returns null on a miss,
 * casts the value on a hit, and turns a failed cast into a DataException. A new or cleared map
 * always starts with one status entry holding the time it was set up, so the map is never empty. A
 * key must be read back with the getter that matches the type stored under it.
 */
package com.sun.cluster.cfgchk.datasrc;

import com.sun.cluster.cfgchk.datasrc.fileObject.DirectoryListing;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class GenericCache {

    /**
     * Map from String keys to any values. put accepts only String keys, which is what lets
     * toString cast every key back to String.
     */
    private HashMap map = null;
    /**
     * Label used in log lines and as the start of the toString output.
     */
    private String myName = "uninitialized";

    private static Logger rLogger = RemoteLogger.getRemoteLogger();

    /**
     * Key of the entry written by init. Its value is a String, so reading it through getBoolean or
     * any other non-String getter throws DataException.
     */
    public static String CACHE_STATUS = "cache status";

    //-------------------------------------------------------------------------

    public GenericCache(String s) {
        myName = s;
        rLogger.info("-- ENTER -- " + myName);
        // init creates the map, so no put or get can work before it runs. It is called last so
        // that myName is already set for its log line.
        init();
    }

    //-------------------------------------------------------------------------


    private void init() {
        // Replacing the map, rather than emptying it, drops every entry, including those added by
        // callers, before the status entry is put back.
        map = new HashMap();
        String now = new Date().toString();
        put(CACHE_STATUS, "initialized at " + now);
        rLogger.info(myName + " initialized at " + now);
    }

    //-------------------------------------------------------------------------


    public void put(String key, Object value) {
        // A later put under the same key replaces the earlier value. A null value is stored, but
        // it reads back exactly like a missing key.
        map.put(key, value);
    }

    public Object get(String key) {
        return (Object) map.get(key);
    }

    //-------------------------------------------------------------------------


    public Boolean getBoolean(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        // Stays null on a miss, so the caller cannot tell a missing key from a key stored with a
        // null value.
        Boolean bObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // The cast checks the runtime type. For example, getBoolean on CACHE_STATUS finds
                // a String, and the ClassCastException is rethrown as a DataException carrying its
                // text.
                bObj = (Boolean) obj;
                rLogger.info("Boolean found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + bObj);
        return bObj;
    }

    //-------------------------------------------------------------------------


    public Integer getInteger(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        Integer iObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // Same lookup as getBoolean. A Long or Short stored under the key is not
                // converted; it fails the cast and raises DataException.
                iObj = (Integer) obj;
                rLogger.info("Integer found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + iObj);
        return iObj;
    }

    //-------------------------------------------------------------------------


    public String getString(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        String sObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // Only a String value passes the cast; a String[] stored under the same key fails
                // it.
                sObj = (String) obj;
                rLogger.info("String found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + sObj);
        return sObj;
    }

    //-------------------------------------------------------------------------


    public String[] getStringArray(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        String[] sObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // The array cast needs a String[] at runtime. An Object[] that happens to hold
                // strings fails the cast and raises DataException.
                sObj = (String[]) obj;
                rLogger.info("String[] found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + sObj);
        return sObj;
    }

    //-------------------------------------------------------------------------


    public List getList(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        List lObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // Any List implementation passes. The stored list object itself is returned, so
                // changes the caller makes to it show up in the cache.
                lObj = (List) obj;
                rLogger.info("List found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + lObj);
        return lObj;
    }

    //-------------------------------------------------------------------------


    public TextFile getTextFile(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        TextFile tObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                tObj = (TextFile) obj;
                rLogger.info("TextFile found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + tObj);
        return tObj;
    }

    //-------------------------------------------------------------------------


    public File getFile(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        File fObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                // The File is only a path object; nothing here checks that the file still exists.
                fObj = (File) obj;
                rLogger.info("File found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        rLogger.info("key: '" + key + " value: " + fObj);
        return fObj;
    }

    //-------------------------------------------------------------------------


    public DirectoryListing getDirectoryListing(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        DirectoryListing dObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                dObj = (DirectoryListing) obj;
                rLogger.info("DirectoryListing found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        // The entry count is logged only on a hit, because calling getEntries on a null listing
        // would throw NullPointerException.
        if (dObj != null)
            rLogger.info("key: '" + key + " num lines in DirectoryListing: " +
                    dObj.getEntries().length);
        else
            rLogger.info("key: '" + key + " DirectoryListing: " + dObj);

        return dObj;
    }

    //-------------------------------------------------------------------------


    public Vfstab getVfstab(String key)
            throws DataException {
        rLogger.info("-- ENTER, key: '" + key + "'");
        Vfstab vObj = null;
        Object obj = get(key);
        if (obj != null) {
            rLogger.info("hit in cache: '" + key + "'");
            try {
                vObj = (Vfstab) obj;
                rLogger.info("Vfstab found in cache");
            } catch (ClassCastException cce) {
                throw new DataException("ClassCastException: " + cce);
            }
        }
        // Same guard as for DirectoryListing: the line count is read only when a Vfstab was found.
        if (vObj != null)
            rLogger.info("key: '" + key + " num lines in Vfstab: " +
                    vObj.getEntries().length);
        else
            rLogger.info("key: '" + key + " Vfstab: " + vObj);
        return vObj;
    }

    //-------------------------------------------------------------------------


    public void clear() {
        rLogger.info("-- ENTER --");
        // Clearing goes through init, so the cache is left holding a new status entry with the
        // current time rather than being empty.
        init();
    }

    //-------------------------------------------------------------------------


    public String toString() {
        String sep = " | ";
        StringBuffer result = new StringBuffer(myName + ":");
        // Output starts with the name and a colon, then adds " | key: value" for each entry in
        // HashMap order, which is not defined. A fresh cache named ds1 prints "ds1: | cache
        // status: initialized at " followed by the date.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object obj = map.get(key);
            // A stored null value is printed as "null".
            result.append(sep + key + ": " + String.valueOf(obj));
        }
        return result.toString();
    }

    //-------------------------------------------------------------------------

}
