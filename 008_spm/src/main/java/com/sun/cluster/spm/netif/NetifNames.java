package com.sun.cluster.spm.netif;

import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.web.ui.view.alarm.CCAlarmObject;

/**
 * Static helpers for the names of IPMP groups and public adapters. The key
 * name of an IPMP group is "node/group", the key name of a node adapter is
 * "node/interface".
 */
public class NetifNames {

    // separator between the node name and the rest of a key name
    private static final String KEY_SEPARATOR = "/"; // NOI18N

    /**
     * Name shown for an IPMP group: "group@node"
     */
    public static String getIpmpGroupName(IpmpGroupMBean ipmpGroup) {
	return ipmpGroup.getGroupName() + "@" + ipmpGroup.getNodeName();
    }

    /**
     * Group name part of an IPMP group key name
     */
    public static String getIpmpGroupName(String ipmpGroupKey) {
	return afterNode(ipmpGroupKey);
    }

    /**
     * Node name part of an IPMP group key name
     */
    public static String getIpmpGroupNodeName(String ipmpGroupKey) {
	return nodeOf(ipmpGroupKey);
    }

    /**
     * Key name of the IPMP group of a node
     */
    public static String getIpmpGroupReferenceName(String nodeName,
	String ipmpGroupName) {
	return nodeName + KEY_SEPARATOR + ipmpGroupName;
    }

    /**
     * Node name part of an adapter key name
     */
    public static String getAdapterNodeName(String adapterKey) {
	return nodeOf(adapterKey);
    }

    /**
     * Interface name part of an adapter key name
     */
    public static String getAdapterInterfaceName(String adapterKey) {
	return afterNode(adapterKey);
    }

    /**
     * An adapter is faulted when it is not offline and has failed or is not
     * running.
     */
    public static boolean isFaultedAdapter(NodeAdapterMBean adapter) {
	return !adapter.isFlagOFFLINE() &&
	    (adapter.isFlagFAILED() || !adapter.isFlagRUNNING());
    }

    /**
     * Alarm shown for an adapter: 3 when faulted, 5 otherwise
     */
    public static CCAlarmObject getAdapterAlarmStatus(NodeAdapterMBean adapter) {
	return new CCAlarmObject(isFaultedAdapter(adapter) ? 3 : 5);
    }

    /**
     * Status message key of an adapter
     */
    public static String getAdapterStatus(NodeAdapterMBean adapter) {
	if (isFaultedAdapter(adapter)) {
	    return "netif.adapter.status.faulted"; // NOI18N
	} else if (adapter.isFlagOFFLINE()) {
	    return "netif.adapter.status.offline"; // NOI18N
	}
	return "netif.adapter.status.online"; // NOI18N
    }

    /**
     * Mode message key of an adapter: standby or active
     */
    public static String getAdapterMode(NodeAdapterMBean adapter) {
	return adapter.isFlagSTANDBY() ?
	    "netif.adapter.mode.standby" : "netif.adapter.mode.active"; // NOI18N
    }

    private static String nodeOf(String key) {
	int i = key.indexOf(KEY_SEPARATOR);
	return (i < 0) ? key : key.substring(0, i);
    }

    private static String afterNode(String key) {
	int i = key.indexOf(KEY_SEPARATOR);
	return (i < 0) ? key : key.substring(i + 1);
    }
}
