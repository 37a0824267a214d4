package com.sun.cluster.cfgchk.datasrc;

import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.datasrc.fileObject.DirectoryListing;
import com.sun.cluster.cfgchk.datasrc.fileObject.FileInfo;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.i18n.I18n;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * concrete implementation of BasicDataSrc, intended to provide
 * data from an Explorer archive.
 * Maps requests for commands and files onto
 * the Explorer data file structure via ExplorerMapping.
 */
public class ExplorerBasicDataSrc implements BasicDataSrc {

    protected String dsName = null;
    protected String basedir = null;
    protected String systemName = null;
    protected GenericCache dataCache = null;
    protected String dsVersion = 
        "1.0";  // see getDataSrcVersion
    protected Logger logger = null;
    
    /**
    * @param   arg   MUST be valid directory
    */
    public ExplorerBasicDataSrc(
        String arg, Logger logger) {
    
        this.logger = logger;
        logger.info("ExplorerBasicDataSrc() -- ENTER --");
        // basedir must be set before getSystemName is called, because that call builds its path
        // from it.
        basedir = arg;
        try {
            systemName = getSystemName();
        } catch (DataException de) {
            systemName = "unknown";
        }
        //
        // setup dsName and cache
        //
        dsName = arg;
        dataCache = new GenericCache(dsName);
        logger.info(dsName + ": basedir: " + basedir);
    }
    
    @Override
    public String getDataSrcName() {
    
        return dsName;
    }
    
    @Override
    public String getDataSrcVersion() {
        return dsVersion;
    }
    
    @Override
    public boolean isLiveDataSource() {
        // All answers come from recorded archive files, not from running anything.
        return false;
    }

    /**
     * The constructor always stores either the parsed name or "unknown", so after construction
     * every call returns that value and the file is never re-read. This method itself does not
     * store its result.
     */
    @Override
    public String getSystemName() throws DataException {
        logger.info("-- ENTER --");

        //
        // system name already known
        //
        if (systemName != null)
            return systemName;

        String sysName = null;
        String systemNameLine = null;
        // Any failure in here, including fewer than two lines in the file, is rethrown as a
        // DataException wrapping the original exception.
        try {
            //
            // get uname -X output
            //
            TextFile tf = null;
            try {
                String myKey = "/usr/bin/uname -X"; // explorer key
                String fname = ExplorerMapping.get(myKey); // map is static
                if (fname == null) {
                    String args[] = { myKey };
                    String msgString = I18n.getLocalized(logger,
                        "internal.error.no.explorer.mapping", args);
                    throw new DataException(msgString);
                }
                // Paths are joined by plain concatenation with no separator added, so basedir and
                // the mapped name must already fit together.
                fname = basedir + fname;
                logger.info("fullPath: " + fname);
                tf = new TextFile(fname);
            } catch (IOException ioe) {
                String args[] = { ioe.getMessage() };
                String msgString = I18n.getLocalized(logger,
                    "internal.error.cant.read.explorerfile", args);
                throw new DataException(msgString);
            }

            //
            // extract node name from second line of output
            //
            systemNameLine = tf.getLines()[1];
            logger.info("sysNameLine: " + systemNameLine);
                
            //
            // split at "=" and take the second token
            //
            StringTokenizer st = 
                new StringTokenizer(systemNameLine, "=");
            // StringTokenizer drops empty tokens, so "=x" yields one token and fails here. "Node =
            // host1" returns "host1", trimmed. "a=b=c" returns "b".
            if (st.countTokens() < 2) {
                String errString = 
                    "systemNameLine: insufficient tokens";
                logger.info(errString);
                String args[] = { errString };
                String msgString = I18n.getLocalized(logger,
                    "internal.error.cmd.unexpected.result", args);
                throw new DataException(msgString);
            }
            st.nextToken();
            sysName = st.nextToken().trim();

        } catch (Exception ex) {
            logger.warning("Exception: " + ex);
            throw new DataException(ex);
        }

        logger.info("sysName: " + sysName);
        return sysName;
    }
    // getSystemName

    @Override
    public
    java.util.List   getTextFileStrings(  String fname,  String searchFor)
        throws DataException, FileNotFoundException, IOException {
        //
        // read the file without caching it and return
        // the lines containing the given string
        //

        TextFile tf = this.getTextFile(fname, false);
        // The cache is still checked first, so a file cached by an earlier call is returned from
        // the cache even though this call does not add it.
        java.util.List result = tf.containsStrings(searchFor);
        return result;
    }
    
