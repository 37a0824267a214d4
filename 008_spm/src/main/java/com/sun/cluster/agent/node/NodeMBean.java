package com.sun.cluster.agent.node;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * A cluster node. Instance name: the node name, on the cluster endpoint and on
 * the node's own endpoint.
 */
public interface NodeMBean {

    String getName();

    boolean isOnline();

    boolean isEnabled();

    int getNodeId();

    String getPrivateHostname();

    int getQuorumCurrentVotes();

    int getQuorumPossibleVotes();

    String getReservationKey();

    String getMachineType();

    String getOperatingSystemInfo();

    /**
     * @return the memory size in bytes
     */
    long getMemorySize();

    int getCpuCount();

    /**
     * @return the time since boot, in seconds
     */
    long getUptime();

    String getPublicInetAddress();

    /**
     * Move every resource group and device group off this node.
     */
    ExitStatus[] evacuate() throws CommandExecutionException;

    /**
     * @return the processes running on the node
     */
    NodeProcess[] obtainProcesses();
}
