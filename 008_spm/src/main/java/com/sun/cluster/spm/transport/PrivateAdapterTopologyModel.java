/*
 * Builds a layered picture of the cluster's private interconnect: tier 0 holds cluster nodes, tier
 * 1 holds every node's transport adapters, and tier 2 holds junctions when any exist. createNodes
 * fills the inherited tiers array and adds one link from each adapter to its node. Because of that
 * link, the node tier must be complete before adapters are placed. createEdges then turns each
 * transport path's cable into a link from an adapter to an adapter or junction, carrying a status
 * number taken from the path state. Every list is fetched from the cluster endpoint for the
 * current request.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.transport.AdapterMBean;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.spm.common.SpmTopologyModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.common.TopologyLink;
import com.sun.cluster.spm.node.NodeUtil;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

public class PrivateAdapterTopologyModel extends SpmTopologyModel {

    RequestContext rc;

    /**
     * Creates the topology model for the given servlet context.
     */
    public PrivateAdapterTopologyModel(ServletContext ctx)
	throws IOException {
	super(ctx);
    }

    /**
     * Generate the tiers of the topology model
     *
     * @return  <code>CCTopologyNode</code> tiers for the nodes, adapters
     *          and junctions.
     */
    protected CCTopologyNode[][] createNodes() throws IOException {
        RequestContext requestContext = RequestManager.getRequestContext();
        List switches = TransportCommand.getJunctions(
            requestContext, SpmUtil.getClusterEndpoint(), true);
        // With no junctions only two tiers are allocated, so tier 2 does not exist and no switch
        // node is created.
        if (switches == null || switches.isEmpty()) {
            tiers = new CCTopologyNode[2][];
        } else {
            tiers = new CCTopologyNode[3][];
	int i = 0, n = switches.size();
	String jctnName;
            // third tier: switches
            tiers[2] =
                new CCTopologyNode[n];
            for (i = 0; i < n; i++) {

                JunctionMBean junction = (JunctionMBean) switches.get(i);
		jctnName = junction.getName();
                // Each switch node's id is SPM_SWITCH: plus the junction name, the same form
                // createEdges builds for a junction endpoint. The name also serves as the node's
                // label.
                tiers[2][i] =
                    new CCTopologyNode(
			"SPM_SWITCH:"
			    +jctnName, jctnName,
                        "topology.junction.tooltip",
			true, 2,
			0, null);
            }
        }

        List nodes = NodeUtil.getNodes(requestContext);
        NodeMBean node = null;
	//adapters of all nodes to put in the topology model
	List adaptersList = new ArrayList();
	List tmpAdapters =  null;
	String adptrName, nodeName;
        int i = 0, j = 0, n = nodes.size();
	boolean tmpOnline = false;
	int status = 3;

        // first tier: nodes
        tiers[0] = new CCTopologyNode[n];
        for (i = 0; i < n; i++) {
            node = (NodeMBean)nodes.get(i);
	    tmpOnline = node.isOnline();
	    // Online nodes get status 0, and any other node gets 3.
	    status = (tmpOnline ? 0: 3);
	    nodeName = node.getName();
            tiers[0][i] =
                new CCTopologyNode(
		    "SPM_NODE:"+nodeName, 
		    nodeName, 
                    "topology.node.tooltip", 
		    true, 1, status, null);

            // Adapters are gathered per node by node name while the node tier is filled, so they
            // end up in node order.
            tmpAdapters = TransportCommand.getAdapters(requestContext,
                SpmUtil.getClusterEndpoint(), true, nodeName);
	    adaptersList.addAll(tmpAdapters); //add all the adapters of this node
        }

        AdapterMBean adapter = null;

	n = adaptersList.size();
        // second tier: adapters
        tiers[1] = new CCTopologyNode[n];

        for (j = 0; j < n; ++j) {
            // Each adapter is linked to the tier-0 node looked up through SPM_NODE: plus its node
            // name, which is why tier 0 is built first.
            adapter = (AdapterMBean) adaptersList.get(j);
	    adptrName = adapter.getName();
	    nodeName = adapter.getNodeName();
            // The node shows the interface name, while its id uses the adapter name, which
            // createEdges rebuilds from cable endpoints.
            tiers[1][j] =
                new CCTopologyNode(
		    "SPM_ADAPTER:"+adptrName, 
		    adapter.getInterfaceName(),
                    "topology.adapter.tooltip", 
		    true, 4, 0, null);
	    //one link is created for adapter to node => (1:1) 
	    links.add(
	    new TopologyLink(searchNodeLabelForTier(
		"SPM_NODE:"+nodeName, 
			0),
		tiers[1][j], 0));

        }
	return tiers;
    }


    /**
     * Generate the cable links of the topology model
     */
    protected List createEdges() throws IOException {
        RequestContext requestContext = RequestManager.getRequestContext();
        List paths = TransportCommand.getPaths(
            requestContext, SpmUtil.getClusterEndpoint(), true);
	List cableLinks = new ArrayList();
	Iterator itr = paths.iterator();
	TransportCommand.Path path = null;
	TransportCommand.Endpoint edp1, edp2;
	TransportCommand.Cable cblMb = null;
	String dev1Name, dev2Name;
	String cblName;
	//both endpoints start in the adapter tier
	int endPt1Tier = 1, 
	    endPt2Tier = 1;
	int linkStatus;

	while (itr.hasNext()) {
	    path = (TransportCommand.Path)itr.next();
	    cblMb = path.getCable();	
	    edp1 = cblMb.getEndpoint1();	
	    edp2 = cblMb.getEndpoint2();

	    //set tier values and placeholder device names
	    endPt1Tier = 1;
	    endPt2Tier = 1;
	    // Endpoint 1 is always treated as an adapter in tier 1. Only endpoint 2 is checked for
	    // being a junction.
	    dev1Name = "SPM_ADAPTER:"+edp1.getAdapterName();
	    dev2Name = "SPM_ADAPTER:"+edp2.getAdapterName();
	    //the second endpoint may be a junction
	    if (!edp2.isAdapter()) {
	        dev2Name = "SPM_SWITCH:"+edp2.getJunctionName();
	    	endPt2Tier = 2;
	    }

	    // Status is 0 for an online path, 16 for one still waiting, and 7 otherwise. A path that
	    // is both online and waiting gets 0, since the online check comes first.
	    if (path.isOnline()) {
		linkStatus = 0;
	    } else if (path.isWaiting()) { 
		linkStatus = 16;
	    } else {
		linkStatus = 7;
	    }

	    // The link id is SPM_CABLE: plus the cable name. For a cable from adapter e1000g1 to
	    // junction sw1, the link joins tier-1 node SPM_ADAPTER:e1000g1 to tier-2 node
	    // SPM_SWITCH:sw1.
	    cblName = cblMb.getName();

	    //create cables from one device to another
	    cableLinks.add(
			new TopologyLink(
				searchNodeLabelForTier(dev1Name, endPt1Tier),
				searchNodeLabelForTier(dev2Name, endPt2Tier),
				linkStatus,
				"SPM_CABLE:"+cblName));
        }
	return cableLinks;
    }

    /**
     * Looks in tier 1 when p is true and in tier 2 otherwise, scanning from index 0 until a label
     * equals name. Running past the last node, or finding an empty tier, raises an index exception
     * that is rethrown as IllegalArgumentException.
     */
    private CCTopologyNode searchNodeLabelFor(String name, boolean p) {
	int index = 0;
	CCTopologyNode target[] = null, tmpNode = null;
	if (p == true) {
	    target = tiers[1];	
	} else {
	    target = tiers[2];	
	}
	try {
	    tmpNode = target[index];
	    while ((!tmpNode.getLabel().equals(name))) {
		tmpNode = target[++index];
	    }
	    return tmpNode;
	} catch (IndexOutOfBoundsException e) {
		throw new java.lang.IllegalArgumentException(
		"Cannot find the node associated with label "+name);
	}
    }

}
