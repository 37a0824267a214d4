/*
 * Builds one node's system log page from three children: a date alert, the log TableView and the
 * NodeHeaderView, each created with the node name recovered from NodeDetailViewBean.NODE_NAME.
 * beginDisplay sets the title from that name and turns the alert into an error when the page
 * session holds INVALIDE_DATE. Tab navigation and tree selection pass the same node name on, as
 * the processes page does.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

/**
 * The system log tab of a node: the log table with its basic and
 * advanced filters (TableView).
 */
public class NodeSyslogViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "NodeSyslog";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/node/NodeSyslog.jsp";

    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_NODEHEADER_VIEW = "NodeHeaderView";
    public static final String CHILD_DATE_ALERT = "DateAlert";

    public NodeSyslogViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enableTabs("nodeDetail");
	enablePageTitle();
	registerChildren();
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	CCPageTitle pageTitle = (CCPageTitle) getChild(GENERIC_PAGE_TITLE);
	pageTitle.getModel().setPageTitleText(getCCI18N().getMessage(
	    "nodeSyslog.pageTitle", new String[] {
		recoverStringAttribute(NodeDetailViewBean.NODE_NAME) }));

	// The table found dates of the filter it could not read.
	if (getPageSessionAttribute("INVALIDE_DATE") != null) {
	    // Only the presence of the attribute counts; its value is never read. Without it the alert
	    // keeps the null value it was created with.
	    CCAlertInline alert = (CCAlertInline) getChild(CHILD_DATE_ALERT);
	    alert.setValue("error");
	    alert.setSummary("node.systemlog.error.date");
	}
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_DATE_ALERT, CCAlertInline.class);
	registerChild(CHILD_TABLE_VIEW, TableView.class);
	registerChild(CHILD_NODEHEADER_VIEW, NodeHeaderView.class);
    }

    protected View genericCreateChild(String name) {
	// The name is read before the child name is checked, so every child, the alert included,
	// triggers one lookup.
	String node = recoverStringAttribute(NodeDetailViewBean.NODE_NAME);

	if (name.equals(CHILD_DATE_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else if (name.equals(CHILD_TABLE_VIEW)) {
	    return new TableView(this, name, node);
	} else if (name.equals(CHILD_NODEHEADER_VIEW)) {
	    return new NodeHeaderView(this, name, node, false);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Passes the node shown on to the page of the tab clicked.
     */
    public void initPageSessionAttributes(ViewBean currentBean, int operation) {
	currentBean.setPageSessionAttribute(NodeDetailViewBean.NODE_NAME,
	    recoverStringAttribute(NodeDetailViewBean.NODE_NAME));
    }

    /**
     * Uses the same triple that NodeTreeNode gives each node child, so the tree highlights this
     * node's entry.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { NodeTreeNode.NODE_DETAIL,
	    NodeDetailViewBean.NODE_NAME,
	    recoverStringAttribute(NodeDetailViewBean.NODE_NAME) };
    }
}
