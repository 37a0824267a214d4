package com.sun.cluster.agent.dpm;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * The disk path monitor (singleton, cluster endpoint).
 */
public interface DiskPathMonitorMBean {

    /**
     * Query the disk paths; a null argument means no filter.
     *
     * @param nodeName keep the paths of this node
     * @param diskName keep the paths of this disk
     * @param online keep the paths in this state
     * @param withDuplicates false to keep one path per node and disk
     */
    DiskPath[] queryDiskPaths(String nodeName, String diskName, Boolean online,
        Boolean withDuplicates);

    ExitStatus[] monitorDiskPath(String nodeName, String diskName)
        throws CommandExecutionException;

    ExitStatus[] unmonitorDiskPath(String nodeName, String diskName)
        throws CommandExecutionException;
}
