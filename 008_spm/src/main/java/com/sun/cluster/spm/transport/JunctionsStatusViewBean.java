package com.sun.cluster.spm.transport;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.html.CCButton;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The <code>JunctionsStatusViewBean</code> is a ViewBean of the
 * JunctionsStatus page.
 */
public class JunctionsStatusViewBean extends GenericViewBean {

    // URL specific definitions
    public static final String PAGE_NAME = "JunctionsStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/JunctionsStatus.jsp";

    // Child names
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_BUTTON = "AddButton";

    /**
     * Creates a new instance of JunctionsStatusViewBean.
     */
    public JunctionsStatusViewBean() {
        // registerChildren comes last, after the display URL and the page title, command result
        // and selection error features are set up.
        super(PAGE_NAME);

        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	enableSelectionError();
        registerChildren();
    }

    /**
     * Register children of the view bean.
     */
    protected void genericRegisterChildren() {

	// general table view
	registerChild(CHILD_TABLE_VIEW, tableViewClass != null ? tableViewClass
	    : (tableViewClass = classForName("com.sun.cluster.spm.transport."+
	    "JunctionsTableView")));
	registerChild(CHILD_BUTTON, buttonClass != null ? buttonClass :
	    (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")));
    }

    /**
     * Create a child view of the view bean.
     */
     protected View genericCreateChild(String name) {

	// general table view
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // Unlike the properties table, the list table needs no junction key.
	    return new JunctionsTableView(this, name);
	} else if (name.equals(CHILD_BUTTON)) {
	    // This button has no model, unlike the properties page buttons, which bind to
	    // defaultModel.
	    return new CCButton(this, name, null);
	} else {
	    throw new IllegalArgumentException("Invalid child name [" +
		    name + "]");
	}
    }

    /**
     * Handle add button request by forwarding to the add junction page.
     */
     public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {

	// The add page class is looked up once and cached in the static field below.
	getViewBean(addJunctionViewBeanClass != null ? addJunctionViewBeanClass
	    : (addJunctionViewBeanClass = classForName("com.sun.cluster.spm."+
	    "transport.AddJunctionViewBean"))).forwardTo(getRequestContext());
     }

    /**
     * Routine to get the treeNode parameters for the treenodes to
     * highlight. The being overloaded method will the return the desired
     * parameters in the array
     */
    protected String[] getTreeNodeParameters() {
	// Same node as JunctionPropertiesViewBean, so the tree highlight stays the same between the
	// list and a single junction.
	return new String[] {
	    TransportTreeNode.JUNCTIONS
	};
    }

    private static Class tableViewClass;
    private static Class buttonClass;
    private static Class addJunctionViewBeanClass;

    /**
     * A missing class fails with NoClassDefFoundError rather than a checked exception.
     */
    private static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
