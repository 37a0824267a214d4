package com.sun.cluster.cfgchk.utils;

import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.ExplorerMapping;
import com.sun.cluster.cfgchk.datasrc.InsufficientDataException;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Helpers for running commands and naming this node.
 */
public class Utils {

    /**
     * Seconds a command may run before it is stopped.
     */
    public static final int CMD_TIMEOUT = 300;

    /**
     * System property that names this node; the host name is used without it.
     */
    public static final String NODENAME_PROPERTY = "cfgchk.nodename";

    /**
     * An explorer archive is an unpacked directory holding the uname -X output of its node,
     * from which the data source takes the node's name.
     */
    public static boolean isValidExplorerArchive(String name, Logger logger) {
	String unameFile = ExplorerMapping.get("/usr/bin/uname -X");
	boolean valid = name != null && new File(name).isDirectory()
	    && new File(name, unameFile).isFile();
	logger.info(name + " is explorer archive: " + valid);
	return valid;
    }

    /**
     * @return the name of this node
     */
    public static String getLocalHostname() {
	String name = System.getProperty(NODENAME_PROPERTY);
	if (name == null) {
	    try {
		name = InetAddress.getLocalHost().getHostName();
	    } catch (IOException e) {
		name = "localhost";
	    }
	}
	return name;
    }

    /**
     * Run a command on this node.
     * @return the exit value, stdout and stderr of the command
     * @throws InsufficientDataException if the command cannot be run here
     * @throws DataException if it does not finish in time
     */
    public static InvocationStatus runCommand(String[] argv)
	throws DataException, InsufficientDataException {

	Logger logger = RemoteLogger.getRemoteLogger();
	String cmd = StringUtils.stringArrayToString(argv, " ");
	logger.info("running: " + cmd);
	Process p = null;
	try {
	    p = new ProcessBuilder(argv).start();
	} catch (IOException e) {
	    throw new InsufficientDataException("cannot run " + cmd + ": " + e.getMessage());
	}
	try {
	    p.getOutputStream().close();
	    StreamReader out = new StreamReader(p.getInputStream());
	    StreamReader err = new StreamReader(p.getErrorStream());
	    if (!p.waitFor(CMD_TIMEOUT, TimeUnit.SECONDS)) {
		p.destroyForcibly();
		throw new DataException("command execution thread timedout: " + cmd);
	    }
	    InvocationStatus status = new InvocationStatus(argv, null, p.exitValue(),
		out.text(), err.text(), null);
	    logger.info("exit value: " + p.exitValue() + " of: " + cmd);
	    return status;
	} catch (IOException | InterruptedException e) {
	    p.destroyForcibly();
	    throw new DataException(e);
	}
    }

    /**
     * Run a command on this node.
     * @return the lines of its stdout
     * @throws DataException with its stderr if it exits with non-zero status
     */
    public static String[] runCommandStrArray(String[] argv)
	throws DataException, InsufficientDataException {
	return toLines(runCommand(argv));
    }

    /**
     * Run a command on the named node: here if it is this node, else through the node's
     * live data source.
     * @param logOutput  log each line of the output
     * @return the lines of its stdout
     * @throws DataException if it cannot be run or exits with non-zero status
     */
    public static String[] runCommandStrArray(String nodename, String[] argv, boolean logOutput)
	throws DataException {

	Logger logger = RemoteLogger.getRemoteLogger();
	String[] lines = null;
	try {
	    if (nodename == null || nodename.equals(getLocalHostname())
		|| nodename.equals("localhost")) {
		lines = runCommandStrArray(argv);
	    } else {
		lines = ClusterUtils.getRemoteLiveClusterDataSrc(nodename, logger)
		    .runCommandStrArray(argv);
	    }
	} catch (InsufficientDataException e) {
	    throw new DataException(e);
	} catch (RuntimeException e) {
	    throw new DataException(e);
	}
	for (int i = 0; logOutput && i < lines.length; i++) {
	    logger.info(nodename + ": " + lines[i]);
	}
	return lines;
    }

    private static String[] toLines(InvocationStatus status) throws DataException {
	if (status.getExitValue().intValue() != 0) {
	    DataException de = new DataException("exit value " + status.getExitValue()
		+ " of " + StringUtils.stringArrayToString(status.getArgv(), " "));
	    de.addMessage(status.getStderr());
	    throw de;
	}
	String out = status.getStdout();
	if (out.length() == 0) {
	    return new String[0];
	}
	if (out.endsWith("\n")) {
	    out = out.substring(0, out.length() - 1);
	}
	return out.split("\n", -1);
    }

    /**
     * Reads a stream to its end on its own thread.
     */
    private static class StreamReader extends Thread {
	private InputStream in;
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	StreamReader(InputStream in) {
	    this.in = in;
	    setDaemon(true);
	    start();
	}

	public void run() {
	    try {
		in.transferTo(buf);
	    } catch (IOException e) {
		// the process was stopped
	    }
	}

	String text() throws InterruptedException {
	    join();
	    return buf.toString();
	}
    }
}
