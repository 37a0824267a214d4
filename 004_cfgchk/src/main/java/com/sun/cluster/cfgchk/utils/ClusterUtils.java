package com.sun.cluster.cfgchk.utils;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.Globals;
import com.sun.cluster.cfgchk.common.CfgchkRemoteException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.InsufficientDataException;
import com.sun.cluster.cfgchk.datasrc.LiveClusterDataSrcMBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.management.remote.JMXConnector;

/**
 * Cluster membership, resource type validation and the remote live data sources of the
 * cluster nodes.
 *
 * The cluster facts are read from the properties file named by the system property
 * cfgchk.cluster.properties (no such property: this node is no cluster node):
 *   cluster.name=..., cluster.version=..., cluster.mode=true|false,
 *   node.&lt;id&gt;=&lt;node name&gt; (one per node), rg.&lt;group&gt;.nodelist=n1,n2,
 *   rg.&lt;group&gt;.resources=r1,r2, rs.&lt;resource&gt;.type=&lt;type&gt;,
 *   rt.&lt;type&gt;.validate=&lt;validate program&gt; (one per registered type).
 * An explorer archive holds a file of the same form for its cluster.
 */
public class ClusterUtils implements Globals {

    public static final String CLUSTER_PROPERTY = "cfgchk.cluster.properties";

    /**
     * Open connections to the agents of other nodes, by node name.
     */
    private static Map connectors = new HashMap();

    /**
     * @return the cluster facts of this node's cluster; empty when there are none
     */
    public static Properties getClusterFacts(Logger logger) {
	Properties p = new Properties();
	String fname = System.getProperty(CLUSTER_PROPERTY);
	if (fname != null) {
	    try (InputStream in = new FileInputStream(fname)) {
		p.load(in);
	    } catch (IOException e) {
		logger.warning("cannot read cluster facts " + fname + ": " + e);
	    }
	}
	return p;
    }

    /**
     * @return the node id of the named node, or null if it is no cluster node
     */
    public static String nodeNameToID(Properties facts, String name) {
	for (Iterator it = facts.stringPropertyNames().iterator(); it.hasNext();) {
	    String key = (String) it.next();
	    if (key.startsWith("node.") && facts.getProperty(key).equals(name)) {
		return key.substring(5);
	    }
	}
	return null;
    }

    /**
     * @return the names of the cluster nodes, in node id order
     */
    public static String[] getClusterNodenames(Logger logger) throws DataException {
	return getClusterNodenames(getClusterFacts(logger));
    }

    public static String[] getClusterNodenames(Properties facts) throws DataException {
	TreeMap nodes = new TreeMap();
	for (Iterator it = facts.stringPropertyNames().iterator(); it.hasNext();) {
	    String key = (String) it.next();
	    if (key.startsWith("node.")) {
		try {
		    nodes.put(Integer.valueOf(key.substring(5)), facts.getProperty(key));
		} catch (NumberFormatException e) {
		    throw new DataException("bad node id: " + key);
		}
	    }
	}
	if (nodes.isEmpty()) {
	    throw new DataException("no cluster nodes known");
	}
	return (String[]) nodes.values().toArray(new String[nodes.size()]);
    }

    /**
     * @return the names between prefix and suffix of the keys that have both, e.g. the
     *         resource groups of the keys rg.&lt;group&gt;.nodelist
     */
    public static String[] namesOfKeys(Properties facts, String prefix, String suffix) {
	List names = new ArrayList();
	for (Iterator it = new java.util.TreeSet(facts.stringPropertyNames()).iterator(); it.hasNext();) {
	    String key = (String) it.next();
	    if (key.startsWith(prefix) && key.endsWith(suffix)
		&& key.length() > prefix.length() + suffix.length()) {
		names.add(key.substring(prefix.length(), key.length() - suffix.length()));
	    }
	}
	return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @return a proxy of the live data source MBean in the agent of the named node
     * @throws CfgchkRemoteException if the agent cannot be reached
     */
    public static synchronized LiveClusterDataSrcMBean getRemoteLiveClusterDataSrc(
	String node, Logger logger) {

	try {
	    JMXConnector conn = (JMXConnector) connectors.get(node);
	    try {
		if (conn != null) {
		    conn.getMBeanServerConnection().getMBeanCount();
		}
	    } catch (IOException e) {	// the agent went away: connect again
		closeQuietly(conn);
		conn = null;
	    }
	    if (conn == null) {
		conn = JmxClient.getWellknownJmxClientConnection(node, null, null);
		connectors.put(node, conn);
	    }
	    logger.info("connected to agent of: " + node);
	    return (LiveClusterDataSrcMBean) JmxClient.getMBeanProxy(
		conn.getMBeanServerConnection(), new ObjectNameFactory(DOMAIN_CFGCHK),
		LiveClusterDataSrcMBean.class, null, false);
	} catch (Exception e) {
	    closeQuietly((JMXConnector) connectors.remove(node));
	    logger.warning("no agent of " + node + ": " + e);
	    throw new CfgchkRemoteException(node + ": " + e.getMessage());
	}
    }

    private static void closeQuietly(JMXConnector c) {
	if (c != null) {
	    try {
		c.close();
	    } catch (IOException e) {
		// already gone
	    }
	}
    }

    /**
     * @return the validate program of the resource type; "" when it has none
     */
    public static String getValidate(String rtName, Logger logger) throws DataException {
	return getClusterFacts(logger).getProperty("rt." + rtName + ".validate", "");
    }

    /**
     * Run the validate program of a resource on the named node, with the options
     * -R resource -G group -T type. A type without validate program validates with exit 0.
     */
    public static InvocationStatus invokeValidate(String node, String rsName, String rgName,
	String rtName, String validateCmd, boolean usingCacao, Logger logger)
	throws DataException {

	String[] argv = { validateCmd, "-R", rsName, "-G", rgName, "-T", rtName };
	if (validateCmd == null || validateCmd.length() == 0) {
	    return new InvocationStatus(argv, null, 0, "", "", null);
	}
	try {
	    if (node.equals(Utils.getLocalHostname())) {
		return Utils.runCommand(argv);
	    }
	    return getRemoteLiveClusterDataSrc(node, logger).runCommand(argv);
	} catch (InsufficientDataException e) {
	    throw new DataException(e);
	} catch (CfgchkRemoteException e) {
	    throw new DataException(e);
	}
    }
}
