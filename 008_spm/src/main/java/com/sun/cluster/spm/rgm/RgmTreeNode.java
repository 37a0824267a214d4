/*
 * Builds the resource group branch of the navigation tree: a parent node that opens the resource
 * groups status page, and one child per group that opens the status page of that group. Each node
 * takes the next id from the root node's counter. A group whose overall status ResourceGroupUtil
 * reports as invalid raises the alarm severity to 2 on its own node and on the parent.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node for the resource group section, with one child node for each
 * resource group.
 */
public class RgmTreeNode extends CCNavNode {

    private static String RG_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/rgm/resourcegroup_16_pad.gif";
    public static String RG_STATUS =
	TreeViewBean.SPM_ROOT + "/rgm/ResourceGroupsStatus";
    public static String RG_DETAIL =
	TreeViewBean.SPM_ROOT + "/rgm/ResourceGroupStatus";
    private static String RGM_TITLE = "tree.rgmTitle";

    /**
     *	Constructor for the resource group tree nodes
     *	@param rootNode root tree node
     *	@param requestContext
     *	@param endpoint
     * 	@param i18n Handle to CCI18N
     * 	@exception IOException
     */
    public RgmTreeNode(RootTreeNode rootNode, RequestContext requestContext,
	String endpoint, CCI18N i18n) throws IOException {

	super(rootNode.getNextNodeId(), rootNode,
	    i18n.getMessage(RGM_TITLE), null, null, true);
	// The link of the parent node adds FromTree=yes to the status page path, while NodeParameters
	// keeps the bare path.
	setValue(RG_STATUS + "?" + "FromTree=yes");
	setValue("NodeParameters", RG_STATUS);
	setImage(RG_IMG);

	List groups = ResourceGroupUtil.getResourceGroups(requestContext);
	for (Iterator i = groups.iterator(); i.hasNext();) {
	    ResourceGroupMBean group = (ResourceGroupMBean) i.next();
	    CCNavNode rgNode = new CCNavNode(rootNode.getNextNodeId(),
		group.getName(), null, null, false);
	    // For a group named rg1 the link is RG_DETAIL?rg=rg1&FromTree=yes, with the group name
	    // appended as it is.
	    rgNode.setValue(RG_DETAIL + "?" + "rg" + "=" + group.getName() +
		"&" + "FromTree=yes");
	    // NodeParameters here holds three elements: the page path, the parameter name and the
	    // group name. The parent holds only the path.
	    String[] leadViewParams = {RG_DETAIL, "rg", group.getName()};
	    rgNode.setValue("NodeParameters", leadViewParams);
	    if (ResourceGroupUtil.isInvalidStatus(group.getOverallStatus())) {
		rgNode.setAlarmSeverity(2);
		// The parent takes severity 2 as soon as any one group is in error. Nothing in this loop
		// lowers it again.
		setAlarmSeverity(2);
	    }
	    addChild(rgNode);
	}
    }
}
