/*
 * Shows the properties page of one transport adapter. The adapter key is read from the adapter key
 * attribute, passed to the single table child, and also put into the page title. The tree
 * selection stays on the transport status node.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

/**
 * Properties of one transport adapter, given by its key name.
 */
public class AdapterPropertiesViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "AdapterProperties";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/AdapterProperties.jsp";

    // Adapter key page session attribute
    public static final String ADAPTER_KEY_NAME = "adapter_key_name";

    // Children
    public static final String CHILD_TABLE_VIEW = "TableView";

    public AdapterPropertiesViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_TABLE_VIEW, AdapterPropertiesTableView.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // The key is written back to the page session, so it stays with this page on its next
	    // request. TransportTableView sets this attribute before forwarding here.
	    String key = recoverStringAttribute(ADAPTER_KEY_NAME);
	    setPageSessionAttribute(ADAPTER_KEY_NAME, key);
	    return new AdapterPropertiesTableView(this, name, key);
	}
	// Any name other than the table child is rejected.
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage(
		"transport.adapters.properties.title",
		new String[] { recoverStringAttribute(ADAPTER_KEY_NAME) }));
    }

    /**
     * This is the same tree parameter as the transport status page, so both pages highlight one
     * node.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { TransportTreeNode.TRANSPORT };
    }
}