    /**
    * map abstract fileName to real location
    * @param    fname    name of file as stored in the original data form
    * @return   TextFile object of given file contents, preserve ORDERING of lines
    */
    @Override
    public TextFile getTextFile(String fname)
        throws DataException, FileNotFoundException, IOException {
        return this.getTextFile(fname, true);
    }

    @Override
    public TextFile getTextFile(String fname, boolean cacheThis)
        throws DataException, FileNotFoundException, IOException {
        //
        // CASE A
        // if this TextFile object is in the cache return it
        //
        TextFile tf = null;
        String fileName = null;
        // The method name prefix keeps these keys apart from the File, listing and Boolean keys
        // held in the same cache.
        String myKey = "getTextFile :-: " + fname;
        logger.info(dsName + ": -- ENTER --" + myKey);

        try {

            if ((tf = dataCache.getTextFile(myKey)) != null) {
                // cache hit
            } else {
                // CASE B
                // map to the file in the archive and read it
                try {
                    fileName = ExplorerMapping.get(fname);
                    if (fileName == null) {
                        String args[] = { fname };
                        String msgString = I18n.getLocalized(logger,
                            "internal.error.no.explorer.mapping", args);
                        throw new DataException(msgString);
                    }
                    fileName = basedir + fileName;

                    //
                    // preserve exceptions: FNF, IOE
                    //
                    tf = new TextFile(fileName);
                    logger.info(dsName + ": made TextFile: " + fname);
                    //
                    // put a ref to this object in this cache
                    //
                    if (cacheThis) {
                        // Only when cacheThis is true; lookup above happens regardless of the
                        // flag.
                        dataCache.put(myKey, tf);
                        logger.info(dsName + ": TextFile added to cache");
                    } else {
                        logger.info(dsName + ": TextFile NOT added to cache");
                    }
                } catch (FileNotFoundException fnf) {
                    logger.warning(dsName + ": FileNotFoundException: " + fnf);
                    throw fnf;

                } catch (IOException ioe) {
                    logger.warning(dsName + ": IOException: " + ioe);
                    throw ioe;
                }
            }
        } catch (DataException de) {
            logger.warning(dsName + ": DataException: " + de.getMessage());
            throw de;
            
        } catch (java.lang.Error lle) {
            // The DataException is built from the Error's cause, not from the Error itself.
            logger.warning(dsName + ": caught java.lang.Error: " + lle.getMessage());
            throw new DataException(lle.getCause());
            
        } catch (IOException ioe) {
            throw ioe;

        } catch (java.lang.Exception le) {
            logger.warning(dsName + ": caught java.lang.Exception: " + le.getMessage());
            throw new DataException(le);
        }

        logger.info(dsName + ": -- EXIT-- TextFile: " + fname);
        return tf;
    }
    
    /**
    * Return Java File object reference
    * @param    fname    name of file as stored in the original data form
    * @return   Java File reference
    */
    @Override
    public File getFile(String fname)
        throws DataException,
        FileNotFoundException {
        File javaFile = null;
        String fileName = null;
        String myKey = "getFile :-: " + fname;
        logger.info(dsName + ": -- ENTER --" + myKey);

        try {

            // Only files that existed when first requested are cached; the existence check is not
            // repeated on a cache hit.
            if ((javaFile = dataCache.getFile(myKey)) != null) {
                // cache hit
            } else {
                logger.info(dsName + ": not found in cache");
                //
                // does file exist on system at given name,
                try {
                    fileName = ExplorerMapping.get(fname);
                    if (fileName == null) {
                        String args[] = { fname };
                        String msgString = I18n.getLocalized(logger,
                            "internal.error.no.explorer.mapping", args);
                        throw new DataException(msgString);
                    }
                    fileName = basedir + fileName;

                    logger.info(dsName + ": fullPath: " + fileName);

                    javaFile = new File(fileName);
                    //
                    // determine existence
                    boolean test = javaFile.exists();
                    if (!test) {
                        String myErr = "file does not exist: " + fname;
                        logger.warning(dsName + ": " + myErr);
                        // FileNotFoundException is a subclass of IOException, so the catch below
                        // turns this into a DataException; callers of getFile never receive
                        // FileNotFoundException, and a missing file is never cached.
                        throw new FileNotFoundException(myErr);
                    }

                    logger.info(dsName + ": got File: " + fname);
                    //
                    // put a ref to this object in this cache
                    //
                    dataCache.put(myKey, javaFile);
                    logger.info(dsName + ": File added to cache");
                } catch (IOException ioe) {
                    String args[] = { ioe.getMessage() };
                    String msgString = I18n.getLocalized(logger,
                        "internal.error.cant.read.explorerfile", args);
                    throw new DataException(msgString);
                }
            }
        } catch (DataException de) {
            logger.warning(dsName + ": DataException: " + de.getMessage());
            throw de;
        }

        logger.info(dsName + ": -- EXIT-- File: " + fname);
        return javaFile;
    }

