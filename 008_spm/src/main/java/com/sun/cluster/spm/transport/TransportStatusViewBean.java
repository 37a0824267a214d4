/*
 * Builds the interconnect status page. It shows a table of every transport path of the whole
 * cluster, a page title taken from the message bundle, and two links whose handlers forward to the
 * cables and junctions status pages. Command results can be shown on this page, and the tree keeps
 * the transport node selected.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Status page of the private interconnect: the transport paths, with the
 * links to the cables and junctions pages.
 */
public class TransportStatusViewBean extends GenericViewBean {

    // Default JATO properties
    public static final String PAGE_NAME = "TransportStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/TransportStatus.jsp";

    // Children
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_CABLES_HREF = "CablesHref";
    public static final String CHILD_JUNCTIONS_HREF = "JunctionsHref";

    public TransportStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_TABLE_VIEW, TransportTableView.class);
	registerChild(CHILD_CABLES_HREF, CCHref.class);
	registerChild(CHILD_JUNCTIONS_HREF, CCHref.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // true asks the table for every path rather than only those not online. The three-argument
	    // constructor passes no node name, so cables of all nodes are kept.
	    return new TransportTableView(this, name, true);
	} else if (name.equals(CHILD_CABLES_HREF) ||
	    name.equals(CHILD_JUNCTIONS_HREF)) {
	    // Both links are built the same way with no initial value. JATO tells them apart by their
	    // child name, which selects handleCablesHrefRequest or handleJunctionsHrefRequest.
	    return new CCHref(this, name, null);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage("transport.status.pageTitle"));
    }

    public void handleCablesHrefRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {
	// Forwarding passes the current request context on, so the cables page is rendered within this
	// same request.
	getViewBean(CablesStatusViewBean.class).forwardTo(getRequestContext());
    }

    public void handleJunctionsHrefRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {
	getViewBean(JunctionsStatusViewBean.class)
	    .forwardTo(getRequestContext());
    }

    /**
     * The parameter is shared with the adapter and table pages, so all of them mark the transport
     * node in the tree.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { TransportTreeNode.TRANSPORT };
    }
}
