package com.sun.cluster.cfgchk;

import com.sun.cluster.cfgchk.agent.cfgchk.results.CommandResult;
import com.sun.cluster.cfgchk.agent.cfgchk.results.ErrorResult;
import com.sun.cluster.cfgchk.agent.cfgchk.results.SuccessResult;
import com.sun.cluster.cfgchk.common.CfgchkException;
import com.sun.cluster.cfgchk.common.CfgchkRemoteException;
import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.ExplorerClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.LiveClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.LiveClusterDataSrcMBean;
import com.sun.cluster.cfgchk.engine.Engine;
import com.sun.cluster.cfgchk.engine.EngineListener;
import com.sun.cluster.cfgchk.i18n.I18n;
import com.sun.cluster.cfgchk.utils.CfgchkProperties;
import com.sun.cluster.cfgchk.utils.CheckUtils;
import com.sun.cluster.cfgchk.utils.ChecksCache;
import com.sun.cluster.cfgchk.utils.ClusterUtils;
import com.sun.cluster.cfgchk.utils.ErrorMsg;
import com.sun.cluster.cfgchk.utils.JarClassLoader;
import com.sun.cluster.cfgchk.utils.Params;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.Utils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

/**
 * This is the entry point for the Sun Cluster configuration checking feature.  <br><br>
 * 
 * This class validates the command line arguments, creates the data sources and runs the
 * checks through the engine, then wraps up the session with cleanup i.e. log closing,
 * lock file removal.
 * 
 * @see com.sun.cluster.cfgchk.engine.Engine
 * 
 */
public class Cfgchk implements EngineListener, Globals {

    private FileHandler sessionLogFile = null;
    private Logger logger = null;
    private Engine engine = null;
    private CfgchkProperties props = null;
    private CommandResult commandResult = null;
    /**
     * Set only by checkRunFinished() on the engine thread and read after join() in runEngine(). It
     * stays 0 when no run finishes, which gives a SuccessResult(0).
     */
    private int maxViolatedSeverity = 0;
    private boolean usingCacao = true;
    private String logFilename = null;
    private boolean verbose = false;
    private PrintWriter stdout = null;
    private PrintWriter stderr = null;
    private ChecksCache[] checksCache = null;
    private Params params = null;
    private ArrayList dataSrcs = null;
    private JarClassLoader jarClassLoader = null;
    private File lockfile = null;
    private int displayMsgPad = 14;

    /**
    * Cfgchk constructor.
    */
    public Cfgchk(String encodedArgs, PrintWriter stdout, PrintWriter stderr, boolean usingCacao, boolean debugMode) {

    this.usingCacao = usingCacao;
    this.stdout = stdout;
    this.stderr = stderr;

    // This path also appears as a literal in the two lock error messages below, so change all
    // three together.
    lockfile = new File("/var/cluster/logs/cluster_check/cfgchk.lck");
    int indx = 0;

    try {
        int endindx = 0;
        File parent = lockfile.getParentFile();

        if (parent == null) {
        throw new IOException("");
        }

        // mkdirs() returns false when the directory already exists, so exists() is what lets a
        // second run proceed.
        if (parent.mkdirs() || parent.exists()) {
        // dir created
        if (lockfile.createNewFile() == false) {
            // This is a substring match on the whole encoded string. With FORCECHECKS the existing
            // lock is reused, and cleanup() deletes it at the end as if this run had created it.
            if ((encodedArgs.indexOf("FORCECHECKS") != -1)) {
            // forced: continue despite the existing lock
            } else {
            String[] msgargs = { "/var/cluster/logs/cluster_check/cfgchk.lck" };
            // The logger is still null here because loggers are only created inside setup().
            String emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.locked", msgargs);
            commandResult = new ErrorResult(121, emsg);
            // Returning before setup() skips cleanup(), so the other session's lock file is left
            // in place.
            return;
            }
        }
        } else {
        // The directory could neither be created nor found, so the same "cannot make lock" error
        // (125) applies.
        throw new IOException("");
        }
    } catch (IOException e) {
        String[] msgargs = { "/var/cluster/logs/cluster_check/cfgchk.lck" };
        String emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.cant.make.lock", msgargs);
        commandResult = new ErrorResult(125, emsg);
        return;
    }

    try {
        commandResult = setup(encodedArgs, debugMode);
        // setup() failed before the session log was opened
        if (logger == null) {
            cleanup();
            return;
        }
        logger.info("back from setup(): params: " + params);
        logger.info("back from setup(): commandResult: " + commandResult);

        // Every path that fails after the lock was taken goes through cleanup() so the lock file
        // is removed.
        if (commandResult instanceof ErrorResult) {
        logger.info("back from setup(): ErrorResult ");
        cleanup();
        return;
        } else {
        logger.info("back from setup(): SuccessResult ");
        }
    } catch (Exception e) {
        String emsg = e.getMessage();
        commandResult = new ErrorResult(125, emsg);
        cleanup();
        return;
    }

    try {
        logger.info("calling runEngine()");
        // Blocks until the engine thread has finished, so cleanup() below never runs while checks
        // are still executing.
        commandResult = runEngine();
        logger.info("back from runEngine(): " + commandResult);
    } catch (Exception e) {
        String emsg = e.getMessage();
        commandResult = new ErrorResult(125, emsg);
    }

    cleanup();
    }

