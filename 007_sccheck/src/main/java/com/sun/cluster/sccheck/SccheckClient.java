/*
 * Runs the client side of a cluster configuration check from start to finish, driven by System
 * properties. The constructor does all the work: it loads required and optional settings, works
 * out which nodes or explorer archives to check, and starts one ClientThread per session node.
 * ClientThreads report back through the synchronized callbacks, which collect zipped explorer
 * paths, failures, exit codes and generation dates in shared fields. After the threads are joined,
 * a multi-node check runs over the collected explorers when there is more than one, and differing
 * generation dates are warned about. Fatal errors end the JVM through earlyExit with a fixed exit
 * code.
 */
package com.sun.cluster.sccheck;

import com.sun.cluster.cfgchk.utils.CfgchkProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts as both the Client and the ProgressListener handed to each ClientThread, so all per-node
 * results flow back into this one instance.
 */
public class SccheckClient implements Client, ProgressListener, Globals {

	// runtime config parms, parsed from System properties
    private boolean brief = false;
    private boolean verbose = false;
    private boolean vverbose = false;
    /**
     * Passed unchanged to each ClientThread and to the multi-node KEWrapper; stays 0 unless
     * sccheck.severity holds a valid integer.
     */
    private int minSeverity = 0;
    /**
     * Comma separated node names that limit the session; it may be given only in cluster mode.
     */
    private String hostlist = null;

    private String reportsDir = null;
    private String singleRuleFilePath = "/usr/cluster/lib/sccheck/checklist.cluster.singlenode.xml";
    private String multiRuleFilePath = "/usr/cluster/lib/sccheck/checklist.cluster.multinode.xml";
    private String explorerFilesPath = null; // comma separated list
    private boolean explorerArchiveSpecified = false;
    private String explorersgzDir = null;
    private String explorersUnpackDir = null;

    // entries in zippedExplorers are strings holding path of the zipped
    // explorer (one added by each client thread contacting its server).
    private Vector zippedExplorers = new Vector();

    // config parms, parsed from System properties
    private String clientNumber = null;
    private String clientName = null;
    private String privateClientName = null;
    private String clustername = null;
    private String clientVarTmpDir = null;
    private String xslDir = null;
    private String keLogName = null;
    private boolean clientThreadFailed = false; // see postFailure()
    private String failedNodes = null;	// set by postFailure()

    // names of nodes in current session with a server
    private int numHosts = 0; // number of sessionNames
    /**
     * Parallel to sessionPublicNames: slot i holds the date reported by the host at
     * sessionPublicNames[i], or stays null if that host never reported one.
     */
    private String genDates[] = null;
    /**
     * All cluster node names from the required defines; public and private entries are paired by
     * index.
     */
    private String clusterPublicNames[] = null;
    private String clusterPrivateNames[] = null;
    /**
     * Nodes actually contacted in this run, again paired by index; they are rebuilt by the
     * constructor and by the hostlist expansion methods.
     */
    private String sessionPublicNames[] = null;
    private String sessionPrivateNames[] = null;
    /**
     * Chooses between the two hostlist expansion paths and the wording of exit code 105.
     */
    private boolean inClusterMode = true;

    // server's final exit state
    private int maxServerExitCode = 0;
    // KEWrapper's return code, kept on client:
    private int multiReportExitCode = 0;

    /**
     * Opened by the constructor and closed either at its end or in earlyExit.
     */
    private Logger logger = null;
    private CfgchkProperties dfltProps = null;