    /**
    * @param    directory    String name of directory
    * @return    DirectoryListing object representing named dir
    */
    @Override
    public DirectoryListing getDirectoryListing(String directory)
        throws DataException,
        FileNotFoundException,
        IOException {
        // With empty flags, any mapping without the "DIR:" prefix reaches loadDirectoryListing,
        // which rejects the flags, so the caller gets a DataException.
        return this.getDirectoryListing(directory, "");
    }

    /**
    * @param    directory    String name of directory
    * @param    flags    String containing cmd line flags for ls
    * @return    DirectoryListing object representing named dir
    */
    @Override
    public DirectoryListing getDirectoryListing(String directory, String flags)
        throws DataException,
        FileNotFoundException,
        IOException {
        logger.info(dsName + ": dirName: " + directory);

        DirectoryListing dirList = null;
        // Flags are part of the key, so "-l" and "-lLR" listings of one directory are cached
        // separately.
        String myKey = "getDirectoryListing :-: " + directory + "::" + flags;

        try {
            dirList = dataCache.getDirectoryListing(myKey);
            if (dirList != null) {
                // cache hit
            } else {
                logger.info(dsName + ": not found in cache");
                try {
                    dirList = new DirectoryListing(directory);
                    logger.info(dsName + ": dirName: " + directory);

                    String mappedString = 
                        ExplorerMapping.get(directory);
                    logger.fine(dsName + ": mappedName: " + mappedString);
                    
                    ArrayList fInfoList = null;
                    if (mappedString == null) {
                        String args[] = { directory };
                        String msgString = I18n.getLocalized(logger,
                            "internal.error.no.explorer.mapping", args);
                        throw new DataException(msgString);
                    }

                    // check for prefix
                    if (mappedString.startsWith("DIR:")) {
                        String fullPath = basedir + mappedString.substring(4);
                        logger.fine(dsName + ": fullPath: " + fullPath);

                        fInfoList = new ArrayList();
                        for (File f : new File(fullPath).listFiles()) {
                            fInfoList.add(new FileInfo(f));
                        }
                        dirList.putEntries(fInfoList);

                    } else {
                        mappedString = basedir + mappedString;
                        TextFile tf = new TextFile(mappedString);
                        logger.fine(dsName + ": fullPath: " + mappedString);

                        //
                        // listing file supports flags "-l" "-lLR"
                        //
                        fInfoList = loadDirectoryListing(tf, flags, directory);
                        dirList.putEntries(fInfoList);
                        logger.info(dsName + ": fial.size(): " + fInfoList.size());
                    }

                    logger.info(dsName + ": dirListing num lines: "
                        + dirList.getEntries().length);
                    //
                    // put a ref to this object in this cache
                    //
                    dataCache.put(myKey, dirList);
                    logger.info(dsName + ": DirectoryListing added 2 cache");
                } catch (FileNotFoundException fnf) {
                    logger.warning(dsName + ": FileNotFoundException: " + fnf);
                    throw fnf;
                } catch (IOException ioe) {
                    logger.warning(dsName + ": IOException: " + ioe);
                    String args[] = { ioe.getMessage() };
                    String msgString = I18n.getLocalized(logger,
                        "internal.error.cant.read.systemfile", args);
                    throw new DataException(msgString);
                } catch (DataException ioe) {
                    logger.warning(dsName + ": DataException: " + ioe);
                    String args[] = { ioe.getMessage() };
                    String msgString = I18n.getLocalized(logger,
                        "internal.error.cant.read.systemfile", args);
                    throw new DataException(msgString);
                } catch (java.lang.Exception ee) {
                    logger.warning(dsName + ": Exception: " + ee);
                    LoggerUtils.exception("Exception", ee, logger);
                    String args[] = { ee.getMessage() };
                    String msgString = I18n.getLocalized(logger,
                        "internal.error.cant.read.systemfile", args);
                    throw new DataException(msgString);
                }
            }
        } catch (FileNotFoundException fnf) {
            logger.warning(dsName + ": FileNotFoundException: " + fnf.getMessage());
            throw fnf;
        } catch (DataException de) {
            logger.warning(dsName + ": DataException: " + de.getMessage());
            throw de;
        } catch (java.lang.Exception ee) {
            logger.warning(dsName + ": Exception: " + ee.getMessage());
            throw new DataException(ee);
        }

        logger.info(dsName + ": -- EXIT: dirListing found: " + dirList);
        return dirList;
    }

