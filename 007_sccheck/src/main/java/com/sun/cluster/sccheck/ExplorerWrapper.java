/*
 * Runs the explorer_wrapper helper and returns the path of the gzipped archive it produces.
 * runExplorer either executes "explorer_wrapper run" and then asks for the archive name, or, when
 * the EXPLORER_SKIP property is true, reuses an existing archive whose path starts with the
 * reported unpacked directory, falling back to a full run otherwise. execExplorer forwards the
 * helper's stdout and stderr lines to the progress listener as they arrive and turns a nonzero
 * exit status into WrapperException. The two name queries run the helper with "gzipname" or
 * "dirname" through Utils.runCmdOneString.
 */
package com.sun.cluster.sccheck;

import com.sun.cluster.cfgchk.utils.CfgchkProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExplorerWrapper implements Globals {

    private ProgressListener progressListener = null;
    /**
     * Holds either "" or the given id followed by ": ", so messages can prepend it directly; for
     * example "node1" becomes "node1: ".
     */
    private String originID = null;

    private Logger logger = Logger.getLogger();
    private CfgchkProperties props = CfgchkProperties.getCfgchkProperties();

    /**
     *  originID, if given, prefixes progress messages
     */
    public ExplorerWrapper(ProgressListener c, String o) {

	progressListener = c;
	originID = o;
	if (originID == null) {
	    originID = "";
	} else {
	    originID = originID + ": ";
	}
    }


    /**
     *  Run explorer, or not, depending on skip variable,
     *  and return the file name of the tarball.
     */
    public String runExplorer()
      throws WrapperException {

	final String methodName = "ExplWrapper.runExplorer()";

	logger.trace(methodName + " -- ENTER-- " );

	String fname = null;
	String dname = null;

	// Defaults to false, so the helper runs unless the property explicitly says to skip it.
	boolean skip = CfgchkProperties.booleanFromProps("EXPLORER_SKIP",
	    false, props);
	logger.info(methodName + " explorer.skip: " + skip);

	if (!skip) {
	    execExplorer();
	    fname = getExplorerGzipName();
	} else {
	    // but if skipping explorer, then:
	    // check - that a *packed* explorer exists
	    // check - that when unpacked, it's in the place that
	    // sccheck will expect to find it.
	    try {
		logger.trace(methodName + " skip requesting fnname");
		fname = getExplorerGzipName();
		logger.info(methodName + " fname for skip: " + fname);

		logger.trace(methodName + " skip requesting dirname");
		dname = getExplorerDirname();
		logger.info(methodName + " dname for skip: " + dname);

		// This is only a prefix test: a directory "/a/b" and an archive "/a/b.tar.gz" pass, while
		// "/c/b.tar.gz" fails and forces a fresh run.
		if (fname.startsWith(dname) == false) {
		    logger.trace(methodName + " dname/fname mismatch; " +
			"forcing explorer run");
		    // Throwing here reuses the catch below, so a mismatch is handled the same way as a
		    // failed name query.
		    throw new WrapperException();
		}
		String lmsg0 = I18n.getLocalized("usingExistingExplorerResults",
		    new Object[] {originID});
		progressListener.postProgress(0, lmsg0);
	    } catch (WrapperException ex) {
		logger.info(methodName + " valid explorer results " +
		    "(both packed & unpacked) not found: forcing explorer run");
		// Errors from the forced run are not caught again and propagate to the caller.
		execExplorer();
		fname = getExplorerGzipName();
	    } // catch
	} // if-else

	logger.trace(methodName + " -- EXIT--: " + fname);
	return(fname);
    } // runExplorer()


    /**
     * return the directory where results have been unpacked.
     *
     */
    public String getExplorerDir()
      throws WrapperException {

	final String methodName = "ExplWrapper.getExplorerDir()";
	logger.trace(methodName + " -- ENTER--");
	String dirname = getExplorerDirname();
	logger.info(methodName + " -- EXIT--: " + dirname);
	return(dirname);
    } // getExplorerDir()


    /**
     *  Execute explorer_wrapper and massage the output
     *
     */
    private void execExplorer()
      throws WrapperException {

	final String methodName = "ExplWrapper.execExplorer()";

	logger.trace(methodName + " -- ENTER-- " );

	int retval = 0;
	Process explorerRun = null;

	try {
	    // Passing an argument array runs the helper at its absolute path with no shell parsing of
	    // the arguments.
	    final String [] cmdArray = {
	        "/usr/cluster/lib/sccheck/explorer_wrapper",
		"run"
	    };

	    logger.info(methodName + " cmdArray: " +
		Utils.dumpStringArray(cmdArray));

	    //
	    // start process
	    //
	    explorerRun = Runtime.getRuntime().exec(cmdArray);

	    //
	    // setup streams to stderr and stdout
	    //
	    InputStream stdIn = explorerRun.getInputStream();
	    InputStreamReader isr1 = new InputStreamReader(stdIn);
	    BufferedReader br1 = new BufferedReader(isr1);

	    InputStream errIn = explorerRun.getErrorStream();
	    InputStreamReader isr2 = new InputStreamReader(errIn);
	    // stderr is read on its own thread so the child process is not left blocked on a full
	    // stderr pipe while this thread waits for stdout.
	    final BufferedReader br2 = new BufferedReader(isr2);
	    // Vector's methods are synchronized, which lets the reader thread add lines while this
	    // thread removes them.
	    final java.util.Vector errLines = new java.util.Vector();
	    Thread errReader = new Thread() {
		public void run() {
		    try {
			String line = null;
			while ((line = br2.readLine()) != null) {
			    errLines.addElement(line);
			}
		    } catch (IOException e) {
			logger.info("ExplWrapper.execExplorer() stderr read: " +
			    e.getMessage());
		    }
		}
	    };
	    errReader.start();

	    //
	    // process stderr and stdout
	    //
	    String strStdOut = null;
	    String strStdErr = "";

	    logger.trace(methodName + " starting read stdout/stderr");
	    // stderr is drained by a separate thread; lines it has collected are posted after each
	    // stdout line, so reading stdout never waits on stderr.
	    while ((strStdOut = br1.readLine()) != null) {
		logger.info(methodName + " stdout: " + strStdOut);
		String lmsg1 = I18n.getLocalized("execExplorer.progress",
		new Object[] {originID, strStdOut});
		progressListener.postProgress(2, lmsg1);
		// Every stderr line collected so far is posted after each stdout line, in arrival order.
		while (!errLines.isEmpty()) {
		    strStdErr = (String) errLines.remove(0);
		    logger.info(methodName + " mid stderr: " + strStdErr);
		    String lmsg2 = I18n.getLocalized("stderr");
		    String lmsg3 = I18n.getLocalized("execExplorer.progress.err",
		    new Object[] {originID, lmsg2, strStdErr});
		    progressListener.postProgress(2, lmsg3);
		} // while
	    } // while stdout
	    logger.trace(methodName + " end reading stdout/stderr");

	    logger.trace(methodName + " starting final read stderr");
	    // The end of stdout does not mean stderr is finished, so join waits until every stderr
	    // line has been collected before the final flush.
	    errReader.join();
	    while (!errLines.isEmpty()) {
		strStdErr = (String) errLines.remove(0);
		logger.info(methodName + " final stderr: " + strStdErr);
		String lmsg4 = I18n.getLocalized("stderr");
		String lmsg5 = I18n.getLocalized("execExplorer.progress.err",
		new Object[] {originID, lmsg4, strStdErr});
		progressListener.postProgress(2, lmsg5);
	    }
	    logger.trace(methodName + " end final read stderr");

	    //
	    // get return code
	    //
	    retval = explorerRun.waitFor();
	    logger.info(methodName + " got return code " + retval);

	    // retval is unsigned in the range 0-255.
	    if (retval != 0) {
		// Any nonzero status, for example 1, fails the whole run with a localized message that
		// includes the number.
		logger.error(methodName + " throwing WrapperException: " +
		    retval);
		String lmsga = I18n.getLocalized("explorerExitCode",
		    new Object[] {new String("" + retval)});
		throw new WrapperException(lmsga);
	    }
	} catch (java.io.IOException ioex) {
	    logger.error(methodName + ": IOException ioex: " +
		ioex.getMessage());
	    // Failures to start or read the process, such as a missing helper, are rethrown as
	    // WrapperException with the same message.
	    throw new WrapperException(ioex.getMessage());
	} catch (InterruptedException iex) {
	    logger.error(methodName + ": InterruptedException iex: " +
		iex.getMessage());
	    throw new WrapperException(iex.getMessage());
	} finally {
	    // All three process streams are closed whether the run succeeded or failed; errors while
	    // closing are ignored.
	    if (explorerRun != null) {
		try {
		    explorerRun.getInputStream().close();
		} catch (IOException e) {
		    // ignore
		}
		try {
		    explorerRun.getErrorStream().close();
		} catch (IOException e) {
		    // ignore
		}
		try {
		    explorerRun.getOutputStream().close();
		} catch (IOException e) {
		    // ignore
		}
	    }
	}
	logger.trace(methodName + " -- EXIT-- " );
    } // execExplorer()


    /**
     *  request, receive and return pathname of newly-produced explorer tarball
     *
     */
    private String getExplorerGzipName()
      throws WrapperException {

	String gzipname = null;
	final String [] cmdArray = {
	    "/usr/cluster/lib/sccheck/explorer_wrapper",
	    "gzipname"
	};
	try {
	    // Any failure of the query is reported under one localized key that carries the underlying
	    // message.
	    gzipname = Utils.runCmdOneString(cmdArray);
	} catch (WrapperException wex) {
	    String lmsg6 = I18n.getLocalized("explorerResultsDirectoryNameNotFound",
	      new Object[] {wex.getMessage()});
	    throw new WrapperException(lmsg6);
	}
	return(gzipname);
    }


    /**
     *  request, receive and return pathname of newly-produced explorer .dirname
     *
     */
    private String getExplorerDirname()
      throws WrapperException {

	String dirname = null;
	final String [] cmdArray = {
	    "/usr/cluster/lib/sccheck/explorer_wrapper",
	    "dirname"
	};
	try {
	    // Failures are reported under the same localized key as the archive-name query.
	    dirname = Utils.runCmdOneString(cmdArray);
	} catch (WrapperException wex) {
	    String lmsg7 = I18n.getLocalized("explorerResultsDirectoryNameNotFound",
	      new Object[] {wex.getMessage()});
	    throw new WrapperException(lmsg7);
	}
	return(dirname);
    } // getExplorerDirname()

}
