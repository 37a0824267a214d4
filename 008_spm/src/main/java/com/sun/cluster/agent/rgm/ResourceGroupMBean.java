package com.sun.cluster.agent.rgm;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * A resource group. Instance name: the group name.
 */
public interface ResourceGroupMBean {

    String getName();

    ResourceGroupModeEnum getMode();

    ResourceGroupStatusEnum getOverallStatus();

    String[] getCurrentPrimaries();

    /**
     * @return the nodes that can master the group, in preference order
     */
    String[] getNodeNames();

    /**
     * @return the names of the groups this one depends on
     */
    String[] getDependencies();

    boolean isSharedStorageUsed();

    boolean isNetworkDependent();

    /**
     * Make the given nodes the primaries of the group; no node takes it offline.
     */
    ExitStatus[] switchPrimaries(String[] nodeNames) throws CommandExecutionException;
}
