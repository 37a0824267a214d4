package com.sun.cluster.agent.devicegroup;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

import java.util.Map;

/**
 * A device group, or a disk. Instance name: the group name.
 */
public interface DeviceGroupMBean {

    String getName();

    /**
     * @return the group type, for example "SVM", "Multi-owner_SVM", or the disk types
     */
    String getType();

    boolean isOnline();

    /**
     * @return the primary node, a comma separated list of them, or null/"" when none
     */
    String getPrimaryNodeName();

    String[] getSecondaryNodeNames();

    String[] getSpareNodeNames();

    /**
     * @return the nodes connected to the group, in preference order
     */
    String[] getConnectedNodeOrder();

    /**
     * @return for a disk, its logical path
     */
    String getLogicalDiskPath();

    /**
     * @return for a disk, node name (String) to the device path on that node (String)
     */
    Map getMountedFilesystemPath();

    /**
     * Make the given node the primary of the group.
     *
     * @param nodeName a node connected to the group
     * @return the statuses of the commands carried out
     */
    ExitStatus[] changePrimaryNode(String nodeName) throws CommandExecutionException;
}
