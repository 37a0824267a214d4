package com.sun.cluster.agent.quorumdevice;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * Adds and removes quorum devices (singleton, cluster endpoint).
 */
public interface QuorumDeviceManagerMBean {

    /**
     * @param name the logical disk path of a shared disk, or the NAS filer name
     * @param deviceType "scsi" for a shared disk, "netapp_nas" for a NAS device
     * @param lunID the NAS volume, null for a disk
     * @param execute false to return the commands only, without carrying them out
     */
    ExitStatus[] addQuorumDevice(String name, String deviceType, String lunID,
        boolean execute) throws CommandExecutionException;

    ExitStatus[] removeQuorumDevice(String name) throws CommandExecutionException;
}
