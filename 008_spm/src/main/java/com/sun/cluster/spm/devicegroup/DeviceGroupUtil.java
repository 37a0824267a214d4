package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.Query;
import javax.management.QueryExp;

/**
 * Static helpers that query the device group MBeans on the cluster endpoint.
 * Shared storages are the device groups that are neither global nor local
 * disks; disks are served as device groups of type GLOBAL_DISK.
 */
public class DeviceGroupUtil {

    // Values of the device group attribute "Type" for disks
    public static final String GLOBAL_DISK = "Disk"; // NOI18N
    public static final String LOCAL_DISK = "Local_Disk"; // NOI18N

    // Separator used to join lists of values on the property pages
    public static final String STRING_DELIMITER = ", "; // NOI18N

    /**
     * Get the shared storages (device groups that are not disks)
     * @param requestContext the request context
     * @return List of DeviceGroupMBean
     */
    public static List getSharedStorages(RequestContext requestContext)
	throws IOException {

	QueryExp query = Query.
	    not(Query.
		or(Query.eq(Query.attr("Type"), Query.value(GLOBAL_DISK)),
		   Query.eq(Query.attr("Type"), Query.value(LOCAL_DISK))));
	return MBeanModel.getMBeanProxies(requestContext,
	    SpmUtil.getClusterEndpoint(), DeviceGroupMBean.class, true, query);
    }

    /**
     * Get the global disks
     * @param requestContext the request context
     * @return List of DeviceGroupMBean
     */
    public static List getDisks(RequestContext requestContext)
	throws IOException {

	QueryExp query = Query.eq(Query.attr("Type"), Query.value(GLOBAL_DISK));
	return MBeanModel.getMBeanProxies(requestContext,
	    SpmUtil.getClusterEndpoint(), DeviceGroupMBean.class, true, query);
    }

    /**
     * Get the names of the shared storages that are offline
     * @return Set of device group names
     */
    public static Set getInvalidSharedStorage() throws IOException {

	Set invalid = new HashSet();
	List storages = getSharedStorages(RequestManager.getRequestContext());
	for (Iterator i = storages.iterator(); i.hasNext();) {
	    DeviceGroupMBean deviceGroup = (DeviceGroupMBean) i.next();
	    if (!deviceGroup.isOnline()) {
		invalid.add(deviceGroup.getName());
	    }
	}
	return invalid;
    }
}
