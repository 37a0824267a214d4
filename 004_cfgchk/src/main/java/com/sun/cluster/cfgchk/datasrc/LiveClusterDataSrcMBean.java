package com.sun.cluster.cfgchk.datasrc;

/**
 * MBean view of LiveClusterDataSrc: the live data of one cluster node, read by checks
 * running on any node. Everything it returns is Serializable.
 */
public interface LiveClusterDataSrcMBean extends ClusterDataSrc {

    public static final String TYPE = "LiveClusterDataSrc";
}