    /**
    * @param    pkgName    String name of package
    * @return   whether the package is installed on the system
    */
    @Override
    public boolean isPackageInstalled(String pkgName)
        throws DataException,
        InsufficientDataException {
        logger.info(dsName + ":  -- ENTER: " + pkgName);

        boolean result = false;
        Boolean isPkgInst = null;
        String myKey = "isPackageInstalled :-: " + pkgName;

        try {
            if ((isPkgInst = dataCache.getBoolean(myKey)) != null) {
                if (isPkgInst.booleanValue())
                    result = true;
            } else {
                logger.info(dsName + ": not found in cache");
                try {
                    TextFile tf = null;
                    try {
                        String myCmd = "/usr/bin/pkginfo -l"; // explorer file
                        String fname = ExplorerMapping.get(myCmd);
                        if (fname == null) {
                            String args[] = { myCmd };
                            String msgString = I18n.getLocalized(logger,
                                "internal.error.no.explorer.mapping", args);
                            throw new DataException(msgString);
                        }

                        fname = basedir + fname;
                        logger.info(dsName + ": fullPath: " + fname);

                        tf = new TextFile(fname);

                    } catch (FileNotFoundException fnf) {
                        logger.warning(dsName + ": FNFException: " + fnf);
                        // This exception is caught by the catch of Exception below and rethrown
                        // wrapped in a DataException.
                        throw new InsufficientDataException(fnf);

                    } catch (IOException ioe) {
                        logger.warning(dsName + ": IOException: " + ioe);
                        String args[] = { ioe.getMessage() };
                        String msgString = I18n.getLocalized(logger,
                            "internal.error.cant.read.explorerfile", args);
                        throw new DataException(msgString);
                    }

                    //
                    // scan contents
                    //
                    String[] contents = tf.getLines();
                    logger.info(dsName + ": pkginfo-l num lines: " + contents.length);

                    boolean found = false;
                    for (int ii = 0; ii < contents.length; ++ii) {
                        /*
                        * format is "label: value"
                        * if label is "PKGINST" and
                        * value is pkgName, then SUCCESS
                        */
                        String pkgInfoLine = contents[ii];
                        logger.finest(dsName + ": pkginfoLine: " + pkgInfoLine);
                        
                        // Exactly two tokens are required, so a value that itself contains a colon
                        // is skipped. For example, "  PKGINST:  pkgA" gives label "PKGINST" and
                        // value "pkgA".
                        StringTokenizer st = new StringTokenizer(pkgInfoLine, ":");
                        if (st.countTokens() == 2) {
                            String desc = st.nextToken().trim();
                            String datum = st.nextToken().trim();
                            logger.finest(dsName + ": label: >" + desc + "< pkg: >" + datum + "<");
                            //
                            // lines may contain spaces before colon
                            if (desc.equals("PKGINST")) {
                                // The match is exact and case-sensitive after trimming.
                                if (datum.equals(pkgName)) {
                                    logger.finest(dsName + ": found " + pkgName);
                                    found = true;
                                    break;
                                }
                            } else {
                                logger.finest(dsName + ": not PKGINST");
                            }
                        }
                    }
                    String msg = null;
                    if (found) {
                        // Both outcomes are cached, so a package absent on the first call is
                        // reported absent for the life of this instance.
                        dataCache.put(myKey, new Boolean(true));
                        // systemName may be "unknown" when the name could not be read at
                        // construction.
                        msg = pkgName + " is installed on " + systemName;
                        result = true;
                    } else {
                        dataCache.put(myKey, new Boolean(false));
                        msg = pkgName + " is not installed on " + systemName;
                    }
                    logger.info(dsName + ": " + msg);
                    logger.info(dsName + ": Boolean added to cache");
                } catch (Exception e) {
                    logger.warning(dsName + ": Exception: " + e);
                    throw new DataException(e);
                }
            }
        } catch (DataException de) {
            logger.warning(dsName + ": DataException: " + de.getMessage());
            throw de;
        }

        logger.info(dsName + ": -- EXIT-- packageName: " + pkgName +
            "; isInstalled: " + result);
        return result;
    }
    
