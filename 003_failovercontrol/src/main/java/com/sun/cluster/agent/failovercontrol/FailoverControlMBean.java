package com.sun.cluster.agent.failovercontrol;

/*
 * The failovercontrol module provides a set of methods to act on the modules
 * of a failover group (start, stop and health check)
 */
public interface FailoverControlMBean {

    /**
     * FailoverControl returns false for a null group name and throws ClusterRuntimeException when
     * any call on a matching module fails.
     */
    public final static String TYPE = "failovercontrol";

    /**
     * Start a failover group
     *
     * @param groupName name of the group to start
     */
    boolean startFailoverGroup(String groupName);

    /**
     * Stop a failover group
     *
     * @param groupName name of the group to begin stopping
     */
    void stopFailoverGroup(String groupName);

    /**
     * Check whether all modules of a failover group are healthy
     *
     * @param groupName name of the group to check
     */
    boolean isFailoverGroupHealthy(String groupName);
}