    /**
    * An instance method that manages the configuration of the session using the command line.
    */
    private CommandResult setup(String encodedArgs, boolean debugMode) {

    String logFileID = null;
    CommandResult result = null;

    if (encodedArgs == null) {
        String emsg = ErrorMsg.makeErrorMsg(null, "internal.error.null.args");
        result = new ErrorResult(125, emsg);
        return result;
    }

    // Fixed layout: [0] is the session log filename and [1] is the remote log id. Option keywords
    // and their values follow.
    String[] args = StringUtils.stringArrayFromEncodedString(encodedArgs, "|");

    logFilename = args[0];
    String remoteLogID = args[1];

    try {
        // This must come first, because every later step logs through the logger created here.
        setupLoggers(logFilename, remoteLogID, debugMode);
    } catch (InvalidParameterException e) {
        String emsg = e.getMessage();
        result = new ErrorResult(124, emsg);
        return result;
    }

    logger.fine("== encodedArgs: " + encodedArgs);
    for (int k = 0; k < args.length; k++) {
        logger.finest("decoded arg(" + k + "): " + args[k]);
    }

    try {
        params = new Params(logger, remoteLogID, usingCacao, debugMode);
        logger.info("params: " + params);
    } catch (DataException e) {
        logger.warning("DataException: " + e);
        e.getMessage();
        result = new ErrorResult(125, e.getMessage());
        return result;
    } catch (Exception e) {
        LoggerUtils.exception("setup() new Params: ", e, logger);
    }
 
    jarClassLoader = new JarClassLoader(getClass().getClassLoader(), getClass().getProtectionDomain());

    try {
        // props stays null when the defaults file cannot be read. A warning goes to stderr and the
        // run continues.
        props = CfgchkProperties.getCfgchkProperties("/etc/default/cfgchk", true);
    } catch (IOException e) {
        logger.warning("ignoring loading props IOException: " + e);
        // continue
        String[] msgargs = { e.getMessage() };
        String msg = I18n.getLocalized(logger, "cfgchk.warning.no.defaults", msgargs);
        stderr.println(msg);
    }
    // Runs before processArgs() so the configured logging level is already in effect while the
    // arguments are parsed.
    loadDefaultParams(props);

    List errmsgs = null;

    try {
        errmsgs = processArgs(args);
        progressMsg(I18n.getLocalized(logger, "cfgchk.initializing"));
    } catch (CfgchkException e) {
        result = new ErrorResult(125, e.getMessage());
        logger.warning("CfgchkException: " + e);
        return result;
    }
    // All collected argument errors are returned together under exit code 124, not just the first
    // one.
    if (errmsgs != null && errmsgs.size() != 0) {
        result = errListToCR(124, errmsgs);
        return result;
    }

    try {
        // This depends on params.checkJars, so it must follow processArgs().
        errmsgs = createChecksCache();
    } catch (CfgchkException e) {
        return new ErrorResult(124, e.getMessage());
    }
    if (errmsgs.size() != 0) {
        logger.info("createChecksCache number error msgs: " + errmsgs.size());
        result = errListToCR(124, errmsgs);
        return result;
    }

    // if we got this far, success.

    result = new SuccessResult();
    logger.info("-- EXIT--");
    return result;
    } // setup()

    /**
    * An instance method that manages the execution of the session using the engine object.
    */
    private CommandResult runEngine() {

    logger.info("-- ENTER -----  top of runEngine() -------------");
    CommandResult result = null;

    // List mode prints the checks and exits with 100 without creating data sources or an engine.
    if (params.list) {
        doListChecks();
        return new SuccessResult(100);
    }
    logger.info("not params.list");
    logger.info("will create engine");
    try {
        engine = createEngine();
        logger.info("starting engine");
        // The engine runs on its own thread and is joined straight away. EngineListener callbacks
        // therefore arrive on that thread.
        Thread engineThread = new Thread(engine);
        engineThread.start();
        logger.info("back from starting engine");

        try {
        logger.info("--------------------- STARTING WAIT FOR Engine.run() ----------------");
        // join() also makes the engine thread's write to maxViolatedSeverity visible to the read
        // below.
        engineThread.join();
        logger.info("----------------------- DONE WAIT FOR Engine.run() ------------------");
        result = new SuccessResult(maxViolatedSeverity);
        logger.info("after join: " + result);
        } catch (InterruptedException e) {
        logger.severe("InterruptedException");
        String emsg = ErrorMsg.makeErrorMsg(logger, "internal.error.interrupted");
        result = new ErrorResult(124, emsg);
        }
    } catch (DataException e) {
        logger.info("DataException: " + e.getMessage());
        String emsg = e.getMessage();
        result = new ErrorResult(124, emsg);
    }
    logger.info(" -- EXIT: " + result);
    return result;
    } // runEngine()