    //
    // get status, but return only exit status field
    //
    /**
    * @param    cmdArray    array of strings, program and all program arguments
    * @return   int representing status integer that would result from
    * executing the given commands and args
    */
    @Override
    public int runCommandInt(String[] cmdArray)
        throws DataException,
        InsufficientDataException {
        // runCommand only ever sets 0 or 1 here. Otherwise it throws, so no other value is
        // returned.
        int exitVal = runCommand(cmdArray).getExitValue();
        logger.info(dsName + "exitVal: " + exitVal);
        return exitVal;
    }

    /**
    * @param    argv    array of strings, program and all program arguments
    * @return    array of strings representing the recorded output of the command
    */
    @Override
    public String[] runCommandStrArray(String[] argv)
        throws DataException,
        InsufficientDataException {
        logger.info(dsName + ": -- ENTER --");
        StringUtils.dumpStringArray("ExplorerBasicDataSrc.runCommandStrArray() ", 
            argv, logger);

        String cmdName = StringUtils.encodedStringFromStringArray(
            logger, argv, " ");
        logger.info(dsName + ": cmdName: " + cmdName);

        String[] cachedResult = null;
        try {
            TextFile tf = null;
            // The lookup key is the whole argument list joined with single spaces, unlike
            // runCommand, which uses only the first element.
            String fname = ExplorerMapping.get(cmdName);
            if (fname == null) {
                String args[] = { cmdName };
                String msgString = I18n.getLocalized(logger,
                    "internal.error.no.explorer.mapping", args);
                throw new DataException(msgString);
            }

            // Results are read from disk on every call; nothing is put into dataCache.
            fname = basedir + fname;
            logger.info(dsName + ": fullPath: " + fname);

            //
            // missing file becomes InsufficientDataException
            //
            tf = new TextFile(fname);

            //
            // return contents
            //
            cachedResult = tf.getLines();
        } catch (FileNotFoundException fnfe) {
            // A missing recorded file means the archive lacks the data, so it is reported as
            // insufficient data rather than a read error.
            logger.warning("FileNotFoundException: " + fnfe.getMessage());
            throw new InsufficientDataException(fnfe);
        } catch (IOException ioe) {
            String args[] = { ioe.getMessage() };
            String msgString = I18n.getLocalized(logger,
                "internal.error.cant.read.explorerfile", args);
            throw new DataException(msgString);

        }
        if (cachedResult != null) {
            logger.info(dsName + ": " + cmdName + " num lines: " + cachedResult.length);
        } else {
            logger.info(dsName + ": " + cmdName + " null return");
        }
        return  cachedResult;
    }

