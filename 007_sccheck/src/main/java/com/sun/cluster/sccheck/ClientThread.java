/*
 * Runs one server's check session on its own thread. run() calls remoteOperations, which opens a
 * ClientProtocol connection, negotiates a session version, gets the matching Session and then
 * initializes and runs it. Any SCException is posted to the progress listener and counted through
 * the parent's postFailure; ProtocolExceptions are first converted to SCException so they take the
 * same path. All fields are set once in the constructor and only read afterwards.
 */
package com.sun.cluster.sccheck;

import com.sun.cluster.cfgchk.utils.CfgchkProperties;

/**
 *  ClientThread handles all operations for a given server.
 */
public class ClientThread extends Thread implements Globals {

    private ProgressListener progresslistener = null;
    private Client parent = null;
    private String publicName = null;
    private String privateName = null;
    private String resultsFilename = null;
    private String reportFilename = null;
    private boolean brief = false;
    private int minSeverity = 0;
    /**
     * Together with exploArchivePath, sent to the session only for version 2; a non-null
     * exploArchivePath makes a version 1 session fail before it starts.
     */
    private String checkListFilePath = null;
    private String exploArchivePath = null;

    private Logger logger = Logger.getLogger();
    private CfgchkProperties props = CfgchkProperties.getCfgchkProperties();

    /**
     *  constructor
     *
     */
    public ClientThread(ProgressListener c, Client p,
      String publicName, String privateName, String resultsFilename,
      String reportFilename, boolean brief, int minSeverity,
      String checkListFilePath, String exploArchivePath) {

	logger.info("ClientThread() -- ENTER -- " + publicName);

	logger.info("ClientThread() resultsFilename: " + resultsFilename);
	logger.info("ClientThread() reportFilename: " + reportFilename);
	logger.info("ClientThread() brief: " + brief);
	logger.info("ClientThread() minSeverity: " + minSeverity);
	logger.info("ClientThread() check rule file: " + checkListFilePath);
	logger.info("ClientThread() explorer archive: " + exploArchivePath);

	progresslistener = c;
	parent = p;
	this.publicName = publicName;
	this.privateName = privateName;
	this.resultsFilename = resultsFilename;
	this.reportFilename = reportFilename;
	this.checkListFilePath = checkListFilePath;
	this.exploArchivePath = exploArchivePath;
	this.brief = brief;
	this.minSeverity = minSeverity;

	logger.trace("ClientThread() -- EXIT -- " + publicName);
    }


    /**
     *  run the remote operations, reporting any failure to the parent
     */
    public void run() {

	// Only SCException is caught here, which is enough for connection and protocol errors because
	// remoteOperations rethrows every ProtocolException as SCException.
	try {
	    remoteOperations();
	} catch (SCException ex2) {
	    logger.error("ClientThread.run() SCException on: " +
		publicName + ": " + ex2.getMessage());
	    String lmsg1 = I18n.getLocalized("clientThreadRunError",
		new Object[]{publicName, ex2.getMessage()});
	    // The message goes to the listener first, then the failure is recorded with the parent;
	    // run then returns normally and the thread ends.
	    progresslistener.postErrMsg(lmsg1);
	    // if a failure occurs here, this logs the failure
	    // and lets us track the number of failures.
	    parent.postFailure(publicName);
	}
    } // run()


    /**
     * runs the client side of a session with the server.
     */
    private void remoteOperations() throws SCException {

	final String methodName = "ClientThread.remoteOperations()";

	int commonVersion = 0;
	String lmsg1 = null;
	ClientProtocol clientProtocol = null;

	try {
	    // Construction both reaches the server and connects back to it, retrying for a while; if
	    // that fails it throws ProtocolException, which is handled at the end of this method.
	    clientProtocol = new ClientProtocol(progresslistener, parent,
	      publicName, privateName, parent.getPrivateClientHostname());

	    // The client offers 2 and the result is the lower of 2 and the server's answer: a server
	    // answering 1 yields 1, one answering 3 yields 2. Any value other than 1 or 2 is rejected
	    // in the default branches below.
	    commonVersion =
		clientProtocol.getCommonVersion(2);
	    Session session = SessionFactory.getSession(commonVersion);

	    logger.trace(methodName + " initializing SessionV" +
		commonVersion);

	    switch (commonVersion) {
	    case 1:
		// make sure that we haven't been handed an  explorer
		// archive because SessionV1 doesn't support them!
		if (exploArchivePath != null) {
		    // This English text is written only to the log; the user sees the localized message
		    // built next.
		    String errMessage =
			"- " + methodName + " -\n" +
			"ERROR:   the server does not support " +
			" SessionV2 or greater which is required for custom\n" +
			"-----------------------------------";
		    logger.error(errMessage);

		    lmsg1 = I18n.getLocalized("unsupportedSessionVersion",
			new Object[]{"" + commonVersion});
		    throw new SCException(lmsg1);
		} else {
		    // use regular init()
		    session.initClient(parent, clientProtocol,
			publicName, privateName, resultsFilename, reportFilename,
			brief, minSeverity);
		}
		break;
	      case 2:
		// use custom init()
		Object args[] = {checkListFilePath, exploArchivePath};
		session.initClient(parent, clientProtocol,
		    publicName, privateName, resultsFilename, reportFilename,
		    brief, minSeverity, args);
		break;
	      default:
		logger.error(methodName + ": init: unknown version: " +
		    commonVersion);
		    lmsg1 = I18n.getLocalized("unsupportedSessionVersion",
			new Object[]{"" + commonVersion});
		    throw new SCException(lmsg1);
	    }

	    logger.info(methodName + " running SessionV" + commonVersion);

	    // common between V1 and V2
	    switch (commonVersion) {
	      // the runClient for V1 and V2 are currently the same
	      case 1:
	      case 2:
		// common
		session.runClient(progresslistener);
		break;
	      default:
		logger.error(methodName + ": run: unknown version: " +
		    commonVersion);
		lmsg1 = I18n.getLocalized("unsupportedSessionVersion",
		    new Object[]{"" + commonVersion});
		throw new SCException(lmsg1);
	    }
	} catch (ProtocolException prex) {
	    // fix up message, if necessary...
	    String rawMessage = prex.getMessage();
	    String dlMessage = rawMessage;
	    // A ProtocolException without a message gets fixed English text for the log and a
	    // localized equivalent for the user.
	    if (rawMessage == null) {
		rawMessage = "Unexpected early return from server.";
		dlMessage = I18n.getLocalized("unexpectedEarlyReturnFromServer");
	    }
	    logger.error(methodName + " in ProtocolException: " + rawMessage);
	    throw new SCException(dlMessage);
	}
    } // remoteOperations()

    /**
     *  called by parent to signal this thread to terminate
     *
     */
    public void die() {

	logger.trace("ClientThread.die(): " +
	    "killing thread for: " + publicName);
	// This only sets the thread's interrupt status; the thread is not stopped directly.
	interrupt();
    }

}
