package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.common.SpmTopologyModel;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Base of the resource group topology models: builds the resource group
 * nodes of a tier and keeps the groups for the links.
 */
public abstract class RgmTopologyModel extends SpmTopologyModel {

    // The resource groups drawn, as ResourceGroupMBean
    protected List rgList = null;

    // Resource group name to the names of the groups it depends on
    protected Map rgDependencies = null;

    public RgmTopologyModel(ServletContext sc) throws IOException {
	super(sc);
    }

    /**
     * Create one topology node per resource group, with id "SPM_RG:name".
     *
     * @param  rc  request context
     * @param  withDependencies  true to also record the dependencies of
     * each group
     * @return  the resource group nodes
     */
    protected CCTopologyNode[] createRGNodes(RequestContext rc,
	boolean withDependencies) throws IOException {

	rgList = ResourceGroupUtil.getResourceGroups(rc);
	rgDependencies = withDependencies ? new HashMap() : null;

	CCTopologyNode[] nodes = new CCTopologyNode[rgList.size()];
	for (int i = 0; i < nodes.length; i++) {
	    ResourceGroupMBean rg = (ResourceGroupMBean) rgList.get(i);
	    // 0: online, 2: in an error state
	    int status = ResourceGroupUtil.isInvalidStatus(
		rg.getOverallStatus()) ? 2 : 0;
	    nodes[i] = new CCTopologyNode("SPM_RG:" + rg.getName(),
		rg.getName(), "topology.resourceGroup.tooltip", true, 1,
		status, null);
	    if (withDependencies) {
		rgDependencies.put(rg.getName(), rg.getDependencies());
	    }
	}
	return nodes;
    }
}
