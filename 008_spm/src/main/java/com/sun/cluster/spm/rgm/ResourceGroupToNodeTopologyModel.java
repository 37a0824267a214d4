package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.spm.common.TopologyLink;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Data Model class for the Rg to Node view of the Cluster Topology. Uses a
 * CCTopologyNode array to represent the Rg Nodes (index 0) and the Cluster
 * Nodes (index 1) within the topology. Uses a List to represent the topology
 * edges.
 */
public class ResourceGroupToNodeTopologyModel extends RgmTopologyModel {


    /**
     * Constructor.
     *
     * @param  sc  ServletContext
     *
     * @exception  IOException
     */
    public ResourceGroupToNodeTopologyModel(ServletContext sc)
        throws IOException {
        super(sc);
    }


    /**
     * Used to construct the CCTopologyNode array.
     *
     * @return  CCTopologyNode array
     *
     * @exception  IOException
     */
    protected CCTopologyNode[][] createNodes()
        throws IOException {
        // Tier 0 holds resource group nodes and tier 1 holds cluster nodes. createEdges looks
        // nodes up by these tier indexes.
        CCTopologyNode nodes[][] = new CCTopologyNode[2][];
        RequestContext rc = RequestManager.getRequestContext();

        // The node index 0 gets filled with rg nodes
        nodes[0] = createRGNodes(rc, true);

        // The node index 1 gets filled with cluster nodes
        nodes[1] = createClusterNodes(rc);

        return nodes;
    }

    /**
     * Used to construct a List of edges for the TopologyModel.
     *
     * @return  List with edges objects
     *
     * @exception  IOException
     */
    protected List createEdges()
        throws IOException {
        Iterator rgi = rgList.iterator();
        List links = new ArrayList();

        // For every RG, find the link to the connected cluster nodes
        // every resource group can have an arbitrary number of connections.
        // Current primaries and the remaining nodes of the RG get different
        // link types, which also depend on the RG mode (failover or scalable).
        while (rgi.hasNext()) {
            ResourceGroupMBean rg = (ResourceGroupMBean)rgi.next();
            String primaries[] = rg.getCurrentPrimaries();
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
            // remove below would throw UnsupportedOperationException.
            List hostingNode = new ArrayList(Arrays.asList(rg.getNodeNames()));
            ResourceGroupModeEnum mode = rg.getMode();
            // Lookup labels are "SPM_RG:" plus the group name in tier 0, and "SPM_NODE:" plus the
            // node name in tier 1.
            CCTopologyNode rgNode =
                searchNodeLabelForTier("SPM_RG:" +
                    rg.getName(), 0);

            // primary nodes
            for (int i = 0; i < primaries.length; i++) {
                // Primary links use type 3 for failover and 5 for scalable. Any other mode gets 0.
                int linkType = 0;

                if (mode.equals(ResourceGroupModeEnum.FAILOVER)) {
                    linkType = 3;
                } else if (mode.equals(ResourceGroupModeEnum.SCALABLE)) {
                    linkType = 5;
                }

                CCTopologyNode clusterNode = searchNodeLabelForTier(
                        "SPM_NODE:" + primaries[i],
                        1);

                links.add(new TopologyLink(rgNode, clusterNode, linkType));
                // Drops the primary so the loop below links only non-primary nodes. A primary
                // missing from the node list leaves the list unchanged.
                hostingNode.remove(primaries[i]);
            }

            // not primary hosting nodes
            Iterator hni = hostingNode.iterator();

            while (hni.hasNext()) {
                // Non-primary links use 4 for failover and 6 for scalable, and 0 otherwise.
                int linkType = 0;

                if (mode.equals(ResourceGroupModeEnum.FAILOVER)) {
                    linkType = 4;
                } else if (mode.equals(ResourceGroupModeEnum.SCALABLE)) {
                    linkType = 6;
                }

                String node = (String)hni.next();
                CCTopologyNode clusterNode = searchNodeLabelForTier(
                        "SPM_NODE:" + node,
                        1);

                links.add(new TopologyLink(rgNode, clusterNode, linkType));
            }
        }

        return links;
    }
}