    /**
    * An instance method that creates the engine object.
    */
    private Engine createEngine() throws DataException {

    logger.info("-- ENTER -- ");

    try {
        // The checklist is built from checksCache, which setup() has already filled.
        String[] checklist = getChecklist();
        logger.info("got checklist; num items: " + checklist.length);
        dataSrcs = createDataSrcs();
        logger.info("got dataSrcs; num items: " + dataSrcs.size());

        // verify that every data source is a ClusterDataSrc
        logger.info("start test dataSrcs");
        // Every element, including the remote MBean proxies, must also be a ClusterDataSrc,
        // because the engine and cleanup() cast them to it.
        for (int ii = 0; ii < dataSrcs.size(); ii++) {
        try {
            ClusterDataSrc ds = (ClusterDataSrc) dataSrcs.get(ii);
            logger.info("test ds.getNodename(): >" + ds.getSystemName() + "<");
        } catch (ClassCastException e) {
            logger.info("ClassCastException: " + e.getMessage());
            String[] msgargs = { e.getMessage() };
            String msg = I18n.getLocalized(logger, "internal.error.ds.classcast", msgargs);
            throw new DataException(msg);
        }

        }
        logger.info("done test dataSrcs");

        engine = new Engine(logger, this, dataSrcs, usingCacao, checklist, params, checksCache,
                            jarClassLoader, logFilename);
    } catch (CfgchkException e) {
        logger.info("CfgchkException: " + e.getMessage());
        String[] msgargs = { e.getMessage() };
        String msg = I18n.getLocalized(logger, "internal.error.ds.create", msgargs);
        throw new DataException(msg);
    } catch (DataException e) {
        logger.info("DataException: " + e.getMessage());
        String[] msgargs = { e.getMessage() };
        String msg = I18n.getLocalized(logger, "internal.error.engine.create", msgargs);
        throw new DataException(msg);
    }

    logger.info("-- END --");
    return engine;
        
    } // createEngine()

    /**
    * An instance method that creates the datasources object.
    */
    private ArrayList createDataSrcs() throws CfgchkException {

    logger.info("-- ENTER -- " + new Date());

    ArrayList dsarry = null;

    // processArgs() guarantees exactly one of explorerNames and nodeNames is in use by this point.
    if (params.explorerNames != null) {
        dsarry = createExplorerClusterDataSrcs();
    } else {
        dsarry = createLiveClusterDataSrcs();
    }

    logger.info("-- END -- " + new Date());
    return dsarry;

    } // createDataSrcs()

    /**
    * An instance method that creates a ArrayList of ExplorerClusterDataSrc objects.
    * This is called iff explorer names are given from the command line.
    */
    private ArrayList createExplorerClusterDataSrcs() {

    logger.info("-- ENTER -- " + new Date());

    ArrayList dsarry = new ArrayList();
    ClusterDataSrc ds = null;

    String[] names = StringUtils.stringArrayFromEncodedString(params.explorerNames, ",");
    logger.info("createExplorerClusterDataSrcs explNames.length: " + names.length);

    for (int j = 0; j < names.length; j++) {

        logger.info("createExplorerClusterDataSrcs name[i]: " + names[j]);
        // make sure names have trailing slash for easier processing later on
        names[j] = StringUtils.forceTrailingChar(names[j], '/');
        ds = new ExplorerClusterDataSrc(names[j], logger);
        dsarry.add(ds);
        logger.info("createExplorerClusterDataSrcs name[i] being added: " + names[j]);

    }

    logger.info("-- END -- " + new Date());
    return dsarry;
    }

    /**
    * An instance method that creates a ArrayList of LiveClusterDataSrc objects.
    * This is called iff explorer names are NOT given from the command line.
    */
    private ArrayList createLiveClusterDataSrcs() throws CfgchkException {

    logger.info("-- ENTER -- " + new Date());

    LiveClusterDataSrcMBean ds = null;
    LiveClusterDataSrc dslocal = null;
    ArrayList dsarry = new ArrayList();
    LiveClusterDataSrcMBean dsmbean = null;
    CfgchkRemoteException e1 = null;

    // use params.nodeNames as given
    logger.info("createLiveClusterDataSrcs() nodeNames: " + params.nodeNames);
    String [] nodes = StringUtils.stringArrayFromEncodedString(params.nodeNames, ",");

    String node = null;
    for (int i = 0; i < nodes.length; i++) {
        node = nodes[i];
        logger.info("createLiveClusterDataSrcs() creating datasrc for: >" + node + "<");
        // Without cacao only a local data source is built. processArgs() has already limited the
        // list to the command node in that case.
        if (!usingCacao) {
        dsarry.add(new LiveClusterDataSrc(node));
        } else {

        // A single unreachable node aborts the whole list, so no partial set of data sources is
        // returned.
        try {
            dsmbean = getRemoteLiveClusterDataSrc(node);
            dsarry.add(dsmbean);
        } catch (CfgchkRemoteException ee) {
            logger.warning("unable to get LiveClusterDataSrcMBean for: " + node);
            String[] msgargs = { ee.getMessage() };
            String err = I18n.getLocalized(logger, "internal.error.systemdatasrc.cannot.create", msgargs);
            dataSrcs = dsarry;
            throw new CfgchkException(err);
        }
        }
    }
    logger.info("-- END -- " + new Date());
    return dsarry;
    }
    
