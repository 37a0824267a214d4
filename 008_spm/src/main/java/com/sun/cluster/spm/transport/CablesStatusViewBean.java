/*
 * Shows the list of transport cables, with an add button that forwards to the page for adding a
 * cable. Its two children are registered from classes cached in its own static fields, which are
 * separate from those of CablePropertiesViewBean. Besides the page title and command result, it
 * also enables the inherited selection-error feature.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.html.CCButton;

import java.io.IOException;

import javax.servlet.ServletException;

public class CablesStatusViewBean extends GenericViewBean {

    // Default JATO properties
    public static final String PAGE_NAME = "CablesStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/CablesStatus.jsp";

    // Children
    public static final String CHILD_TABLE_VIEW = "TableView";
    /**
     * The button's child name is AddButton, which is why clicks reach handleAddButtonRequest
     * through JATO's handle<ChildName>Request naming.
     */
    public static final String CHILD_BUTTON = "AddButton";

    public CablesStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	enableSelectionError();
	registerChildren();
    }

    /**
     * Register children
     */
    protected void genericRegisterChildren() {
	// Loads and caches each child class on first registration, in the same way as the properties
	// page.
	registerChild(CHILD_TABLE_VIEW,
	    cablesTableViewClass == null ? cablesTableViewClass = loadClass(
		"com.sun.cluster.spm.transport.CablesTableView") :
	    cablesTableViewClass);
	registerChild(CHILD_BUTTON,
	    ccButtonClass == null ? ccButtonClass = loadClass(
		"com.sun.web.ui.view.html.CCButton") : ccButtonClass);
    }

    /**
     * Create child
     */
    protected View genericCreateChild(String name) {
	// Only the two registered names are accepted, and the button is created with no model, unlike
	// the buttons on the properties page.
	if (name.equals(CHILD_TABLE_VIEW))
	    return new CablesTableView(this, name);
	else if (name.equals(CHILD_BUTTON))
	    return new CCButton(this, name, null);
	else {
	    throw new IllegalArgumentException("Invalid child name [" + name +
		"]");
	}
    }

    /**
     * Forwards to the add-cable page, caching its class on first use.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {
	getViewBean(addCableViewBeanClass == null ?
	    addCableViewBeanClass = loadClass(
		"com.sun.cluster.spm.transport.AddCableViewBean") :
	    addCableViewBeanClass).forwardTo(getRequestContext());
    }

    /**
     * Uses the same cables tree node as the cable properties page.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { TransportTreeNode.CABLES };
    }

    /*
     * Classes cache
     */

    static Class cablesTableViewClass;
    static Class ccButtonClass;
    static Class addCableViewBeanClass;

    /**
     * A missing class surfaces as a NoClassDefFoundError, so the caching ternaries need no throws
     * clause.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
