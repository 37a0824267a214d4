/*
 * Builds the processes page of one node. The constructor creates the action table model from
 * nodeProcTable.xml before registerChildren, because genericRegisterChildren asks that model to
 * register its own child fields. beginDisplay sets the title from the node name, writes the column
 * headers from NodeProcModel.headings and then copies every NodeProcModel row into the table. The
 * node name is recovered from NodeDetailViewBean.NODE_NAME wherever it is needed: in the title,
 * the header view, tab navigation and tree selection.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

/**
 * The processes tab of a node: one row per process running on the node
 * (NodeProcModel).
 */
public class NodeProcViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "NodeProc";
    public static final String DEFAULT_DISPLAY_URL = "/jsp/node/NodeProc.jsp";

    private static final String CHILD_ACTION_TABLE = "ProcTable";
    public static final String CHILD_NODEHEADER_VIEW = "NodeHeaderView";

    private CCActionTableModel tableModel = null;

    public NodeProcViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enableTabs("nodeDetail");
	enablePageTitle();

	// The table model registers its children, so it exists first.
	tableModel = new CCActionTableModel(getRequestContext()
	    .getServletContext(), "/jsp/node/nodeProcTable.xml");
	registerChildren();
    }

    /**
     * Sets the title and fills the table from the node's processes.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);
	String nodeName = recoverStringAttribute(NodeDetailViewBean.NODE_NAME);

	CCPageTitle pageTitle = (CCPageTitle) getChild(GENERIC_PAGE_TITLE);
	pageTitle.getModel().setPageTitleText(getCCI18N().getMessage(
	    "nodeProc.pageTitle", new String[] { nodeName }));

	// Heading i goes to action field Col i, so the header order follows the order of
	// NodeProcModel.headings.
	for (int i = 0; i < NodeProcModel.headings.length; i++) {
	    tableModel.setActionValue("Col" + i, NodeProcModel.headings[i]);
	}

	NodeProcModel procs = new NodeProcModel(getRequestContext(),
	    getCCI18N(), nodeName);
	// The first process is written into the model's current row, and each later one appends a row
	// first. Three processes give two appendRow calls and three filled rows; with no processes,
	// only the headers are set.
	for (int i = 0; i < procs.size(); i++) {
	    if (i != 0) {
		tableModel.appendRow();
	    }
	    Object row[] = (Object[]) procs.get(i);
	    // Cell j of a row goes to field Text j through String.valueOf, so a null cell is shown as
	    // the text "null".
	    for (int j = 0; j < row.length; j++) {
		tableModel.setValue("Text" + j, String.valueOf(row[j]));
	    }
	}
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
	registerChild(CHILD_NODEHEADER_VIEW, NodeHeaderView.class);
    }

    /**
     * Names are checked in this order: the table, then any field the table model supports, then
     * the header view; any other name throws.
     */
    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    return tableModel.createChild(this, name);
	} else if (name.equals(CHILD_NODEHEADER_VIEW)) {
	    return new NodeHeaderView(this, name,
		recoverStringAttribute(NodeDetailViewBean.NODE_NAME), false);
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
     * Selects this node's detail entry in the tree with the same path, parameter name and node
     * name triple that NodeTreeNode sets as NODE_PARAMETERS on each node child.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { NodeTreeNode.NODE_DETAIL,
	    NodeDetailViewBean.NODE_NAME,
	    recoverStringAttribute(NodeDetailViewBean.NODE_NAME) };
    }
}
