/*
 * Node list page with a single NodeInfoView child and a title taken from nodeList.pageTitle.
 * Unlike the node detail pages, it enables no tabs, and in the tree it selects the nodes entry.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

/**
 * The node list page: every node of the cluster with its status; a node
 * name opens the node's details.
 */
public class NodeViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "Node";
    public static final String DEFAULT_DISPLAY_URL = "/jsp/node/Node.jsp";

    public static final String CHILD_NODEINFO_VIEW = "NodeInfoView";

    public NodeViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	registerChildren();
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	CCPageTitle pageTitle = (CCPageTitle) getChild(GENERIC_PAGE_TITLE);
	pageTitle.getModel().setPageTitleText(
	    getCCI18N().getMessage("nodeList.pageTitle"));
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_NODEINFO_VIEW, NodeInfoView.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_NODEINFO_VIEW)) {
	    return new NodeInfoView(this, name);
	}
	// NodeInfoView is the only child; any other name requested by the JSP throws here.
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Selects the node list entry of the tree.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { NodeTreeNode.NODES };
    }
}