    /**
    * An instance method that obtains the remote LiveClusterDataSrc MBean for a node.
    */
    private LiveClusterDataSrcMBean getRemoteLiveClusterDataSrc(String nodename) throws CfgchkRemoteException {

    logger.info("-- ENTER -- >" + nodename + "<");

    LiveClusterDataSrcMBean ds = null;

    try {
        ds = com.sun.cluster.cfgchk.utils.ClusterUtils.getRemoteLiveClusterDataSrc(nodename, logger);
    } catch (CfgchkRemoteException e) {
        logger.warning("CfgchkRemoteException" + e);
        throw e;
    }

    logger.info("-- EXIT -- " + nodename);
    return ds;
    }
   
    /**
    * An instance method that returns the checklist as an array of check ids.
    */
    private String[] getChecklist() {

    logger.info("-- ENTER --");

    String[] checklist = null;
    String checkJars = params.checkJars;
    logger.info("checkJars: " + checkJars);

    String incids = params.includeCheckIDs;
    // A missing or empty include list means every check found in the jars is run.
    if ((incids == null) || (incids.length() < 1)) {
        // no include list given: use all checks found
        checklist = com.sun.cluster.cfgchk.utils.CheckUtils.listAllChecks(checksCache, logger);
    } else {
        checklist = StringUtils.stringArrayFromEncodedString(incids, ",");
    }
    logger.fine("includeCheckIDs: " + incids);
    String excids = params.excludeCheckIds;
    logger.info("excludeCheckIds: " + excids);
    String[] excludeCheckIdsList = StringUtils.stringArrayFromEncodedString(excids, ",");

    // remove excluded checks from the list of checks to run
    String[] temp = StringUtils.subtractStringArrays(checklist, excludeCheckIdsList);
    checklist = temp;
    for (int j = 0; j < checklist.length; j++) {
        logger.info("checklist[" + j + "]: " + checklist[j]);
    }

    logger.info("-- EXIT --");
    return checklist;
    }

    /**
    * An instance method that executes lists the checks after building the string.
    */
    private void doListChecks() {

    logger.info("-- ENTER --");

    String[] checkstrings = null;
    String[] checklist = getChecklist();

    if (verbose) {
        // Detail level 2 is used in verbose mode and level 1 otherwise.
        checkstrings = com.sun.cluster.cfgchk.utils.CheckUtils.listChecks(2, jarClassLoader, checklist, checksCache, logger);
    } else {
        checkstrings = com.sun.cluster.cfgchk.utils.CheckUtils.listChecks(1, jarClassLoader, checklist, checksCache, logger);
    }

    logger.info("loaded String[] checks");
    // A null array means nothing could be listed. Individual null entries are only logged and
    // skipped.
    if (checkstrings == null) {
        logger.info("no checks found to list!");
        showErr(ErrorMsg.makeErrorMsg(logger, "check.list.no.checks"));
    } else {
        for (int ii = 0; ii < checkstrings.length; ii++) {
        if (checkstrings[ii] != null) {
            showMsg(checkstrings[ii]);
        } else {
            logger.warning("****  null check ****");
        }
        }
    }
    logger.info("-- EXIT --");
    }

    /**
    * An instance method that cleans up the sessions data sources, logs, and any locks.
    *
    */
    private void cleanup() {

    // no session log yet: only the lock to remove
    if (logger == null) {
        lockfile.delete();
        return;
    }
    try {
        progressMsg(I18n.getLocalized(logger, "cfgchk.cleaning"));
        logger.info("calling for datasrc cleanup");

        // Null when the run ended before data sources were created, for example on an argument
        // error or in list mode.
        if (dataSrcs != null) {
        for ( int i = 0; i < dataSrcs.size(); i++) {
            ClusterDataSrc ds = (ClusterDataSrc) dataSrcs.get(i);
            ds.cleanup();
        }
        }

        logger.info("-- session logging stopped -- " + new Date());

        // Steps run in order: data sources, session log, then the lock. An exception here skips
        // the remaining steps and is reported on stderr, but the lock is always removed.
        sessionLogFile.flush();
        sessionLogFile.close();

    } catch (Exception e) {
        String[] msgargs = { e.getMessage() };
        String emsg = I18n.getLocalized(logger, "internal.error", msgargs);
        stderr.println("  " + emsg);
    } finally {
        lockfile.delete();
    }
    }

    // ------------------ begin EngineListener methods ---------------
    
