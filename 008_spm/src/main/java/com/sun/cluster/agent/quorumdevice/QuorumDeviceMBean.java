package com.sun.cluster.agent.quorumdevice;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * A quorum device. Instance name: the device name; for a shared disk, its
 * logical disk path.
 */
public interface QuorumDeviceMBean {

    String getName();

    /**
     * @return "scsi..." for a shared disk, "netapp_nas" for a NAS device
     */
    String getDeviceType();

    boolean isOnline();

    /**
     * @return false while the device is in maintenance
     */
    boolean isEnabled();

    String[] getEnabledNodeNames();

    String[] getDisabledNodeNames();

    int getPossibleVotes();

    int getCurrentVotes();

    String getAccessMode();

    String getFilerName();

    String getLunID();

    /**
     * Bring the device out of maintenance and back online with all its votes.
     */
    ExitStatus[] reset() throws CommandExecutionException;

    /**
     * Take the device offline, with no votes, until it is reset.
     */
    ExitStatus[] putInMaintenanceMode() throws CommandExecutionException;
}
