package com.sun.cluster.cfgchk.utils;

import com.sun.cluster.cfgchk.datasrc.DataException;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * The parameters of one checker session: the options of the command line and the facts of
 * the node the command runs on. The cluster facts come from the cluster settings read by
 * ClusterUtils.
 */
public class Params {

    public String loggingLevel = "FINE";

    public String includeCheckIDs = null;
    public String excludeCheckIds = null;
    public String explorerNames = null;
    public String checkJars = null;
    public String keywords = null;
    public String nodeNames = null;
    public String outputDir = "/var/cluster/logs/cluster_check/";
    public String sortKeys = null;
    public int minSeverity = 8;	// no filter
    public boolean verbose = false;
    public boolean list = false;

    public String commandNode = null;
    public String commandHostID = null;
    public boolean isClusterNode = false;
    public boolean isInClusterMode = false;
    public boolean usingCacao = false;
    public boolean debugMode = false;
    public String remoteLogID = null;

    private Properties clusterFacts = null;

    public Params(Logger logger, String remoteLogID, boolean usingCacao, boolean debugMode)
	throws DataException {
	this.remoteLogID = remoteLogID;
	this.usingCacao = usingCacao;
	this.debugMode = debugMode;

	commandNode = Utils.getLocalHostname();
	commandHostID = "unknown";
	try {
	    String[] out = Utils.runCommandStrArray(new String[] { "/usr/bin/hostid" });
	    if (out.length > 0) {
		commandHostID = out[0].trim();
	    }
	} catch (Exception e) {
	    logger.info("no hostid: " + e.getMessage());
	}

	clusterFacts = ClusterUtils.getClusterFacts(logger);
	isClusterNode = isClusterNodeName(commandNode);
	isInClusterMode = isClusterNode
	    && Boolean.valueOf(clusterFacts.getProperty("cluster.mode", "false")).booleanValue();
    }

    /**
     * @return true if name is the name of a node of the cluster
     */
    public boolean isClusterNodeName(String name) {
	return ClusterUtils.nodeNameToID(clusterFacts, name) != null;
    }

    /**
     * @return the name of the cluster node of the given id, or null if there is none
     */
    public String nodeIDtoName(String nodeID) {
	return clusterFacts.getProperty("node." + nodeID);
    }

    public String toString() {
	return "commandNode: " + commandNode + "; hostID: " + commandHostID
	    + "; clusterNode: " + isClusterNode + "; clusterMode: " + isInClusterMode
	    + "; usingCacao: " + usingCacao + "; explorers: " + explorerNames
	    + "; nodes: " + nodeNames + "; include: " + includeCheckIDs
	    + "; exclude: " + excludeCheckIds + "; checkJars: " + checkJars
	    + "; keywords: " + keywords + "; minSeverity: " + minSeverity
	    + "; outputDir: " + outputDir + "; verbose: " + verbose + "; list: " + list;
    }
}
