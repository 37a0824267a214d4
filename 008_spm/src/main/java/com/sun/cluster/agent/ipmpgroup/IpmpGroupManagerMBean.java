package com.sun.cluster.agent.ipmpgroup;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * Creates and removes the IPMP groups of one node (singleton, node endpoint).
 */
public interface IpmpGroupManagerMBean {

    ExitStatus[] addIpmpGroup(String groupName, String adapterName, boolean ipv4,
        boolean ipv6, String testAddress, boolean standby, boolean force)
        throws CommandExecutionException;

    ExitStatus[] removeIpmpGroup(String groupName, boolean force)
        throws CommandExecutionException;

    /**
     * @return one status whose return code is 0 when the interface is plumbed for IPv4
     */
    ExitStatus[] isFlagIPV4(String interfaceName) throws CommandExecutionException;

    /**
     * @return one status whose return code is 0 when the interface is plumbed for IPv6
     */
    ExitStatus[] isFlagIPV6(String interfaceName) throws CommandExecutionException;
}
