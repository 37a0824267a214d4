package com.sun.cluster.agent.transport;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * A network interface of a node, logical ones ({@code qfe0:1}) included, on
 * that node's endpoint. Instance name: its key name {@code <node>/<interface>}.
 * A test address is a logical interface flagged DEPRECATED and NOFAILOVER.
 */
public interface NodeAdapterMBean extends AdapterMBean {

    /**
     * @return the IPMP group name, null when in none
     */
    String getIpmpGroup();

    String getIpAddress();

    boolean isPlumbed();

    boolean isLogical();

    boolean isFlagSTANDBY();

    boolean isFlagDEPRECATED();

    boolean isFlagNOFAILOVER();

    boolean isFlagPRIVATE();

    boolean isFlagFAILED();

    boolean isFlagRUNNING();

    boolean isFlagOFFLINE();

    /**
     * Move the adapter, with its logical interfaces, to another group of its node.
     */
    ExitStatus[] changeIpmpGroup(String newGroupName, boolean ipv4, boolean ipv6,
        boolean force) throws CommandExecutionException;

    /**
     * Set the test address (none when null or empty) and the standby flag.
     */
    ExitStatus[] editAdapter(String testAddress, boolean standby, boolean force)
        throws CommandExecutionException;

    /**
     * As editAdapter, and also change the IP versions the adapter is plumbed for.
     */
    ExitStatus[] editIpmpGroup(String testAddress, boolean standby, boolean force,
        boolean ipv4, boolean ipv6, boolean oldIpv4, boolean oldIpv6, String currentGroupName)
        throws CommandExecutionException;

    /**
     * Take the adapter out of its group and remove its test addresses.
     */
    ExitStatus[] removeFromIpmpGroup(boolean ipv4, boolean ipv6, boolean force)
        throws CommandExecutionException;
}