    /**
    * Maps a requested command to the data collected by the explorer utility.
    * The first entry of the array is the command; its stdout is read from the
    * mapped file for the command, its stderr from the mapped file for
    * the command name plus ".err".
    * @param    cmdArray    array of strings, program and all program arguments
    * @return    InvocationStatus representing OUTPUTS (stdout, stderr, exitval)
     *  of exec(cmdArray)
    */
    @Override
    public InvocationStatus runCommand(String[] cmdArray)
        throws DataException,
        InsufficientDataException {
        boolean bfOut = false;
        boolean bfErr = false;
        String fullPathOut = null;
        String fullPathErr = null;
        
        InvocationStatus result = new InvocationStatus(
            cmdArray, null, 0, null, null, null);
        result.setArgv(cmdArray);
        
        // Only the first element selects the recorded files, so "ls" and "ls -l" map to the same
        // data. An empty array throws ArrayIndexOutOfBoundsException before any mapping lookup.
        String cmdName = cmdArray[0];
        String errName = cmdName + ".err";
        int exitVal = -1;

        logger.info(dsName + ": cmdName: " + cmdName + " ; errName: " + errName);

        String fname = ExplorerMapping.get(cmdName);
        if (fname == null) {
            String args[] = { cmdName };
            String msgString = I18n.getLocalized(logger,
                "internal.error.no.explorer.mapping", args);
            throw new DataException(msgString);
        }
        // Both mappings must exist even when only one of the two files is present in the archive.
        String efname = ExplorerMapping.get(errName);
        if (efname == null) {
            String args[] = { errName };
            String msgString = I18n.getLocalized(logger,
                "internal.error.no.explorer.mapping", args);
            throw new DataException(msgString);
        }

        fullPathOut = basedir + fname; // stdout
        logger.info(dsName + ": fullPathCmd: " + fullPathOut);
        fullPathErr = basedir + efname; // stderr
        logger.info(dsName + ": fullPathErr: " + fullPathErr);

        //
        // determine existence
        bfOut = (new File(fullPathOut)).exists();
        bfErr = (new File(fullPathErr)).exists();
        logger.info(dsName + ": bfOut: " + bfOut + " ; bfErr: " + bfErr);
        String tmpDataOut = null;
        String tmpDataErr = null;
        TextFile tf = null;
        try {
            // Only the file presence decides the outcome. Stderr only gives exit 1, stdout only
            // gives exit 0. Both present or both absent raises InsufficientDataException naming
            // the stdout path.
            if (bfErr && !bfOut) {
                logger.info("try to load " + fullPathErr);

                //
                // only stderr recorded: EXIT = 1
                exitVal = 1;
                result.setExitValue(exitVal);

                tf = new TextFile(fullPathErr);

                tmpDataErr = StringUtils.stringArrayToString(tf.getLines(), "\n");
                result.setStderr(tmpDataErr);
                
            } else if (bfOut && !bfErr) {
                logger.info("try to load " + fullPathOut);
                //
                // only stdout recorded: EXIT = 0
                exitVal = 0;
                result.setExitValue(exitVal);
                tf = new TextFile(fullPathOut);
                tmpDataOut = StringUtils.stringArrayToString(tf.getLines(), "\n");
                result.setStdout(tmpDataOut);
            } else {
                logger.info("neither file present");
                throw new InsufficientDataException(
                    "File not found in explorer archive: " + fullPathOut);
            }
        } catch (FileNotFoundException fnf) {
            logger.warning("FileNotFoundException: " + fnf.getMessage());
            throw new InsufficientDataException(fnf);
        } catch (IOException ioe) {
            logger.warning("IOException: " + ioe.getMessage());
            throw new DataException(ioe);
        }

        logger.info(dsName + ": cmdName: " + cmdName + " ; exitVal: " + exitVal);
        logger.finest(dsName + ": exitStatus: " + result);

        return result;
    }

    /**
    * return string dump of cache contents
    */
    @Override
    public String dumpCache() {
        logger.fine(dsName + ": -- ENTER --");
        //
        // delegate to underlying GenericCache.toString() dump
        //
        String myString = dataCache.toString();

        logger.fine(dsName + ": -- EXIT --");
        return myString;
    }

    /**
    * free non-memory resources held by this DataSrc; nothing to do here
    */
    @Override
    public void cleanup() {
    }

    /**
    * @return    String name and version of this DataSrc
    */
    @Override
    public String toString() {
        return dsName + ": " + getDataSrcVersion();
    }
    
    
 /*
  * ===============================================================
  * protected methods: implementation use only
  * ===============================================================
  */

