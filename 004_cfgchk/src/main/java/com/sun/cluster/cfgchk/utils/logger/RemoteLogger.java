/*
 * Holds one lazily created process-wide logger for remote-node work, which writes rotating
 * timestamped files named after the node. initRemoteLogger should run before getRemoteLogger to
 * set the node name and level, otherwise defaults apply. If the file cannot be opened, a plain
 * named logger without that file handler is used instead.
 */
package com.sun.cluster.cfgchk.utils.logger;

import com.sun.cluster.cfgchk.InvalidParameterException;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteLogger {

    // fallback if the file logger can't be started
    private static Logger cLogger = Logger.getLogger("com.sun.cluster.cfgchk.agent.cfgchk");

    // JUL logger
    private static Logger logger = null;
    private static FileHandler remoteFH = null;

    private static String nodename = null;

    /**
     * When nothing has been initialized yet, it starts with node "localhost" at level FINE.
     */
    public static Logger getRemoteLogger() {

	if (logger == null) {
            logger = initRemoteLogger("localhost", "FINE");
	}

	return logger;
    }

    public static Logger initRemoteLogger(String nodename, String level) {

	// The name is stored even when a logger already exists, but it only shapes the file name on
	// the first start.
	RemoteLogger.nodename = nodename;

	if (logger == null) {
	    try {
		startLogger(RemoteLogger.nodename, level);
	    } catch (InvalidParameterException e) {
		// logger will not have a file handler but better than no logger
		logger = cLogger; 
	    }
	} 

	return logger;
    }

    private static void startLogger(String node, String level) throws InvalidParameterException {
	String fhName = makeFHfname();
	remoteFH = LoggerUtils.initTimestampFileHandler(fhName, true);
	logger = LoggerUtils.initRemoteLogger(remoteFH, level);
	logger.info("log started on node: " + node + 
	    " as " + fhName + 
	    " at level " + level);
    }

    /**
     * Uses the static field directly, so a logger must have been obtained first.
     */
    public static void setLoggingLevel(String level) {
	logger.setLevel(Level.parse(level));
        logger.info("set new logging level: " + level);
    }

    private static String makeFHfname() {
	// Node "n1" gives a name ending in remote.log.n1, which rotation turns into remote.log.n1.0
	// through remote.log.n1.4.
	return "/var/cluster/logs/cluster_check/remote.log." + nodename;
    }

}
