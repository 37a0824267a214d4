package com.sun.cluster.agent.ipmpgroup;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * An IPMP group of one node. Instance name: the key name
 * {@code <node>/<group>}, the same on the cluster endpoint and on the node's
 * endpoint.
 */
public interface IpmpGroupMBean {

    /**
     * @return the key name, {@code <node>/<group>}
     */
    String getName();

    String getGroupName();

    String getNodeName();

    /**
     * @return false when a member adapter has failed or none is running
     */
    boolean isOnline();

    /**
     * Put an adapter of the node into this group.
     *
     * @param testAddress the test address, none when null or empty
     */
    ExitStatus[] addAdapter(String adapterName, boolean ipv4, boolean ipv6,
        String testAddress, boolean standby, boolean force) throws CommandExecutionException;
}
