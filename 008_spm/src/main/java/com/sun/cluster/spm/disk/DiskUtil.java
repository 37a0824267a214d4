package com.sun.cluster.spm.disk;

import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.dpm.DiskPath;
import com.sun.cluster.agent.dpm.DiskPathMonitorMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;

import java.io.IOException;

/**
 * Utility class class which list out all of the
 * disk related operations.
 */
public class DiskUtil {
    
    /**
     * Get the list of invalid disk from Agent.
     * Uses the given mbean, or a new proxy if it is null.
     */
    public static DiskPath[] getInvalidDisk(
            DiskPathMonitorMBean mbean)
            throws IOException {

        // With null, each call builds a new proxy.
        if (mbean == null)
            mbean = getDiskPathMonitor();
        String nullStr = null;
        boolean fIsOnline = false, fWithDuplicate = true;

        // Both name filters are null. The online flag is false and the duplicate flag is true.
        DiskPath[] arrDiskPath =
                 mbean.queryDiskPaths(nullStr, nullStr,
                new Boolean(fIsOnline), new Boolean(fWithDuplicate));

        // The result is returned as the agent gives it, so callers check for both null and empty.
        return arrDiskPath;
    }

    /**
     * Convenient method to get the DiskPathMonitor mbean proxy
     */
    public static DiskPathMonitorMBean getDiskPathMonitor()
        throws IOException {
            // The request context comes from RequestManager, not from the caller, so a request
            // must be current.
            return (DiskPathMonitorMBean) MBeanModel.getMBeanProxy(
                RequestManager.getRequestContext(),
                SpmUtil.getClusterEndpoint(),
                DiskPathMonitorMBean.class, null);
    }
}
