package com.sun.cluster.agent.cluster;

/**
 * The cluster as a whole (singleton, cluster endpoint).
 */
public interface ClusterMBean {

    String getName();

    String getClusterId();

    String getProductVersion();

    boolean isInInstallMode();

    /**
     * @return how new nodes authenticate (displayed)
     */
    String getNewNodeAuthType();

    /**
     * @return the nodes allowed to join: null or empty means any node,
     * {"."} means none
     */
    String[] getNewNodeList();
}
