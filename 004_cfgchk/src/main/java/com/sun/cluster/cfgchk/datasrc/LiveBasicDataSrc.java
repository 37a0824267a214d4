/*
 * Reads data from the running system on demand and keeps each result in a GenericCache owned by
 * the instance. Each lookup builds a key from the method name, the separator " :-: " and the
 * argument, then checks the cache. Only on a miss does it read the file, list the directory or run
 * pkginfo, and then it stores the result. Commands run through Utils, and their output is never
 * cached. Failures are logged and reach the caller as FileNotFoundException, IOException,
 * InsufficientDataException or DataException, depending on the method. cleanup resets the cache so
 * that later calls read the system again.
 */
package com.sun.cluster.cfgchk.datasrc;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.datasrc.fileObject.DirectoryListing;
import com.sun.cluster.cfgchk.datasrc.fileObject.FileInfo;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.utils.Utils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.management.ObjectName;

public class LiveBasicDataSrc
        implements BasicDataSrc, LiveBasicDataSrcMBean {

    /**
     * systemName and dsName always hold the same string, because both constructors assign the one
     * name to each.
     */
    protected String systemName = null;
    protected String dsName = null;
    /**
     * Set only by the two-argument constructor and null otherwise, so createON depends on that
     * constructor.
     */
    private ObjectNameFactory onf = null;

    /**
     * Shared by all lookup methods. Their different key prefixes keep, for example, a File and a
     * TextFile for the same path in separate entries, so no typed getter meets a value of the
     * wrong type.
     */
    protected GenericCache dataCache = null;

    protected String dsVersion = "1.0";

    protected static Logger logger = RemoteLogger.getRemoteLogger();

    // ---------------------------------------------------------------------------

    public static final String TYPE = "LiveBasicDataSrc";

    public LiveBasicDataSrc(ObjectNameFactory onf, String systemName) {
        // system name and data source name are identical
        this.systemName = systemName;
        this.dsName = systemName;
        this.onf = onf;
        logger.info("dsName: " + dsName);
        // The cache label adds the class type to the name; system "node1" gives "node1:
        // LiveBasicDataSrc".
        dataCache = new GenericCache(dsName + ": " + "LiveBasicDataSrc");
    }

    public LiveBasicDataSrc(String dsName) {
        this.dsName = dsName;
        this.systemName = dsName;
        // This constructor labels the cache with the bare name and leaves onf null.
        dataCache = new GenericCache(this.dsName);
        logger.info(this.dsName + ": systemName: >>" + dsName + "<<");
    }

    // ---------------------------------------------------------------------------


    public String getDataSrcName() {
        logger.info(dsName + ": dsName: " + dsName);
        return dsName;
    }

    // ---------------------------------------------------------------------------


    public String getDataSrcVersion() {
        return dsVersion;
    }

    // ---------------------------------------------------------------------------


    public boolean isLiveDataSource() {
        logger.info(dsName + ": isLiveDataSource: " + true);
        // Always true for this class, since every answer is read from the running system.
        return true;
    }

    // ---------------------------------------------------------------------------


    public String getSystemName() {
        return systemName;
    }

    // ---------------------------------------------------------------------------


    public List getTextFileStrings(String fileName, String match)
            throws DataException, FileNotFoundException, IOException {

        // Passing false reads the file without storing it, but an entry already cached by
        // getTextFile(fileName) is still reused. The matching itself is done by
        // TextFile.containsStrings.
        return getTextFile(fileName, false).containsStrings(match);
    }

    // ---------------------------------------------------------------------------


    public TextFile getTextFile(String fileName)
            throws DataException, FileNotFoundException, IOException {
        // This form always caches, so repeated reads of one path return the same TextFile object
        // until cleanup.
        return getTextFile(fileName, true);
    }

    // ---------------------------------------------------------------------------


    public TextFile getTextFile(String fileName, boolean doCache)
            throws DataException, FileNotFoundException, IOException {
        TextFile tFile = null;
        // Example: "/etc/hosts" gives the key "getTextFile :-: /etc/hosts".
        String cacheKey = "getTextFile :-: " + fileName;
        logger.info(dsName + ": " + "-- ENTER -- " + cacheKey);
        try {

            // A DataException here means a value of another type sits under this key; the catch
            // further down logs it and rethrows it.
            tFile = dataCache.getTextFile(cacheKey);
            if (tFile == null) {
                logger.info(dsName + ": " + fileName + " not found in cache");
                try {
                    // The file is read inside the TextFile constructor. Its I/O failures are
                    // logged and rethrown unchanged by the two inner catches.
                    tFile = new TextFile(fileName);
                    logger.info(dsName + ": made TextFile: " + fileName);
                    if (doCache) {
                        dataCache.put(cacheKey, tFile);
                        logger.info(dsName + ": TextFile added to cache");
                    } else {
                        logger.info(dsName + ": TextFile NOT added to cache");
                    }

                } catch (java.io.FileNotFoundException fnfe) {
                    logger.warning(dsName + ": " + "FileNotFoundException: " + fnfe);
                    // Both rethrows pass the outer catches unchanged, so callers get the I/O
                    // exception.
                    throw fnfe;
                } catch (java.io.IOException ioe) {
                    logger.warning(dsName + ": " + "IOException: " + ioe);
                    throw ioe;
                }


            }

        } catch (DataException de) {
            logger.warning(dsName + ": " + "DataException: " + de.getMessage());
            throw de;
        } catch (java.lang.Error err) {
            logger.warning(dsName + ": " + "caught java.lang.Error: " + err.getMessage());
            // An Error becomes a DataException built from the Error's cause, not from the Error
            // itself.
            throw new DataException(err.getCause());
        } catch (java.io.IOException ioe) {
            // IOException, including FileNotFoundException, must be caught here, before the
            // generic Exception catch, or it would be wrapped in DataException.
            throw ioe;
        } catch (java.lang.Exception ex) {
            logger.warning(dsName + ": " + "caught java.lang.Exception: " + ex.getMessage());
            // Any other exception, such as a runtime exception from TextFile, is wrapped in
            // DataException.
            throw new DataException(ex);
        }

        logger.info(dsName + ": " + "-- EXIT-- TextFile: " + fileName);
        return tFile;
    }

    // ---------------------------------------------------------------------------


    public File getFile(String fileName)
            throws DataException, FileNotFoundException {

        File fileObj = null;
        // Same keying scheme as getTextFile, using the "getFile" prefix.
        String cacheKey = "getFile :-: " + fileName;
        logger.info(dsName + ": " + "-- ENTER --" + cacheKey);
        try {

            fileObj = dataCache.getFile(cacheKey);
            if (fileObj == null) {
                logger.info(dsName + ": " + "not found in cache");
                try {
                    fileObj = new java.io.File(fileName);
                    // Only existing paths are cached. Once cached, the File is returned on later
                    // calls without checking again that it exists.
                    if (!fileObj.exists()) {
                        String msg = "file does not exist: " + fileName;
                        logger.warning(msg);
                        // This exception is caught by the catch just below, so it reaches the
                        // caller wrapped in a DataException, not as a FileNotFoundException.
                        throw new java.io.FileNotFoundException(msg);
                    }
                    logger.info(dsName + ": " + "got File: " + fileName);
                    dataCache.put(cacheKey, fileObj);
                    logger.info(dsName + ": " + "File added to cache");

                } catch (Exception ex) {
                    logger.warning(dsName + ": " + "Exception: " + ex);
                    // Any failure in this load step, including a missing file, leaves the cache
                    // unchanged.
                    throw new DataException(ex);
                }

            }

        } catch (DataException de) {
            logger.warning(dsName + ": " + "DataException: " + de.getMessage());
            throw de;
        }
        logger.info(dsName + ": " + "-- EXIT-- File: " + fileName);
        return fileObj;
    }


    // ---------------------------------------------------------------------------


    public DirectoryListing getDirectoryListing(String dirName)
            throws DataException, FileNotFoundException {

        return getDirectoryListing(dirName, "");
    }

    // ---------------------------------------------------------------------------


    public DirectoryListing getDirectoryListing(String dirName, String filter)
            throws DataException, FileNotFoundException {

        DirectoryListing dirListing = null;
        String cacheKey = "getDirectoryListing :-: " + dirName;
        logger.info(dsName + ": " + "-- ENTER --" + cacheKey);
        try {

            dirListing = dataCache.getDirectoryListing(cacheKey);
            if (dirListing == null) {
                logger.info(dsName + ": " + "not found in cache");
                // The listing object is created before the exists, canRead and isDirectory checks.
                // If any check fails, the object is dropped and nothing is cached.
                try {

                    // new object
                    dirListing = new DirectoryListing(dirName);

                    // instantiate directory file
                    java.io.File dirFile = new java.io.File(dirName);

                    // test: exists
                    if (!dirFile.exists()) {
                        logger.info(dsName + ": " + "dirName not exist: " + dirName);
                        // Each failed check throws FileNotFoundException with its own message,
                        // which the later catches rethrow unchanged. A regular file, for example,
                        // passes exists and canRead, then fails isDirectory.
                        throw new java.io.FileNotFoundException(dirName);
                    }

                    // test: canRead
                    if (!dirFile.canRead()) {
                        logger.info(dsName + ": " + "Unable to read: " + dirName);
                        throw new java.io.FileNotFoundException("Unable to read " + dirName);
                    }

                    // test: isDirectory
                    if (!dirFile.isDirectory()) {
                        logger.info(dsName + ": " + "Not a directory: " + dirName);
                        throw new java.io.FileNotFoundException("Not a directory: " + dirName);
                    }

                    // ok, read it
                    java.io.File[] listEntry = dirFile.listFiles();
                    // listFiles returns null on an I/O error. Reading its length then throws
                    // NullPointerException, which the generic catch wraps in DataException. An
                    // empty directory gives a zero-length array, and that empty listing is still
                    // cached.
                    FileInfo[] fiArray = new FileInfo[listEntry.length];
                    for (int i = 0; i < listEntry.length; i++) {
                        // Makes one FileInfo per entry, in the order listFiles returns them; that
                        // order is not sorted.
                        fiArray[i] = new FileInfo(listEntry[i]);
                        logger.finest("made FileInfo: " + fiArray[i]);
                    }

                    // load up directory listing object
                    dirListing.putEntries(fiArray);

                    logger.info(dsName + ": " + "dirListing num lines: " + listEntry.length);

                    // The listing is stored only after all its entries are loaded, so a partial
                    // listing is never cached.
                    dataCache.put(cacheKey, dirListing);
                    logger.info(dsName + ": " + "DirectoryListing added 2 cache");

                } catch (java.io.FileNotFoundException fnfe) {
                    // Rethrown as it is, so the generic Exception catch below does not wrap it.
                    throw fnfe;
                } catch (Exception ex) {
                    logger.warning(dsName + ": " + "Exception: " + ex);
                    throw new DataException(ex);
                }

            }

        } catch (java.io.FileNotFoundException fnfe) {
            // The outer FileNotFoundException catch must come before the Exception catch for the
            // same reason; each catch logs before rethrowing.
            logger.warning(dsName + ": " + "FileNotFoundException: " + fnfe.getMessage());
            throw fnfe;
        } catch (DataException de) {
            logger.warning(dsName + ": " + "DataException: " + de.getMessage());
            throw de;
        } catch (Exception e) {
            logger.warning(dsName + ": " + "Exception: " + e.getMessage());
            throw new DataException(e);
        }
        logger.info(dsName + ": " + "-- EXIT: dirListing found: " + dirListing);
        return dirListing;
    }


    // ---------------------------------------------------------------------------


    public boolean isPackageInstalled(String packageName)
            throws DataException, InsufficientDataException {
        boolean result = false;
        // Example: package "pkgA" gives the key "isPackageInstalled :-: pkgA".
        String cacheKey = "isPackageInstalled :-: " + packageName;
        logger.info(dsName + ": " + "-- ENTER --" + cacheKey);
        try {

            Boolean cacheResponse = dataCache.getBoolean(cacheKey);
            if (cacheResponse == null) {
                logger.info(dsName + ": " + "not found in cache");
                String pkgInfoCmd = "/usr/bin/pkginfo";
                String[] command = {pkgInfoCmd, "-q", packageName};
                // Only exit code 0 counts as installed. Any other code, such as 1, leads to false.
                int exitCode = runCommandInt(command);
                logger.info(dsName + ": " + "packageName: " +
                        packageName + "; exitCode: " + exitCode);
                if (exitCode == 0) {
                    result = true;
                    // Both outcomes are cached, so a package installed or removed later is
                    // reported as before until cleanup.
                    dataCache.put(cacheKey, new Boolean(true));
                } else {
                    dataCache.put(cacheKey, new Boolean(false));
                    String msg = packageName + "not installed on " + systemName;
                    logger.info(msg);
                }
                logger.info(dsName + ": " + "Boolean added to cache");
            } else {
                // A cached answer is reused without running pkginfo again.
                if (cacheResponse.booleanValue()) result = true;
            }

        } catch (InsufficientDataException ide) {
            logger.warning(dsName + ": " + "InsufficientDataException: " + ide.getMessage());
            // When running the command fails, nothing is cached for the package, so the next call
            // tries again.
            throw ide;
        } catch (DataException de) {
            logger.warning(dsName + ": " + "DataException: " + de.getMessage());
            throw de;
        }

        logger.info(dsName + ": " + "-- EXIT-- packageName: " + packageName + "; isInstalled: " + result);

        return result;
    }

    // ---------------------------------------------------------------------------


    public int runCommandInt(String[] command)
            throws DataException, InsufficientDataException {
        logger.info(dsName + ": " + "ENTER: cmd[0]: " + command[0]);
        // Takes the exit value from the InvocationStatus returned by runCommand. The array needs
        // at least one element, because command[0] is logged first.
        int ec = runCommand(command).getExitValue();
        logger.info(dsName + ": " + "exitCode: " + ec);
        return ec;
    }

    // ---------------------------------------------------------------------------


    public String[] runCommandStrArray(String[] command)
            throws DataException, InsufficientDataException {

        logger.info(dsName + ": " + "ENTER: cmd[0]: " + command[0]);
        try {
            // The output is not cached; every call runs the command again.
            String[] strArray = Utils.runCommandStrArray(command);
            logger.info(dsName + " back from Utils.runCommandStrArray(cmd)");
            logger.info(dsName + ": "
                    + "EXIT: "
                    + " num lines: " + strArray.length
            );
            return strArray;
        } catch (DataException de) {
            throw de;
        } catch (InsufficientDataException ide) {
            throw ide;
        }

    }

    // ---------------------------------------------------------------------------


    public InvocationStatus runCommand(String[] command)
            throws DataException, InsufficientDataException {
        logger.info(dsName + ": " + "-- ENTER --");
        // No caching here; each call hands the command straight to Utils.runCommand.
        return Utils.runCommand(command);
    }


    // ---------------------------------------------------------------------------


    public String dumpCache() {
        logger.fine(dsName + ": " + "-- ENTER --");
        // The result lists every cached key and value, starting with the cache's own label and the
        // status entry.
        String cacheStr = dataCache.toString();
        logger.fine(dsName + ": " + "-- EXIT --");
        return cacheStr;
    }

    // ---------------------------------------------------------------------------


    public void cleanup() {
        logger.info(dsName + ": " + "-- ENTER --");
        // Resets the cache to its single status entry, so the next lookups read the system again.
        dataCache.clear();
    }

    // ---------------------------------------------------------------------------


    public String toString() {
        // Example: dsName "node1" with the default version gives "node1: 1.0".
        return dsName + ": " + this.getDataSrcVersion();
    }

    // ---------------------------------------------------------------------------


    public ObjectName createON() {
        logger.info(dsName + ": " + "[=LiveBasicDataSrc] createON");
        // With the name-only constructor, onf is null here and this call throws
        // NullPointerException.
        return onf.getObjectName(LiveBasicDataSrcMBean.class, null);
    }

    // ---------------------------------------------------------------------------


    public void start() {
        // Lifecycle hook that only logs; start does not fill the cache, and stop does not clear
        // it.
        logger.fine(dsName + ": " + "starting LiveBasicDataSrc");
        return;
    }

    // ---------------------------------------------------------------------------


    public void stop() {
        logger.fine(dsName + ": " + "stopping LiveBasicDataSrc");
        return;
    }

}
