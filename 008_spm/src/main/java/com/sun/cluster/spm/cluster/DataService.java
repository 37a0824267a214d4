package com.sun.cluster.spm.cluster;

import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.rgm.ResourceTypeMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.Query;

/**
 * A data service known to the console (DataServices.properties): its
 * name, description and the resource types it needs.
 */
public class DataService {

    private String name;

    private String description;

    private List dependencies;

    /**
     * @param dependencies names of the resource types the service needs
     */
    public DataService(String name, String description, List dependencies) {
	this.name = name;
	this.description = description;
	this.dependencies = dependencies;
    }

    public String getName() {
	return name;
    }

    public String getDescription() {
	return description;
    }

    /**
     * Tells whether every resource type of the service is registered in
     * the cluster. A registered type name may carry a version
     * ("SUNW.nfs:3" registers "SUNW.nfs").
     *
     * @exception IOException if the resource types cannot be read
     */
    public boolean isRegistered() throws IOException {
	Set instances = MBeanModel.getInstanceNames(
	    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
	    ResourceTypeMBean.class,
	    Query.eq(Query.attr("Registered"), Query.value(true)));
	Set registered = new HashSet();

	for (Iterator i = instances.iterator(); i.hasNext();) {
	    String type = (String) i.next();
	    int n = type.indexOf(':');
	    registered.add((n < 0) ? type : type.substring(0, n));
	}

	for (Iterator i = dependencies.iterator(); i.hasNext();) {
	    String type = (String) i.next();
	    int n = type.indexOf(':');
	    if (!registered.contains((n < 0) ? type : type.substring(0, n))) {
		return false;
	    }
	}
	return !dependencies.isEmpty();
    }
}
