package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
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
 * Tree branch of the nodes: the node list, with one child per node that
 * opens the node's details. Offline nodes get an alarm.
 */
public class NodeTreeNode extends CCNavNode {

    private static String NODE_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/node/node_16_pad.gif";
    public static String NODES = TreeViewBean.SPM_ROOT + "/node/Node";
    public static String NODE_DETAIL =
	TreeViewBean.SPM_ROOT + "/node/NodeDetail";
    private static String NODE_TITLE = "tree.nodeTitle";

    /**
     * @param rootNode root tree node
     * @param requestContext
     * @param endpoint endpoint of the cluster agent
     * @param i18n Handle to CCI18N
     * @exception IOException if the nodes cannot be read
     */
    public NodeTreeNode(RootTreeNode rootNode, RequestContext requestContext,
	String endpoint, CCI18N i18n) throws IOException {

	super(rootNode.getNextNodeId(), rootNode,
	    i18n.getMessage(NODE_TITLE), null, null, true);
	setValue(NODES + "?" + TreeViewBean.FROM_TREE);
	setValue(TreeViewBean.NODE_PARAMETERS, NODES);

	List nodes = MBeanModel.getMBeanProxies(requestContext, endpoint,
	    NodeMBean.class, true, null);
	Iterator iterator = nodes.iterator();

	while (iterator.hasNext()) {
	    NodeMBean node = (NodeMBean) iterator.next();
	    String nodeName = node.getName();

	    CCNavNode child = new CCNavNode(rootNode.getNextNodeId(),
		nodeName, null, null, false);
	    child.setImage(NODE_IMG);
	    child.setValue(NODE_DETAIL + "?" + NodeDetailViewBean.NODE_NAME +
		"=" + nodeName + "&" + TreeViewBean.FROM_TREE);
	    child.setValue(TreeViewBean.NODE_PARAMETERS, new String[] {
		NODE_DETAIL, NodeDetailViewBean.NODE_NAME, nodeName });
	    if (!node.isOnline()) {
		child.setAlarmSeverity(2);
	    }
	    addChild(child);
	}
    }
}
