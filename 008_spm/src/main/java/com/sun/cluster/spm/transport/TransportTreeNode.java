package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

/**
 * Tree node for the private interconnect section, with the cables and the
 * junctions as child nodes.
 */
public class TransportTreeNode extends CCNavNode {

    private static String BASE = TreeViewBean.SPM_ROOT + "/transport";
    private static String TRANSPORT_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/transport/transport_16_pad.gif";
    public static String TRANSPORT = BASE + "/TransportStatus";
    public static String CABLES = BASE + "/CablesStatus";
    public static String JUNCTIONS = BASE + "/JunctionsStatus";

    /**
     *	Constructor for the private interconnect tree nodes
     *	@param rootNode root tree node
     *	@param requestContext
     *	@param endpoint
     * 	@param i18n Handle to CCI18N
     */
    public TransportTreeNode(RootTreeNode rootNode,
	RequestContext requestContext, String endpoint, CCI18N i18n) {

	super(rootNode.getNextNodeId(), rootNode,
	    i18n.getMessage("tree.transportTitle"), null, null, true);
	setValue(TRANSPORT + "?" + "FromTree=yes");
	setValue("NodeParameters", TRANSPORT);
	setImage(TRANSPORT_IMG);

	addChild(createChild(rootNode, CABLES,
	    i18n.getMessage("tree.transport.cablesTitle")));
	addChild(createChild(rootNode, JUNCTIONS,
	    i18n.getMessage("tree.transport.junctionsTitle")));
    }

    private CCNavNode createChild(RootTreeNode rootNode, String url,
	String label) {
	CCNavNode child = new CCNavNode(rootNode.getNextNodeId(), label, null,
	    null, false);
	child.setValue(url + "?" + "FromTree=yes");
	child.setValue("NodeParameters", url);
	return child;
    }
}