    /**
    * EngineListener interface
    */
    @Override
    public void checklistStarting() {
    showProgress(I18n.getLocalized(logger, "cfgchk.checklist.starting"));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checklistFinished() {
    showProgress(I18n.getLocalized(logger, "cfgchk.checklist.finished"));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkRunFinished(int maxSeverity) {
    String[] msgargs = { CheckUtils.getSeverityName(maxSeverity) };
    showMsg(I18n.getLocalized(logger, "cfgchk.check.run.finished.severity", msgargs));
    // offset by 100 so the exit code marks a completed run and its max severity
    maxViolatedSeverity = 100 + maxSeverity;
    // The argument array is reused for the second message.
    msgargs[0] = params.outputDir;
    showMsg(I18n.getLocalized(logger, "cfgchk.check.run.finished.logs", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkStarting(String id, String name, String title) {
    int splitWidth = 45;    // column to split display from name
    // The id is padded with dots to two less than the usual column width (12 rather than 14) to
    // leave room in this line's layout.
    String padId = StringUtils.padString(id, displayMsgPad-2, '.');
    StringBuffer sb = new StringBuffer("");

    // This keeps the first 44 columns of the title padded to 45. A title of 50 characters shows 44
    // of them followed by "...".
    sb.append(StringUtils.padString(title, splitWidth, ' ').substring(0, splitWidth-1));
    if (title.length() >= splitWidth) {
        sb.append("...");
    }
    String[] msgargs = { name, padId };
    String msg = I18n.getLocalized(logger, "cfgchk.check.starting", msgargs);
    showProgressIndent(msg + "  " + sb.toString());
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkPassed(String id, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.passed", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkViolated(String id, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.violated", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkWarning(String id, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.warning.only", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkInfoOnly(String id, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.info.only", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkNA(String id, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.NA", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkSkipped(String id, String name, String msg) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId, msg };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.skipped", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void infoMessage(String id, String msg, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId, msg };
    showProgressIndent(I18n.getLocalized(logger, "cfgchk.check.info.message", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void insufficentData(String id, String msg, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId, msg };
    // Crash and insufficient-data messages bypass the verbose setting, so they are always printed.
    showErrIndent(I18n.getLocalized(logger, "cfgchk.check.insufficient.data", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void checkCrashed(String id, CheckExecutionException e, String name) {
    String padId = StringUtils.padString(id, displayMsgPad, ' ');
    String[] msgargs = { name, padId };
    showErrIndent(I18n.getLocalized(logger, "cfgchk.check.crashed", msgargs));
    }
    
    /**
    * EngineListener interface
    */
    @Override
    public void progressMsg(String msg) {
    showProgress(msg);
    }
    
    /**
    * An instance method that indents and shows a specified message if verbose mode is on.
    */
    private void showProgressIndent(String msg) {
    logger.info(msg);
    if (verbose) {
        stdout.println("     " + msg);
    }
    } 
    
    /**
    * An instance method that shows a specified message if verbose mode is on.
    */
    private void showProgress(String msg) {
    logger.info(msg);
    if (verbose) {
        stdout.println("  " + msg);
    }
    } 
    
    /**
    * An instance method that displays a message to standard output and logs
    * a copy to file.
    */
    @Override
    public void showMsg(String msg) {
    logger.info(msg);
    stdout.println("  " + msg);
    }
    
    /**
    * An instance method that displays a message to standard error and logs
    * a copy to file.
    */
    @Override
    public void showErr(String msg) {
    logger.info(msg);
    stderr.println("  " + msg);
    }
    
    /**
    * An instance method that displays an indented message to standard output and logs
    * a copy to file.
    */
    public void showErrIndent(String msg) {
    // Despite the name, this writes to stdout, the same stream as the progress messages.
    logger.info(msg);
    stdout.println("     " + msg);
    }
    
    // ------------------ end EngineListener methods --------------
      
    /**
    * An instance method that verifies the command line arguments and returns descriptive error messages.
    * 
    * @param args      an array of command line arguments
    * @return      the descriptive error messages in a List
    */
    private List processArgs(String[] args) throws CfgchkException {

    ArrayList errmsgs = new ArrayList();
    String emsg = null;

    try {
        // A failure while parsing, such as an option given as the last argument with no value,
        // becomes an internal error (125) and not a collected argument error.
        loadParams(args);
    } catch (Exception e) {
        String[] msgargs = { e.getMessage() };
        emsg = ErrorMsg.makeErrorMsg(logger, "internal.error.load.params", msgargs);
        throw new CfgchkException(emsg);
    }

    // test: -n vs -e: both not allowed
    logger.info("test: -n vs -e: both not allowed");
    // Node and explorer lists are mutually exclusive. Both are still validated below so every
    // error is reported together.
    if ((params.explorerNames != null) && (params.nodeNames != null)) {
        emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.error.node.and.explorer");
        errmsgs.add(emsg);
    }

    // test: if explorer then validate
    logger.info("test: if explorer then validate");
    if (params.explorerNames != null) {
        emsg = validateExplorerArgs(params.explorerNames);
        if (emsg != null) {
        errmsgs.add(emsg);
        }
    }

    // test: nodenames
    logger.info("test: nodenames");
    // Node ids are only mapped to names when in cluster mode, because the mapping uses cluster
    // membership.
    if ((params.nodeNames != null) && params.isInClusterMode) {
        processNodeNames(errmsgs);
    }

    // test: !clustermode or !cacao: explorer or localnode only required
    logger.info("test: !clustermode or !cacao: explorer or localnode only required");
    // Outside cluster mode or without cacao, only explorer input or the local command node is
    // accepted.
    if (((params.isInClusterMode == false) || (params.usingCacao == false)) && (params.explorerNames == null)) {
        logger.info("test: !clustermode or !cacao: ...");
        if (params.nodeNames != null) {
        logger.info("test: !clustermode or !cacao: validate given nodenames");
        String[] vizNodes = StringUtils.stringArrayFromEncodedString(params.nodeNames, ",");
        // Example: "n1,n2", or any single node other than commandNode, is rejected.
        if ((vizNodes.length > 1) || !vizNodes[0].equals(params.commandNode)) {
            emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.error.explorer.or.localnode");
            errmsgs.add(emsg);
        }
        } else {
        logger.info("test: !clustermode or !cacao: forcing nodelist to commandNode only");
        params.nodeNames = params.commandNode;
        }
    }
    
    // test: load defaultnodelist
    logger.info("test: load defaultnodelist");
    // Reached only when neither option was given. Failing to read the cluster node list is treated
    // as internal (125).
    if ((params.explorerNames == null) && (params.nodeNames == null)) {
        try {
        loadDefaultNodelist();
        } catch (DataException e) {
        logger.info("DataException: " + e);
        String[] msgargs = { e.getMessage() };
        emsg = ErrorMsg.makeErrorMsg(logger, "internal.error.load.default.nodelist", msgargs);
        throw new CfgchkException(emsg);
        }
    }

    logger.fine("-- EXIT with numErrors: " + errmsgs.size());
    return errmsgs;

    } // processArgs()

    /**
    * An instance method that checks that any explorers provided are valid.
    * 
    * @param explorerNames   an encoded string containing possible explorer archives
    * @return      a descriptive error message, or null if all are valid
    */
    private String validateExplorerArgs(String explorerNames) {

    logger.finest("-- ENTER: " + explorerNames);
    String emsg = null;
    String[] explNames = StringUtils.stringArrayFromEncodedString(explorerNames, ",");
    if ((explorerNames == null) || (explNames == null) || (explNames.length == 0)) {
        logger.warning("explorer names not supplied");
        emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.error.validate.explorer.names.missing");
        return emsg;
    } 
    logger.info("explNames.length: " + explNames.length);
    for (int i = 0; i < explNames.length; i++) {
        logger.info("explNames[i]: " + explNames[i]);
        if (Utils.isValidExplorerArchive(explNames[i], logger) == false) {
        String[] msgargs = { explNames[i] };
        emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.error.not.explorer", msgargs);
        // Only the first invalid archive is reported. The rest are not examined.
        break;
        }
    }
    logger.finest("-- EXIT-- ");
    return emsg;
    } // validateExplorerArgs()
    
    /**
    * An instance method that configures the parameters based upon the properties file.
    */
    private void loadDefaultParams(CfgchkProperties props) {

    logger.info("default logging level: " + params.loggingLevel);

    String lev = CfgchkProperties.stringFromProps("LOGGING_LEVEL", params.loggingLevel, props);
    params.loggingLevel = lev;

    logger.info("new logging level: " + params.loggingLevel);

    LoggerUtils.setLoggingLevel(logger, params.loggingLevel);
    RemoteLogger.setLoggingLevel(params.loggingLevel);
    }

    /**
    * An instance method that loads the command line parameters.
    */
    private void loadParams(String[] args) {

    logger.info("-- ENTER --");

    // Elements [0] and [1] are also scanned here. They are skipped only because they match no
    // option keyword.
    for (int i = 0; i < args.length; i++) {

        logger.info("arg(" + i + "): " + args[i]);

        // CLI args can be given in any order

        if (args[i].equals("INCLUDECHECKIDS")) {
        logger.info("got option: INCLUDECHECKIDS");
        // Each value-taking option consumes the next element. A repeated option keeps its last
        // value.
        params.includeCheckIDs = args[++i];
        logger.info("got arg: " + params.includeCheckIDs);
        } else if (args[i].equals("EXPLORERS")) {
        logger.info("got option: EXPLORERS");
        params.explorerNames = args[++i];
        logger.info("got arg: " + params.explorerNames);
        } else if (args[i].equals("EXCLUDECHECKIDS")) {
        logger.info("got option: EXCLUDECHECKIDS");
        params.excludeCheckIds = args[++i];
        logger.info("got arg: " + params.excludeCheckIds);
        } else if (args[i].equals("CHECKJARS")) {
        logger.info("got option: CHECKJARS");
        params.checkJars = args[++i];
        logger.info("got arg: " + params.checkJars);
        } else if (args[i].equals("KEYWORDS")) {
        logger.info("got option: KEYWORDS");
        params.keywords = args[++i];
        logger.info("got arg: " + params.keywords);
        } else if (args[i].equals("NODES")) {
        logger.info("got option: NODES");
        params.nodeNames = args[++i];
        logger.info("got arg: " + params.nodeNames);
        } else if (args[i].equals("OUTPUTDIR")) {
        logger.info("got option: OUTPUTDIR");
        String outdir = args[++i];

        // A trailing '/' is forced so output file names can be appended directly.
        params.outputDir = StringUtils.forceTrailingChar(outdir, '/');
        logger.info("got arg: " + params.outputDir);
        } else if (args[i].equals("SORT")) {
        logger.info("got option: SORT");
        params.sortKeys = args[++i];
        logger.info("got arg: " + params.sortKeys);
        } else if (args[i].equals("SEVERITY")) {
        logger.info("got option: SEVERITY");
        // An unknown severity name does not fail here. processSeverityArg() returns its default
        // instead.
        params.minSeverity = processSeverityArg(args[++i]);
        logger.info("got arg: " + params.minSeverity);
        } else if (args[i].equals("VERBOSE")) {
        logger.info("got option: VERBOSE");
        params.verbose = true;
        verbose = params.verbose;
        } else if (args[i].equals("LISTCHECKS")) {
        logger.info("got option: LISTCHECKS");
        params.list = true;
        logger.info("got arg: " + params.list);
        }
    }

    logger.info("params: " + params);

    } // loadParams()

    /**
    * An instance method that creates a cache for the checks.
    * 
    * @return      a List of descriptive messages regarding the caching
    */
    private List createChecksCache() throws CfgchkException {

    logger.info("-- ENTER -- ");
    ArrayList errmsgs = new ArrayList();
    String[] jarnames = com.sun.cluster.cfgchk.utils.CheckUtils.getAllCheckJarNames(params, logger);
    // One slot per jar. A missing jar leaves its slot null while the other jars are still loaded.
    checksCache = new ChecksCache[jarnames.length];
    JarEntry[] jarEntries = null;
    for (int i = 0; i < jarnames.length; i++) {
        String jarname = jarnames[i];
        logger.info("jarName: " + jarname);
        try {
        JarFile jf = new JarFile(jarname);
        jarEntries = com.sun.cluster.cfgchk.utils.CheckUtils.getCheckJarEntries(jf, logger);
        ChecksCache cc = new ChecksCache(jf, jarEntries);
        checksCache[i] = cc;
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException e) {
        logger.info("FileNotFoundException" + e.getMessage());
        String[] msgargs = { jarname, e.getMessage() };
        errmsgs.add(ErrorMsg.makeErrorMsg(logger, "cfgchk.error.jar.not.found", msgargs));
        //  fall through and list any other missing jars
        } catch (IOException e) {
        logger.info("IOException" + e.getMessage());
        String[] msgargs = { jarname, e.getMessage() };
        String emsg = ErrorMsg.makeErrorMsg(logger, "cfgchk.error.jar.cant.read", msgargs);
        throw new CfgchkException(emsg);
        }
    }
    logger.info("-- EXIT -- ");
    return errmsgs;
    } // createChecksCache()

    /**
    * An instance method that loads a default node list into the params.
    */
    private void loadDefaultNodelist() throws DataException {

    logger.info("-- ENTER  --");
    // This stays "localhost" unless this is a cluster node in cluster mode, in which case all
    // cluster node names are used.
    String nodelist = "localhost";

    if (params.isClusterNode) {
        if (params.isInClusterMode) {

        String[] checkNodes = null;
        try {
            checkNodes = ClusterUtils.getClusterNodenames(logger);

            nodelist = com.sun.cluster.cfgchk.utils.StringUtils.encodedStringFromStringArray(logger, checkNodes, ",");
        } catch (DataException e) {
            logger.info("DataException: " + e);
            throw e;
        }
        } else {
        logger.info("not in cluster mode");
        }
    } else {
        logger.info("not a cluster node");
    }

    params.nodeNames = nodelist;

    logger.info("-- EXIT: " + nodelist);
    } // loadDefaultNodelist()

    /**
    * An instance method that verifies that the node names are valid.
    */
    private void processNodeNames(List errmsgs) {

    logger.info("-- ENTER: " + params.nodeNames);

    boolean go = true;

    String nm = null;

    HashSet set = new HashSet();

    String nodelist = params.nodeNames;
    String[] nodes = StringUtils.stringArrayFromEncodedString(nodelist, ",");

    for (int ii = 0; ii < nodes.length; ii++) {
        logger.info("test as name: " + nodes[ii]);
        go = true;
        // An entry is tried as a node name first and, only if that fails, as a node id.
        if (go && validNodeName(nodes[ii])) {
        go = false;
        }
        if (go) {
        logger.info("test as nodeid: " + nodes[ii]);
        nm = nodeIDtoName(nodes[ii]);
        logger.info("nm: " + nm);
        if (nm != null) {
            logger.info("updating ids array from: " + nodes[ii] + " to: " + nm);
            nodes[ii] = nm;
        } else {
            // The unrecognized entry is still added to the set. The collected error is what stops
            // the run.
            logger.warning("Unrecognized node identifier: " + nodes[ii]);
            String[] msgargs = { nodes[ii] };
            errmsgs.add(ErrorMsg.makeErrorMsg(logger, "cfgchk.error.node.identifier", msgargs));
        }
        }

        // remove dupes
        set.add(nodes[ii]);
    }

    // The HashSet drops duplicates but does not keep the given order. Example: if id 1 maps to n1,
    // then "1,n1" becomes just "n1".
    int uniqueCnt = set.size();
    String[] newnodes = new String[uniqueCnt];
    int i = 0;
    String str = null;

    Iterator it = set.iterator();
    while (it.hasNext()) {
        str = (String) it.next();
        newnodes[i++] = str;
        logger.fine("final nodelist member: " + str);
    }

    String nodestr = StringUtils.encodedStringFromStringArray(logger, newnodes, ",");
    params.nodeNames = nodestr;
    logger.info("-- EXIT --");
    return;
    } // processNodeNames()

    /**
    * An instance method that maps a severity name to its severity index.
    * @return      the matching severity index, or the default for an unknown name
    */
    private int processSeverityArg(String sevname) {
    logger.info("-- ENTER: " + sevname);
    // This is the value returned for a name that matches nothing.
    int sev = 8; // invalid name--> default

    // Matching ignores case and starts at index 1, so entry 0 can never be selected.
    for (int i = 1; i < Check.SEVERITY_NAMES.length; i++) {
        if (Check.SEVERITY_NAMES[i].equalsIgnoreCase(sevname)) {
        logger.info("match: " + i);
        sev = i;
        break;
        }
    }
    logger.info("-- EXIT: " + sev);
    return sev;
    }

    /**
    * An instance method that returns whether the node name is valid.
    * @return      true if valid
    */
    private boolean validNodeName(String testName) {

    logger.info("-- ENTER -- ");

    boolean go = false;

    go = params.isClusterNodeName(testName);
    logger.info("-- EXIT: " + go);
    return go;
    }

    /**
    * An instance method given a possible node id, returns a node name.
    */
    private String nodeIDtoName(String nodeID) {

    String nm = null;
    nm = params.nodeIDtoName(nodeID);

    logger.info("found name: " + nm + " for nodeid: " + nodeID);
    return nm;
    }

    /**
    * An instance method that gets the commands result.
    */
    public CommandResult getCommandResult() {
    return commandResult;
    }

    /**
    * An instance method that initializes the logger.
    */
    private void setupLoggers(String filename, String remoteLogID, boolean debugMode)
        throws InvalidParameterException {

    // The session starts at FINE. loadDefaultParams() later replaces that with the configured
    // level.
    sessionLogFile = LoggerUtils.initTimestampFileHandler(filename, false);
    logger = LoggerUtils.initSessionLogger(sessionLogFile, "FINE");
    logger.info("Logger created: " + new Date() + " at logging level: " +
                "FINE");

    RemoteLogger.initRemoteLogger(remoteLogID, "FINE");

    }
    
    /**
    * An instance method that converts a list of error messages to a <code>CommandResult</code> object.
    */
    private CommandResult errListToCR(int errcode, List result) {
    // Each message is passed to setMessage() in list order.
    CommandResult cr = new ErrorResult(errcode);
    for (Iterator it = result.iterator(); it.hasNext();) {
        String errMsg = (String) it.next();
        logger.warning("errMsg: " + errMsg);
        cr.setMessage(errMsg);
    }
    return cr;
    }

    /**
    * Display the error result
    * @param result The Command Result error
    * @param stdout The Print Writer
    */
    private static void displayErrorResult(ErrorResult result, PrintWriter stdout) {
    // print each error message
    List msgs = result.getMessages();

    for (Iterator i = msgs.iterator(); i.hasNext();) {
        String msg = (String) i.next();
        stdout.println(msg);
    }

    }

    /**
    * A static method that instantiates and sets up/starts the program
    * as a console application.
    */
    public static void main(String[] args) {

    try {

        PrintWriter stderr = null;
        PrintWriter stdout = null;

        // Console runs never use cacao, so only the local node or explorer archives can be
        // checked.
        boolean usingCacao = false;
        boolean debugMode = false;

        // All options arrive as one '|'-separated string. If none is given, the exception handler
        // below exits with 125.
        String encodedArgs = args[0];

        stdout = new PrintWriter(System.out, true);
        stderr = new PrintWriter(System.err, true);
        Cfgchk cfgchk = new Cfgchk(encodedArgs, stdout, stderr, usingCacao, debugMode);

        CommandResult status = cfgchk.getCommandResult();

        if (status instanceof ErrorResult) {

        // print the error messages
        displayErrorResult((ErrorResult) status, stderr);
        }

        stdout.close();
        stderr.close();

        // Output streams are closed first. The exit code comes from whichever result the
        // constructor stored.
        System.exit(status.getExitCode());
    } catch (Exception e) {
        String emsg = ErrorMsg.makeErrorMsg(null, "internal.error", new String[] { e.getMessage() });
        System.err.println(emsg);
        System.exit(125);
    }

    }
}
