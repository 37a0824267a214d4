/*
 * Builds the public network branch of the navigation tree. The branch node links to the IPMP
 * groups overview page. One child is added for each IPMP group returned by
 * NetifCommand.getIpmpGroups, labelled "group@node" and linked to the group page by its key name,
 * and one for each cluster node, linked to that node's public adapters page. Ids come from
 * rootNode.getNextNodeId in creation order.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node for the public network section, with one child node for each
 * IPMP group of the cluster and one for the public adapters of each node.
 */
public class NetifTreeNode extends CCNavNode {

    private static String BASE = TreeViewBean.SPM_ROOT + "/netif";
    private static String NETIF_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/netif/netif_16_pad.gif";
    public static String PUBLICINTERFACES = BASE + "/PublicInterfacesStatus";
    public static String PUBLICINTERFACE = BASE + "/PublicInterfaceStatus";
    public static String PUBLICADAPTERS = BASE + "/PublicAdaptersStatus";
    private static String NETIF_TITLE = "tree.netifTitle";

    /**
     *	Constructor for the public network tree nodes
     *	@param rootNode root tree node
     *	@param requestContext
     *	@param endpoint
     * 	@param i18n Handle to CCI18N
     * 	@exception IOException
     */
    public NetifTreeNode(RootTreeNode rootNode, RequestContext requestContext,
	String endpoint, CCI18N i18n) throws IOException {

	super(rootNode.getNextNodeId(), rootNode,
	    i18n.getMessage(NETIF_TITLE), null, null, true);
	// The URL carries FromTree=yes, and NodeParameters holds only the page path; the children
	// store an array of page path, attribute name and value instead.
	setValue(PUBLICINTERFACES + "?" + "FromTree=yes");
	setValue("NodeParameters", PUBLICINTERFACES);
	setImage(NETIF_IMG);

	List groups = NetifCommand.getIpmpGroups(requestContext, endpoint, true);
	for (Iterator i = groups.iterator(); i.hasNext();) {
	    IpmpGroupMBean group = (IpmpGroupMBean) i.next();
	    CCNavNode groupNode = new CCNavNode(rootNode.getNextNodeId(),
		NetifNames.getIpmpGroupName(group), null, null, false);
	    groupNode.setValue(PUBLICINTERFACE + "?" +
		PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME + "=" +
		group.getName() + "&" + "FromTree=yes");
	    String[] leadViewParams = {PUBLICINTERFACE,
		PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
		group.getName()};
	    groupNode.setValue("NodeParameters", leadViewParams);
	    // Severity 2 is set on the group and on this branch, so one offline group is enough to
	    // flag the whole branch.
	    if (!group.isOnline()) {
		groupNode.setAlarmSeverity(2);
		setAlarmSeverity(2);
	    }
	    addChild(groupNode);
	}

	List nodes = MBeanModel.getMBeanProxies(requestContext, endpoint,
	    NodeMBean.class, false, null);
	for (Iterator i = nodes.iterator(); i.hasNext();) {
	    String node = ((NodeMBean) i.next()).getName();
	    CCNavNode nodeNode = new CCNavNode(rootNode.getNextNodeId(),
		i18n.getMessage("tree.netif.adaptersTitle", new String[] { node }),
		null, null, false);
	    nodeNode.setValue(PUBLICADAPTERS + "?" +
		PublicAdaptersStatusViewBean.NODE_NAME + "=" + node + "&" +
		"FromTree=yes");
	    String[] leadViewParams = {PUBLICADAPTERS,
		PublicAdaptersStatusViewBean.NODE_NAME, node};
	    nodeNode.setValue("NodeParameters", leadViewParams);
	    addChild(nodeNode);
	}
    }
}
