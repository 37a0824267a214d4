package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.spm.common.SpmTopologyModel;
import com.sun.cluster.spm.common.TopologyLink;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * This class is used to construct the data structure of the topology diagram.
 */
public class DeviceGroupTopologyModel extends SpmTopologyModel {

    /**
     * Creates a new instance of DeviceGroupTopologyModel
     */
    public DeviceGroupTopologyModel(ServletContext ctx)
	throws IOException {
	super(ctx);
    }

    /**
     * Create the nodes of the topology diagram.
     */
    protected CCTopologyNode[][] createNodes()
	throws IOException {
	// Tier 0 holds cluster nodes, tier 1 shared storages; tier 0 must be filled first because
	// createLinksFor looks hosts up in it.
	tiers = new CCTopologyNode[2][];

	// Create cluster nodes.
	RequestContext requestContext = RequestManager.getRequestContext();
	tiers[0] = createClusterNodes(requestContext);

	// Create shared storages.
	List sharedList = DeviceGroupUtil.getSharedStorages(requestContext);
	int sharedSize = sharedList.size();
	tiers[1] = new CCTopologyNode[sharedSize];
	for (int i = 0; i < sharedSize; i++) {
	    DeviceGroupMBean mBean = (DeviceGroupMBean) sharedList.get(i);
	    // 0: online, 2: offline
	    int status = (mBean.isOnline() == true) ? 0 : 2;
	    // The ID is "SPM_DEVICE:" plus the device group name, for example "SPM_DEVICE:dg1".
	    tiers[1][i] = new CCTopologyNode(
		"SPM_DEVICE:" + mBean.getName(),
		mBean.getName(), "topology.sharedStorage.tooltip", true,
		3, status, null);

	    // Create links.
	    createLinksFor(mBean, tiers[1][i]);

	}
	return tiers;
    }

    /**
     * Create the edges between some nodes.
     */
    protected List createEdges()
	throws IOException {
	/* The model for device group topology view does not contain any
	 * cluster edge object. The topology model need not create this
	 * list object
	 */
	return null;
    }

    /**
     * Creates the links between a shared storage and its connected hosts.
     * @param theBean MBean used to get the associated hosts.
     * @param source Shared storage node the links are attached to.
     */
    private void createLinksFor(DeviceGroupMBean theBean,
	CCTopologyNode source) {
	// Set links between the shared storage and its primary.
	String primaryNodes = theBean.getPrimaryNodeName();
	if (primaryNodes != null && primaryNodes.length() != 0) {
	    // The primary may name several nodes, for example "n1,n2" gives two links of kind 1; names
	    // are not trimmed, so " n2" would match no node.
	    String primarys[] = primaryNodes.split(",");
	    for (int i = 0; i < primarys.length; i++)
		links.add(new TopologyLink(searchNodeLabel(primarys[i]),
		    source, 1));
	}

	// Set links between the shared storage and its secondary.
	String[] secondaryNodeList = theBean.getSecondaryNodeNames();
	// Secondaries get links of kind 2, distinct from primaries' kind 1.
	if ((secondaryNodeList != null) && (secondaryNodeList.length != 0)) {
	    for (int i = 0; i < secondaryNodeList.length; i++)
		links.add(new TopologyLink(
		    searchNodeLabel(secondaryNodeList[i]),
		    source, 2));
	}
    }

    /**
     * Searches a tier node where its name matches the given name.
     * @param nodeName Name of the node to search.
     * @return Node for the given name.
     */
    protected CCTopologyNode searchNodeLabel(String nodeName) {
	int index = 0;
	try {
	    // Linear scan of tier 0 by ID "SPM_NODE:" plus the name; running off the end throws, and
	    // that is reported as IllegalArgumentException.
	    while (!tiers[0][index].getId().equals(
			"SPM_NODE:" + nodeName)) {
		++index;
	    }
	} catch (IndexOutOfBoundsException ioobe) {
	    throw new IllegalArgumentException("Cannot find the node " +
		"associated with label " + nodeName);
	}
	return tiers[0][index];
    }
}
