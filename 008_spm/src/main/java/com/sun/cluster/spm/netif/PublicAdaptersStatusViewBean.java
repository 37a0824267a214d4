/*
 * Lists the public adapters of one node, whose name is kept in the page session. The table child
 * is built with that node name and supplies the faulted adapters. beginDisplay joins their
 * interface names into an error alert, for example "hme0, qfe1", and leaves the alert unset when
 * none is faulted. The add button opens the add page for the same node.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

/**
 * The public adapters of one node, with the button that adds an adapter of
 * the node to one of its IPMP groups.
 */
public class PublicAdaptersStatusViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "PublicAdaptersStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/netif/PublicAdaptersStatus.jsp";

    // Node page session attribute
    public static final String NODE_NAME = NetifCommand.NODE_NAME;

    // Children
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_ADD_BUTTON = "AddButton";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";

    public PublicAdaptersStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	enableSelectionError();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_TABLE_VIEW, PublicAdaptersTableView.class);
	registerChild(CHILD_ADD_BUTTON, CCButton.class);
	registerChild(CHILD_STATUS_ALERT, CCAlertInline.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // The node name is fixed into the table when the child is created.
	    return new PublicAdaptersTableView(this, name,
		recoverStringAttribute(NODE_NAME));
	} else if (name.equals(CHILD_ADD_BUTTON)) {
	    return new CCButton(this, name, null);
	} else if (name.equals(CHILD_STATUS_ALERT)) {
	    return new CCAlertInline(this, name, null);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Names the faulted adapters of the node in the alert.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	String nodeName = recoverStringAttribute(NODE_NAME);
	// Stored again so the add button and the tree parameters find the node on the next request.
	setPageSessionAttribute(NODE_NAME, nodeName);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage(
		"netif.publicAdapters.status.title", new String[] { nodeName }));
	try {
	    List faulted = ((PublicAdaptersTableView) getChild(CHILD_TABLE_VIEW))
		.getFaultedAdapters();
	    if (!faulted.isEmpty()) {
		// A separator goes only between names, never after the last one.
		StringBuffer buf = new StringBuffer();
		for (Iterator i = faulted.iterator(); i.hasNext();) {
		    buf.append(((NodeAdapterMBean) i.next()).getInterfaceName());
		    if (i.hasNext()) {
			buf.append(", ");
		    }
		}
		CCAlertInline alert = (CCAlertInline) getChild(CHILD_STATUS_ALERT);
		alert.setValue("error");
		alert.setSummary(getCCI18N().getMessage(
		    "netif.publicAdapters.status.alert",
		    new String[] { buf.toString() }));
	    }
	} catch (IOException e) {
	    // An IOException while listing the faulted adapters shows the communication error page.
	    forwardToCommunicationError(e);
	}
    }

    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// The add page's NODE_NAME is the same NetifCommand key as this page's, so the node passes
	// straight through.
	ViewBean vb = getViewBean(AddPublicAdapterOnNodeViewBean.class);
	vb.setPageSessionAttribute(AddPublicAdapterOnNodeViewBean.NODE_NAME,
	    recoverStringAttribute(NODE_NAME));
	vb.forwardTo(getRequestContext());
    }

    protected String[] getTreeNodeParameters() {
	// The same three values the tree stores for each node's adapters entry: page path, attribute
	// name and node name.
	return new String[] { NetifTreeNode.PUBLICADAPTERS, NODE_NAME,
	    recoverStringAttribute(NODE_NAME) };
    }
}