    /**
     * implements Client interface for getLocale*()
     */
    @Override
    public String getLocaleLang() {
        return Locale.getDefault().getLanguage();
    }
    @Override
    public String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }
    @Override
    public String getLocaleVariant() {
        return Locale.getDefault().getVariant();
    }
    @Override
    public String getAuth() { return null; }
    @Override
    public String getPrivateClientHostname() { return privateClientName; }
    @Override
    public String getClusterName() { return clustername; }

    /*
     * used to run the entire CLIENT-side of sccheck; ie, start from
     * nothing client-side, interact with servers, and run KE on explorers.
     */
    public SccheckClient() {

        // Set when more than one explorer archive is given; it then skips the per-node remote
        // operations and the generation date comparison.
        boolean doOnlyMultiNode = false;

	// default the client number if it isn't set in system properties,
        // so the client log can be opened right away.
        clientNumber = System.getProperty("sccheck.clientnumber");
        // clientVarTmpDir is filled only on this default path; a supplied client number leaves it
        // null.
        if (clientNumber == null) {
            clientNumber = "0";
            clientVarTmpDir = "/var/cluster/sccheck/tmp/client." + clientNumber;
        }

        // A missing or unreadable defaults file leaves dfltProps null, and the LOGGING lookup
        // below then falls back to false.
        try {
            dfltProps = CfgchkProperties.getCfgchkProperties("/etc/default/sccheck");
        } catch(IOException ioe) {
            // ok, no log yet...
        }
        // This flag controls both the client log and, below, whether KE logging is discarded.
        boolean keClientLogging =
                    CfgchkProperties.booleanFromProps("LOGGING", false, dfltProps);

        logger = new Logger("/var/cluster/logs/sccheck/client.log." + clientNumber, keClientLogging);

        logger.info("SccheckClient() -- ENTER; clientNumber: " + clientNumber);

        logger.info("SccheckClient() java version: " +
                    System.getProperty("java.version"));

        // without client logging, KE logging is sent to /dev/null
        if (!keClientLogging) {
            // Because this runs before checkRequiredDefines, ke.client.log always counts as
            // defined when client logging is off.
            System.setProperty("ke.client.log", "/dev/null");
        }

        // Missing required properties end the run with exit code 103. Later steps rely on the
        // fields this fills, such as the cluster node names.
        try {
            checkRequiredDefines();
        } catch (SCException sce) {
            String msg = sce.getMessage();
            logger.error("SccheckClient() usage error: " + msg);
            earlyExit(103, msg);
        }

        // A missing explorer file named in sccheck.explorerFilesPath ends the run with exit code
        // 102.
        try {
            loadOptionalDefines();
        } catch (SCException sce) {
            String msg = sce.getMessage();
            logger.error("SccheckClient() error: " + msg);
            earlyExit(102, msg);
        }

	// The explorer list is built before the session is chosen, because its size decides between
	// single-node and multi-node-only runs.
	if(explorerFilesPath!=null) {
		expandExplorerList();
		explorerArchiveSpecified = true;
	}

        logger.info("explorer archive specified : "+ explorerArchiveSpecified);

        // With exactly one archive, or none, the session starts as just the local client. When no
        // archive is given, expandHostlist below replaces this.
        if(zippedExplorers.size()>1) {
                logger.trace("More than one explorer archives specified=> jump to  multi nodes checks");
		doOnlyMultiNode=true;
	}
	else{  // not more than one explorer archive specified
                sessionPublicNames = new String[1];
                sessionPrivateNames = new String[1];

                sessionPublicNames[0] = clientName;
                sessionPrivateNames[0] = privateClientName;
	}

        logger.info("do only multi node check : "+doOnlyMultiNode);

	// the hostlist is only expanded when no explorer archive was specified
        if(!explorerArchiveSpecified)
                try {
                        // A hostlist name that is not a cluster member, an empty hostlist, or any
                        // hostlist outside cluster mode ends the run with exit code 105.
                        expandHostlist();
                } catch (SCException sce) {
                        String msg = sce.getMessage();
                        logger.error("SccheckClient() bad hostname: " + msg);
                        earlyExit(105, msg);
                }

	// run single-node checks unless only multi-node checks apply
        if (!doOnlyMultiNode) {
            // With a single archive, every session thread receives that archive's path; otherwise
            // each thread is given null.
            try {
                if (!explorerArchiveSpecified)
                    remoteOperations(sessionPublicNames, sessionPrivateNames, null);
                else {
                    remoteOperations(sessionPublicNames, sessionPrivateNames, (String)zippedExplorers.get(0));
                }
            }

            catch (SCException sce) {
                String msg = sce.getMessage();
                logger.error("SccheckClient() remote ops exception: " + msg);

                // Exit code 107 means at least one node thread reported a failure through
                // postFailure; any other remote error exits with 108.
                if (clientThreadFailed) {
                    earlyExit(107, msg);
                }
                else {
                    earlyExit(108, msg);
                }
            }
        }

        // zippedExplorers can reach more than one entry either from the archive list or from
        // ClientThreads calling addZippedExplorer during remoteOperations, so a normal multi-node
        // cluster run also gets here.
        if (zippedExplorers.size() > 1) {
            logger.trace("SccheckClient(): " + clustername +
                        ": running multi-node checks");
            try {
                // The multi-node result is kept apart from the per-server codes, and getExitCode
                // later reports the larger of the two.
                multiReportExitCode = runKE(zippedExplorers, multiRuleFilePath);
            }

            catch (WrapperException wex) {
                logger.error("SccheckClient() in WrapperException wex2: " +
                            wex.getMessage());
                earlyExit(108, wex.getMessage());
            }
        }
        else
            logger.trace(clustername + ": skipping multi-node checks");

	// genDates[] is only filled during the remote operations above
        if(!doOnlyMultiNode)
		compareGenDates();

        logger.trace("SccheckClient() --EXIT-- " + maxServerExitCode);
        // Reached only when no earlyExit fired; main then reads the exit code from the finished
        // object.
        logger.close();
    }

    /**
     * Collects the names of all missing required properties into one comma separated list, so a
     * single error message names every gap. Only after all are present does it copy them into
     * fields and split the node name lists. The gunzip and tar values are only checked and logged
     * here.
     */
    private void checkRequiredDefines() throws SCException {
        /* NOTE: it would've been nice if this were able to
         * highlight errors other than missing requiredDefines;
         * ie, hostnames that can't be resolved
         */

        String misFileList = null;
        // Each name in this list must be present as a System property, in any non-null form, for
        // the run to proceed.
        Vector requiredDefines = new Vector();
        requiredDefines.addElement("sccheck.clustermode");
        requiredDefines.addElement("sccheck.clustername");
        requiredDefines.addElement("sccheck.localname");
        requiredDefines.addElement("sccheck.privatelocalname");
        requiredDefines.addElement("sccheck.publicnodenames");
        requiredDefines.addElement("sccheck.privatenodenames");
        requiredDefines.addElement("sccheck.outputDir");
        requiredDefines.addElement("sccheck.explorersgzDir");
        requiredDefines.addElement("sccheck.explorersUnpackDir");
        requiredDefines.addElement("sccheck.gunzip");
        requiredDefines.addElement("sccheck.tar");
        requiredDefines.addElement("ke.client.log");
        requiredDefines.addElement("ke.client.xsldir");

        Enumeration reqDefList = requiredDefines.elements();
        String reqDef = null;
        // For example, if only sccheck.tar and ke.client.xsldir are unset, misFileList becomes
        // "sccheck.tar, ke.client.xsldir".
        while (reqDefList.hasMoreElements()) {
            reqDef = (String)reqDefList.nextElement();
            if (System.getProperty(reqDef) == null) {
                if (misFileList == null) {
                    misFileList = reqDef;
                }
                else {
                    misFileList += ", " + reqDef;
                }
            }
        }

        if (misFileList != null) {
            String msg = I18n.getLocalized("requiredDefinesMissing",
                                new Object [] { misFileList });
            throw new SCException(msg);
        }

        clustername = System.getProperty("sccheck.clustername");
        logger.info("SccheckClient.checkRequiredDefines() clustername: " +
                    clustername);

        clientName = System.getProperty("sccheck.localname");
        logger.info("SccheckClient.checkRequiredDefines() clientName: " +
                    clientName);

        privateClientName = System.getProperty("sccheck.privatelocalname");
        logger.info("SccheckClient.checkRequiredDefines()" +
                    " private clientName: " + privateClientName);

        // Safe to split here because the check above guarantees both properties are non-null.
        clusterPublicNames = preProcessNodeNames(
                    System.getProperty("sccheck.publicnodenames"));

        clusterPrivateNames = preProcessNodeNames(
                    System.getProperty("sccheck.privatenodenames"));

        reportsDir = System.getProperty("sccheck.outputDir");

        explorersgzDir = System.getProperty("sccheck.explorersgzDir");

        explorersUnpackDir = System.getProperty("sccheck.explorersUnpackDir");

        // Boolean.getBoolean yields true only when the property equals "true", ignoring case, so
        // any other value selects non-cluster mode.
        inClusterMode = Boolean.getBoolean("sccheck.clustermode");
        logger.info("SccheckClient.checkRequiredDefines() inClusterMode: " +
                    inClusterMode);

        logger.info("SccheckClient.checkRequiredDefines() gunzip: " +
                    System.getProperty("sccheck.gunzip"));

        keLogName = System.getProperty("ke.client.log");
        logger.info("SccheckClient.checkRequiredDefines() keLogName: " +
                    keLogName);

        xslDir = System.getProperty("ke.client.xsldir");
        logger.info("SccheckClient.checkRequiredDefines() xslDir: " +
                    xslDir);

        // doesn't collect the gunzip and tar sysProperties
    }

    /**
     * Reads settings that have defaults, then checks that every comma separated explorer archive
     * path exists as a file. The first missing path throws, so later paths are not checked.
     */
    private void loadOptionalDefines() throws SCException {
        String temp;

        brief = Boolean.getBoolean("sccheck.brief");
        logger.info("SccheckClient.loadOptionalDefines() brief: " +
                    brief);

        verbose = Boolean.getBoolean("sccheck.verbose");
        logger.info("SccheckClient.loadOptionalDefines() verbose: " +
                    verbose);

        vverbose = Boolean.getBoolean("sccheck.vverbose");
        logger.info("SccheckClient.loadOptionalDefines() vverbose: " +
                    vverbose);

        hostlist = System.getProperty("sccheck.hostlist");
        logger.info("SccheckClient.loadOptionalDefines() hostlist: " + hostlist);

        minSeverity = 0; // this is the default
        Integer severity;
        // Integer.getInteger returns null when the property is absent or not a valid integer, and
        // the default of 0 then stays.
        if ((severity = Integer.getInteger("sccheck.severity")) != null) {
            minSeverity = severity.intValue();
        }
        logger.info("SccheckClient.loadOptionalDefines() minSeverity: " +
                    minSeverity);

        if((temp = System.getProperty("sccheck.singleNodecheckFilePath")) != null){
            singleRuleFilePath = temp;
            logger.info("SccheckClient.loadOptionalDefines() single mode rule file path: "
                        + singleRuleFilePath);
        }

        if((temp = System.getProperty("sccheck.multiNodeModecheckFilePath")) != null){
           multiRuleFilePath = temp;
                   logger.info("SccheckClient.loadOptionalDefines() multi mode rule file path: "
                        + multiRuleFilePath);
        }

        explorerFilesPath = System.getProperty("sccheck.explorerFilesPath");
        logger.info("SccheckClient.loadOptionalDefines() explorer input files path: "
            + explorerFilesPath);

        // Empty tokens are skipped by StringTokenizer, so "a,,b" checks only a and b.
        if (explorerFilesPath != null)
            for (StringTokenizer st = new StringTokenizer(explorerFilesPath, ","); st.hasMoreTokens(); ) {
                String explorerFile = st.nextToken();
                if(!(new File(explorerFile)).exists()){
                    String msg = I18n.getLocalized("explorerFileNotFound",
                        new Object [] { explorerFile });
                    throw new SCException(msg);
                }
            }
    }

    /**
     * Fills sessionPublicNames and sessionPrivateNames according to the mode; either helper may
     * throw, with the offending name or hostlist as the message.
     */
    private void expandHostlist() throws SCException {
        // we grovel for System.getProperty("sccheck.clustermode"), and if it's
        // missing or false, then we check in with the local server only.
        if (inClusterMode) {
            expandHostlistClusterMode();
        }
        else {
            expandHostlistNonClusterMode();
        }
        logger.info("SccheckClient.expandHostlist() -- sessionPublicNames: " +
            Utils.dumpStringArray(sessionPublicNames));
        logger.info("SccheckClient.expandHostlist() -- sessionPrivateNames: " +
            Utils.dumpStringArray(sessionPrivateNames));
    }

    /**
     * Starts one ClientThread per session node, all at once, then blocks until every one has
     * finished. The arrays must be the same length, and genDates is reallocated to match them
     * before any thread can call addGenDate. Throws if interrupted or if any thread posted a
     * failure.
     */
    private void remoteOperations(String pubNames[], String privNames[],String zippedExplorer) throws SCException {
        logger.info("SccheckClient.remOps(): " +
                    Utils.dumpStringArray(pubNames) + " / " +
                    Utils.dumpStringArray(privNames));

	// Reported at verbose level 1, so it is only printed when verbose or vverbose output is on.
	if(zippedExplorer !=null)
		postProgress(1, "preparing to run checksagainst specified explorer archive"+zippedExplorer );

        // initialized here, once the number of hosts is known
        numHosts = pubNames.length;
        // Allocating this before the threads start makes sure their addGenDate callbacks find a
        // slot for each session host.
        genDates = new String[numHosts];

        ClientThread clientThreads[] = new ClientThread[numHosts];

        for (int ndx = 0; ndx < numHosts; ndx++) {

            String clientThreadNode = pubNames[ndx];
            String clientThreadPrivNode = privNames[ndx];
            // For node n1 with explorersgzDir /x and reportsDir /r this gives /x/n1.expl.gzip and
            // /r/sccheck-results.n1.
            String explorersIn = explorersgzDir + "/" +
                        clientThreadNode + ".expl.gzip";
            String reportFileName = reportsDir + "/" + "sccheck-results" +
                        "." + clientThreadNode;

            logger.info("SccheckClient.remOps() reportsDir: " + reportsDir);
            logger.info("SccheckClient.remOps() CLIENT_REPORTNAME: sccheck-results");
            logger.info("SccheckClient.remOps() reportFilename: " +
                        reportFileName);

            logger.info("SccheckClient.remOps() new thread for: " +
                        clientThreadNode + "/" + clientThreadPrivNode);

	    if(explorerArchiveSpecified==false){
            	postProgress(1, I18n.getLocalized("requestingExplorerAndNodeReportFrom",
                	new Object [] { clientThreadNode }));
		}

            // This instance is passed twice, as Client and as ProgressListener, so thread
            // callbacks land on the synchronized methods below.
            clientThreads[ndx] = new ClientThread(this, this,
                        clientThreadNode, clientThreadPrivNode,
                        explorersIn, reportFileName,
                        brief, minSeverity, singleRuleFilePath,zippedExplorer);

            clientThreads[ndx].start();

	}
        // An interrupt while waiting has already stopped the threads in waitForClientThreads; here
        // it is turned into an SCException.
        try {
            waitForClientThreads(clientThreads);
        }
        catch (InterruptedException ie) {
            logger.error("SccheckClient.remOps() InterruptedException");

            String emsg = I18n.getLocalized("interruptionBeforeRequestsCompleted");
            throw new SCException(emsg);
        }

        // any failed node aborts the run
        if (clientThreadFailed) {
            // failedNodes lists each failed node once per postFailure call, in arrival order, for
            // example "n2,n3".
            logger.error("SccheckClient.remOps() failedNodes: " + failedNodes);
            throw new SCException(failedNodes);
        }

        logger.trace("SccheckClient.remOps() -- EXIT -- ");
    }

    /**
     * Runs the multi-node rule file over all collected explorers through one KEWrapper, writing
     * one cluster-wide report, and returns the wrapper's maximum severity as the exit code.
     */
    private int runKE(Vector explorers, String ruleFilePath)
                throws WrapperException {
        logger.trace("SccheckClient.runKE() --ENTER--");

        // The report is named after the cluster, for example /r/sccheck-results.clus1, unlike the
        // per-node reports.
        String reportFileName = reportsDir + "/" + "sccheck-results" +
                        "." + clustername;
        int clientExitCode = 0;

        postProgress(1, I18n.getLocalized("startingMultiNodeChecks"));

        /* order of params is (client, reportfilename, explorers,
         * explorersDir, brief, severity, ke.client.log, ke.client.xsldir)
         */
        logger.trace("SccheckClient.runKE() about to make KEWrapper");
        logger.info("SccheckClient.runKE() explorersUnpackDir: " +
            explorersUnpackDir);
        KEWrapper multiWrapper = null;

        try {
            // Arguments follow the order in the comment above: client, report file, explorers,
            // unpack directory, brief flag, severity, KE log and XSL directory.
            multiWrapper = new KEWrapper(this, reportFileName, explorers,
                        explorersUnpackDir, brief, minSeverity,
                        keLogName, xslDir);

            multiWrapper.runKE(ruleFilePath);

            postProgress(1,
                        I18n.getLocalized("multiNodeChecksFinished"));

            // done with the unpacked explorers; don't leave them on the client
            multiWrapper.removeUnpackedExplorers();
        }

        catch (WrapperException wex) {
            logger.error("SccheckClient.runKE() in WrapperException wex: " +
                        wex.getMessage());
            // Rethrown with only the message; the constructor turns this into exit code 108.
            throw new WrapperException(wex.getMessage());
        }

        // Read only after a successful run; a wrapper failure has already left the method.
        clientExitCode = multiWrapper.getMaxSeverity();

        logger.trace("SccheckClient.runKE() --EXIT: " +
                    clientExitCode);

        return clientExitCode;

    }

    /**
     * Compares each host's generation date with the first host's and warns once, at the first
     * difference; identical dates give no output.
     */
    private void compareGenDates() {
        logger.trace("SccheckClient.compareGenDates() -- ENTER -- ");

        String parentDate = genDates[0];
        // Starting at index 0 compares the first entry with itself, which always matches, so only
        // later entries can trigger the warning.
        for (int ndx = 0; ndx < genDates.length; ndx++) {
            if (!parentDate.equals(genDates[ndx])) {
                warnGenDates();
                break;
            }
        }

        logger.trace("SccheckClient.compareGenDates() -- EXIT -- ");
    }


    /**
     * returns the larger of the server and multi-node exit codes.
     */
    public int getExitCode() {
        int tempInt = 0;

        // Ties go to the server code, which is the same value anyway; for example 2 from the
        // servers and 3 from the multi-node run give 3.
        if (getMaxServerExitCode() >= getMultiReportExitCode()) {
            tempInt = getMaxServerExitCode();
        }
        else {
            tempInt = getMultiReportExitCode();
        }

        return tempInt;
    }

    private void earlyExit(int exitCode) {
        earlyExit(exitCode, null);
    }

    /**
     * Maps the exit code to a message key, prints a localized error line to stderr, closes the
     * log, and ends the JVM with that same code. Codes outside the switch use unknownError but
     * still exit with the code given.
     */
    private void earlyExit(int exitCode, String param) {
        String exitCText = "";
        switch (exitCode) {
            case 101:
                exitCText = "permissionDenied";
                break;
            case 102:
                exitCText = "componentError";
                break;
            case 103:
                exitCText = "internalInvocationError";
                break;
            case 104:
                exitCText = "unableToLoadClusterData";
                break;
            case 105:
                // Code 105 is raised for both hostlist problems, so the mode selects the matching
                // message.
                if (inClusterMode)
                    exitCText = "noClusterNodeNameMatching";
                else
                    exitCText = "hostlistNotAllowedInNonClusterMode";
                break;
	    case 107:
                exitCText = "unableToRunChecksOn";
                break;
            case 108:
                exitCText = "internalError";
                break;
            default:
                exitCText = "unknownError";
        }

        // The program name used in user messages defaults to "sccheck"; postProgress and
        // postErrMsg use the same rule.
        String progname = System.getProperty("sccheck.progname");
        if (progname == null) {
            progname = "sccheck";
        }
        String msg = I18n.getLocalized("earlyExitFormat",
                    new Object [] { progname,
                                    I18n.getLocalized(exitCText),
                                    param });

        System.err.println(msg);

        logger.info("SccheckClient.earlyExit() called with code " +
                    exitCode + " (" + param + ")");

        logger.close();

        // Never returns, so callers' code after earlyExit does not run.
        System.exit(exitCode);
    }

    // ********* methods implementing callback's from ClientThread   **********

    /**
     * method used by ClientThread classes to append their gzipped entries
     * to the Vector 'zippedExplorers'
     */
    @Override
    public synchronized void addZippedExplorer(String gzFilePath) {
        // Synchronized because several ClientThreads may add their paths at the same time; the
        // size of this Vector later decides whether multi-node checks run.
        zippedExplorers.addElement(gzFilePath);
    }

    /* called by ClientThread when a node fails; the nodes are collected
     * in failedNodes as a comma separated string
     */
    @Override
    public synchronized void postFailure(String node) {
        // The flag is checked after all threads are joined, and a set flag makes remoteOperations
        // throw, leading to exit code 107.
        clientThreadFailed = true;
        if (failedNodes == null) {
            failedNodes = node;
        }
        else {
            failedNodes += "," + node;
        }
    }

    /* method used by ClientThread classes to add their exit codes back
     * to ServerExitCode once they complete their remote controls and/or
     * KE wrapper runs. Keep largest.
     */
    @Override
    public synchronized void addServerExitCode(String host, int exitCode) {
        logger.info("SccheckClient.addServerExitCode(): " + exitCode + " from " + host);
        // Keeps the maximum, so codes 0, 3 and 1 from three hosts leave 3.
        if (exitCode > maxServerExitCode) {
            maxServerExitCode = exitCode;
        }
        logger.info("SccheckClient.addServerExitCode() maxServerExitCode: " +
                    maxServerExitCode);
    }

    /**
     * method used by ClientThread classes to add their genDate's back
     * to the genDate array so they can be compared. We make the assumption
     * that the public NAME isn't null, and it won't match.
     */
    @Override
    public synchronized void addGenDate(String host, String genDate) {
        logger.info("SccheckClient.addGenDate(): " + genDate +
                    " from " + host);

        // Finds the host's slot by its public name; an unmatched host is only logged, and its
        // genDates slot stays as it was.
        boolean match = false;
        for (int ndx = 0; ndx < sessionPublicNames.length; ndx++) {
            if (sessionPublicNames[ndx].equals(host)) {
                genDates[ndx] = genDate;
                match = true;
                logger.info("SccheckClient.addGenDate() match: " +
                            host);
                break;
            }
        }

        // do some debugging
        if (!match) {
            logger.error("SccheckClient.addGenDate() couldn't match " +
                        host + " in sessionPublicNames[]");
        }

        logger.trace("SccheckClient.addGenDate() -- EXIT --");
    }

    /* the following methods are callbacks from components
     * wishing to report progress of their actions to the user.
     */
    @Override
    public synchronized void postProgress(int verbose, String prog) {
        logger.info("postProgress: (verbose: " + verbose + ") " +
                    prog);
        // The argument shadows the verbose field, so this.verbose is used for the flag. Level 0
        // always prints, level 1 needs verbose or vverbose, and any higher level prints only with
        // vverbose.
        if ((verbose == 0) || vverbose || ((verbose == 1) && this.verbose)) {
            String progname = System.getProperty("sccheck.progname");
            if (progname == null) {
                progname = "sccheck";
            }
            String msg = I18n.getLocalized("postProgressFormat",
                        new Object [] { progname, prog });
            System.out.println(msg);
        }
    }

    @Override
    public synchronized void postErrMsg(String err) {
        // Every error is logged and printed to stderr regardless of verbosity settings.
        String progname = System.getProperty("sccheck.progname");
        if (progname == null) {
            progname = "sccheck";
        }
        logger.info("postErrMsg: " +
                    err);
        String msg = I18n.getLocalized("postErrMsgFormat",
                    new Object [] { progname, err });
        System.err.println(msg);
    }

    // *********************** private support methods **********************

    private String[] preProcessNodeNames(String commasStr) {
        // Splits a comma separated list into an array sized by the token count, so empty entries
        // such as in "n1,,n2" are dropped rather than stored as empty strings.
        StringTokenizer currNodes = new StringTokenizer(commasStr, ",");
        int numHosts = currNodes.countTokens();
        int ndx = 0;
        String retVal[] = new String[numHosts];

        while(currNodes.hasMoreTokens()) {
            retVal[ndx++] = currNodes.nextToken();
        }

        return retVal;
    }

    /**
     * Rebuilds zippedExplorers from explorerFilesPath in the order given, so later ClientThread
     * additions are appended after these entries.
     */
    private void expandExplorerList(){

	if(!zippedExplorers.isEmpty())
		zippedExplorers.clear();

        logger.trace("SccheckClient() > expanding explorer archives list");
	StringTokenizer tokenizer = new StringTokenizer(explorerFilesPath, ",");
	String zippedExp = null;
	while (tokenizer.hasMoreTokens()) {
       	    zippedExp = tokenizer.nextToken();
            // A token is added only when Utils.stringIsUnique accepts it against the entries
            // already collected.
            if (Utils.stringIsUnique(zippedExplorers,zippedExp)){
                logger.trace("SccheckClient() > adding " + zippedExp);
		zippedExplorers.add(zippedExp);
	    }
	}

    }
    /**
     * With no hostlist, the session is every cluster node. Otherwise the hostlist is cut down to
     * distinct names in first-seen order, and each must equal a cluster public name, whose private
     * name at the same index is used. For example, hostlist "n2,n1,n2" with public "n1,n2" and
     * private "p1,p2" gives ["n2","n1"] and ["p2","p1"]. A name that is not a member throws with
     * that name.
     */
    private void expandHostlistClusterMode() throws SCException {
        int h = 0;

        if (hostlist == null) {
            h = clusterPublicNames.length;
            sessionPublicNames = new String[h];
            sessionPrivateNames = new String[h];

            for (int ndx = 0; ndx < h; ndx++) {
                sessionPublicNames[ndx] = clusterPublicNames[ndx];
                sessionPrivateNames[ndx] = clusterPrivateNames[ndx];
            }
        }

        else {
            StringTokenizer hostlistStr;
            StringBuffer patsBuffered = null;
            String nextToken = null;

            // weed out dups while reassembling hostlist
            hostlistStr = new StringTokenizer(hostlist, ",");
            // Duplicates are dropped while the first occurrence keeps its place, and patsBuffered
            // is rebuilt with single commas.
            Vector dupFreeNames = new Vector();
            while (hostlistStr.hasMoreTokens()) {
                nextToken = hostlistStr.nextToken();
                if (!dupFreeNames.contains(nextToken)) {
                    dupFreeNames.add(nextToken);
                    if (patsBuffered == null) {
                        patsBuffered = new StringBuffer();
                    }
                    else {
                        patsBuffered.append(",");
                    }
                    patsBuffered.append(nextToken);
                }
            }

            // A hostlist of only commas yields no tokens, so patsBuffered stays null and the run
            // ends through exit code 105.
            if (patsBuffered == null) {
                logger.error("SccheckClient.expandHostlistClusterMode()" +
                            " no hostnames in hostlist: " + hostlist);
                throw new SCException(hostlist);
            }

            // Tokenizing the rebuilt string again gives the distinct count needed to size the
            // session arrays.
            hostlistStr = new StringTokenizer(patsBuffered.toString(), ",");
            h = hostlistStr.countTokens();
            String newNames[] = new String[h];
            sessionPublicNames = new String[h];
            sessionPrivateNames = new String[h];

            int ndx = 0;
            while (hostlistStr.hasMoreTokens()) {
                newNames[ndx++] = hostlistStr.nextToken();
            }

            // reset clientNames arrays, scanning for matching client names
            // as well as actual cluster public host names and their privates
            boolean isClusterMember = false;
            for (ndx = 0; ndx < sessionPublicNames.length; ndx++) {
                isClusterMember = false;
                for (int ndx2 = 0; ndx2 < clusterPublicNames.length; ndx2++) {
                    if (newNames[ndx].equals(clusterPublicNames[ndx2])) {
                        sessionPublicNames[ndx] = newNames[ndx];
                        // The private name comes from the matched cluster index, not from the
                        // hostlist position.
                        sessionPrivateNames[ndx] = clusterPrivateNames[ndx2];
                        isClusterMember = true;
                        break;
                    }
                }
                if (!isClusterMember) {
                    logger.error("SccheckClient.expandHostlistClusterMode()" +
                                " hostname not a cluster member: " + newNames[ndx]);

                    throw new SCException(newNames[ndx]);
                }
            }
        }
    }

    /**
     * Outside cluster mode only the local node is checked, and any hostlist is rejected with the
     * hostlist as the message.
     */
    private void expandHostlistNonClusterMode() throws SCException {
        if (hostlist != null) {
            /* can't use hostlist in !clustermode
             */
            throw new SCException(hostlist);
        }

        sessionPublicNames = new String[1];
        sessionPrivateNames = new String[1];
        sessionPublicNames[0] = clientName;

        // The private name is "localhost" rather than privateClientName in this mode.
        sessionPrivateNames[0] = "localhost";
    }

    /**
     * Joins each thread in array order. If interrupted, it calls die() on every thread, including
     * those already finished, and rethrows so the caller can end the run.
     */
    private void waitForClientThreads(ClientThread clientThreads[])
                throws InterruptedException {

        logger.trace("SccheckClient.waitForClientThreads() -- ENTER -- ");
        int llen = clientThreads.length;

        try {
            for (int ndx = 0; ndx < llen; ndx++) {
                clientThreads[ndx].join();
            }
        }

        catch (InterruptedException ie) {
            logger.error("SccheckClient.waitForClientThreads() InterruptedException");
            for (int ndx = 0; ndx < llen; ndx++) {
                clientThreads[ndx].die();
            }

            throw ie;
        }

        logger.trace("SccheckClient.waitForClientThreads() -- EXIT -- ");
    }

    /**
     * Prints a level-0 warning that always appears, then the per-host dates at level 1, which show
     * only with verbose or vverbose output.
     */
    private void warnGenDates() {
        logger.trace("SccheckClient.warnGenDates() -- ENTER -- ");

        postProgress(0, I18n.getLocalized("warnGenDates"));
        // Suggests rerunning for details only when the per-host lines below would be hidden.
        if (!verbose && !vverbose) {
            postProgress(0, I18n.getLocalized("rerunWithVVForMoreDetails"));
        }

        // Each line pairs a session public name with its date by index, for example "n1:" with
        // n1's date.
        for (int ndx = 0; ndx < genDates.length; ndx++) {
            postProgress(1,
                        I18n.getLocalized("showGenDate",
                                new Object [] {
                                        sessionPublicNames[ndx] + ":",
                                        genDates[ndx]}));
        }
        logger.trace("SccheckClient.warnGenDates() -- EXIT -- ");
    }

    private int getMultiReportExitCode() {
        return multiReportExitCode;
    }

    private int getMaxServerExitCode() {
        return maxServerExitCode;
    }

    /**
     * All checking happens in the constructor; the process then exits with the larger of the
     * server and multi-node codes, unless earlyExit already ended it.
     */
    public static void main(String[] args) {
        SccheckClient client = new SccheckClient();
        System.exit(client.getExitCode());
    }
}
