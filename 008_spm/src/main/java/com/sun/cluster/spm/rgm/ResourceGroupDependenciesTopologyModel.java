package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.common.TopologyLink;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * This class is responsible for the Resource Group Dependencies table's
 * model, a topology table, where nodes and links data are generated and
 * served.
 */
public class ResourceGroupDependenciesTopologyModel
    extends RgmTopologyModel {

    
    /**
     * Constructor.
     */
    public ResourceGroupDependenciesTopologyModel(ServletContext servletContext)
	throws IOException {
	super(servletContext);
    }

    
    /**
     * Helper method for creating the rows/tiers of nodes.
     */
    protected CCTopologyNode [] [] createNodes() throws IOException {

	// Tier 0 holds the network node and then the storage node. Tier 1 holds the group nodes.
	// createEdges depends on this layout.
	CCTopologyNode [] [] result = new CCTopologyNode[2][];

	// Specials at the top tier.
	result[0] = new CCTopologyNode[] {

	    new CCTopologyNode(
		null,
		"rgm.resourcegroups.topology.network",
		null, true, 4,
		0,
		null),

	    new CCTopologyNode(
		null,
		"rgm.resourcegroups.topology.storage",
		null, true, 3,
		0,
		null)
	};

	// RG nodes at second row.
	result[1] = createRGNodes(RequestManager.getRequestContext(), true);

	return result;
    }


    /**
     * Helper method for creating the links (edges).
     */
    protected List createEdges() throws IOException {
	
	// If there is no dependency data, the result is an empty list with no links at all.
	if (rgDependencies == null) {
	    return new ArrayList();
	}

	List result = new ArrayList();

	for (Iterator i = rgList.iterator(); i.hasNext();) {

	    ResourceGroupMBean thisRg = (ResourceGroupMBean)i.next();

	    String [] dependencies = thisRg.getDependencies();

	    // A group's node is found in tier 1 by the label "SPM_RG:" plus its name, so "rg1" is
	    // found as "SPM_RG:rg1".
	    CCTopologyNode source = searchNodeLabelForTier(
		"SPM_RG:" + thisRg.getName(), 1);

	    for (int j = 0; j < dependencies.length; j++) {

		CCTopologyNode target = searchNodeLabelForTier(
		    "SPM_RG:" + dependencies[j], 1);

		// One link is added per listed dependency, from this group to the group it depends on.
		result.add(new TopologyLink(source, target, 0));
	    }

	    // Does this RG use shared storage?
	    if (thisRg.isSharedStorageUsed()) {
		// Index 1 of tier 0 is the storage node, and index 0 is the network node. Reordering
		// createNodes would redirect these links.
		result.add(new TopologyLink(source, tiers[0][1], 0));
	    }

	    // Is this RG network dependent?
	    if (thisRg.isNetworkDependent()) {
		result.add(new TopologyLink(source, tiers[0][0], 0));
	    }
	}

	return result;
    }
}
