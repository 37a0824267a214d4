package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.node.NodeUtil;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Base of the topology diagrams: tiers of nodes (createNodes) and the
 * links between them. Subclasses add links while building the tiers, and
 * may return more links from createEdges.
 */
public abstract class SpmTopologyModel {

    /**
     * Nodes of the diagram, one array per tier.
     */
    protected CCTopologyNode[][] tiers = null;

    /**
     * Links of the diagram (TopologyLink).
     */
    protected List links = new ArrayList();

    protected ServletContext servletContext;

    /**
     * Builds the tiers, then the edges.
     */
    public SpmTopologyModel(ServletContext ctx) throws IOException {
	servletContext = ctx;
	tiers = createNodes();

	List edges = createEdges();
	if (edges != null) {
	    links.addAll(edges);
	}
    }

    public CCTopologyNode[][] getTiers() {
	return tiers;
    }

    public List getLinks() {
	return links;
    }

    protected abstract CCTopologyNode[][] createNodes() throws IOException;

    protected abstract List createEdges() throws IOException;

    /**
     * One diagram node per cluster node, id "SPM_NODE:<name>"; offline
     * nodes have status 3.
     */
    protected CCTopologyNode[] createClusterNodes(RequestContext rc)
	throws IOException {
	List nodes = NodeUtil.getNodes(rc);
	CCTopologyNode result[] = new CCTopologyNode[nodes.size()];

	for (int i = 0; i < result.length; i++) {
	    NodeMBean node = (NodeMBean) nodes.get(i);
	    result[i] = new CCTopologyNode("SPM_NODE:" + node.getName(),
		node.getName(), "topology.node.tooltip", true, 1,
		node.isOnline() ? 0 : 3, null);
	}
	return result;
    }

    /**
     * The node of the given id in one tier.
     *
     * @exception IllegalArgumentException if the tier holds no such node
     */
    protected CCTopologyNode searchNodeLabelForTier(String id, int tier) {
	CCTopologyNode nodes[] = tiers[tier];

	for (int i = 0; (nodes != null) && (i < nodes.length); i++) {
	    if (nodes[i].getId().equals(id)) {
		return nodes[i];
	    }
	}
	throw new IllegalArgumentException(
	    "Cannot find the node associated with id " + id);
    }
}