    /**
    * load the given file contents into a TextFile object
    * @param    fname    name of file as stored in the local filesys namespace
    * @return    TextFile object of given file contents, preserve ORDERING of lines
    */
    //
    // NOTE, this method does NOT access the explorer namespace;
    // the given name is used as is
    protected TextFile getTextFileDirect(String fname)
        throws DataException, FileNotFoundException, IOException {
        TextFile tf = null;
        // A separate prefix keeps direct-path entries apart from the mapped entries of
        // getTextFile, even for the same name.
        String myKey = "getTextFileDirect :-: " + fname;
        logger.info(dsName + ": -- ENTER --" + myKey);

        try {

            if ((tf = dataCache.getTextFile(myKey)) != null) {
                // cache hit
            } else {
                try {
                    //
                    // preserve exceptions: FNF, IOE
                    //
                    tf = new TextFile(fname);
                    logger.info(dsName + ": made TextFile: " + fname);
                    //
                    // put a ref to this object in this cache
                    //
                    dataCache.put(myKey, tf);
                    logger.info(dsName + ": TextFile added to cache");
                } catch (FileNotFoundException fnf) {
                    logger.warning(dsName + ": FileNotFoundException: " + fnf);
                    throw fnf;
                } catch (IOException ioe) {
                    logger.warning(dsName + ": IOException: " + ioe);
                    throw ioe;
                }
            }
        } catch (DataException de) {
            logger.warning(dsName + ": DataException: " + de.getMessage());
            throw de;
        }

        logger.info(dsName + ": -- EXIT-- TextFile: " + fname);
        return tf;
        // getTextFileDirect
    }

/*
* =====================================================================
* private methods: implementation use only
* =====================================================================
*/

    /*
    * examines the ls flags and calls the recursive or
    * non-recursive long listing loader
    */
    private ArrayList loadDirectoryListing(TextFile tf, 
        String flags, String dirKey)
        throws DataException {

        ArrayList listing = null;
        // Flags must match exactly; "", "-la" or "-l " are all rejected.
        if (flags.equals("-lLR")) {
                logger.info("calling loadLongRecursive()");
                listing = loadLongRecursive(tf, dirKey);

        } else if (flags.equals("-l")) {
                logger.info("calling loadLong()");
                listing = loadLong(tf, dirKey);

        } else {
            throw new DataException("unrecognized flags");
        }

        logger.info("-- EXIT num items: " + listing.size());
        return listing;
    }

    /**
    * load FileInfo entries from a recursive long listing file
    */
    private ArrayList loadLongRecursive(TextFile tf, String key) {
        logger.info("-- ENTER: " + tf.getFilename());
        return doLoadLong(2, tf, key);
    }

    /**
    * load FileInfo entries from a long listing file
    */
    private ArrayList loadLong(TextFile tf, String key) {
        logger.info("-- ENTER: " + tf.getFilename());
        return doLoadLong(1, tf, key);
    }

    /**
    * convert the lines of an ls -l / -lLR listing file to FileInfo's;
    * stops at the end of the maxDirs-th directory
    */
    private ArrayList doLoadLong(int maxDirs, TextFile tf, String key) {
        logger.info("-- ENTER: " + tf.getFilename());
        ArrayList fInfoArray = new ArrayList();
        int numDirs = 1;

        String[] lines = tf.getLines();

        //
        // parse the DL file record by record, 
        // first 2 lines are pseudo-header
        for (int ii = 2; ii < lines.length; ++ii) {
            String myLine = lines[ii];
            int fieldCount = 0;
            try {
                // A line whose fields cannot be counted is skipped and the scan goes on; only a
                // short line stops it.
                fieldCount = StringUtils.getNumFields(myLine);
            } catch (DataException me) {
                logger.warning("DataException counting num fields: " + me);
                continue;
            }

            // A long-listing line has 9 fields: permissions, links, owner, group, size, three
            // time fields and name. A blank line ends a directory; a recursive listing goes on
            // with the next directory's "<dir>:" and "total" lines.
            if (fieldCount < 9) {
                if (myLine.trim().length() == 0 && ++numDirs > maxDirs) {
                    break;
                }
                if (myLine.endsWith(":")) {
                    key = myLine.substring(0, myLine.length() - 1);
                }
                continue;
            }

            try {
                // A line FileInfo cannot parse is skipped without ending the scan.
                fInfoArray.add(new FileInfo(myLine, key));
                logger.info("num fields: " + fieldCount + " for line: " + myLine);
            } catch (DataException ie) {
                logger.warning("DataException: " + ie);
                continue;
            }
        }

        logger.info("-- EXIT. num FileInfo's: " + fInfoArray.size());
        return fInfoArray;

    }
}
