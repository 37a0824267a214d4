/*
 * Backs a form page that adds a test address to a public adapter on one node. beginDisplay labels
 * the form with the adapter's name. handleAddButtonRequest checks the typed address, resolves it
 * through NetifCommand and runs an edit command on the node held in the page session. All state
 * lives in page session attributes: the adapter key, adapter name and standby value for the new
 * address come from this page's own TESTADDRESS_* keys. The NetifCommand keys hold the adapter
 * page's values, which Cancel and a successful Add both copy back to
 * AddPublicAdapterOnNodeViewBean before forwarding there.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCTextField;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

public class AddTestAddressOnNodeViewBean extends GenericAddViewBean {

    /**
     * Page session key for the key name of the adapter being edited; it is sent as
     * ADAPTER_KEY_NAME in the command and fills the result messages.
     */
    public static String TESTADDRESS_ADAPTER_KEY_NAME =
	    "testaddress_adapter_key_name";
    /**
     * Page session key for the adapter name that beginDisplay puts into the form label.
     */
    public static String TESTADDRESS_ADAPTER_NAME =
	    "testaddress_adapter_name";
    /**
     * Page session key for the standby value sent with the new test address, kept apart from
     * NetifCommand.STANDBY, which belongs to the adapter page.
     */
    public static String TESTADDRESS_STANDBY =
	    "testaddress_standby";

    public static final String PAGE_NAME = "AddTestAddressOnNode";
    public static final String DEFAULT_DISPLAY_URL =
            "/jsp/netif/AddTestAddressOnNode.jsp";

    public static final String CHILD_TESTADDRESS_PROPERTY = "TestAddressProperty";
    public static final String CHILD_TESTADDRESS_VALUE = "TestAddressValue";
    public static final String CHILD_TESTADDRESS_LABEL = "TestAddressLabel";
    public static final String CHILD_PUBLICADAPTER_VIEW = "PublicAdapterView";

    /**
     * Both children are bound to this model, so the label text set in beginDisplay shows on the
     * page and the submitted address is read back from here.
     */
    private DefaultModel defaultModel = new DefaultModel();

    public AddTestAddressOnNodeViewBean() {
        super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);

	enablePageTitle();
	enableSelectionError();
	enableCommandResult();

	registerChildren();
    }

    protected void genericAddRegisterChildren() {
        registerChild(CHILD_TESTADDRESS_LABEL, CCLabel.class);
        registerChild(CHILD_TESTADDRESS_VALUE, CCTextField.class);
    }

    /**
     * Builds each registered child on defaultModel; any name other than the two registered above
     * throws IllegalArgumentException.
     */
    protected View genericAddCreateChild(String name) {
        if (name.equals(CHILD_TESTADDRESS_LABEL)) {
            return new CCLabel(this, defaultModel, name, null);
        } else if (name.equals(CHILD_TESTADDRESS_VALUE)) {
            return new CCTextField(this, defaultModel, name, null);
        }
        // Should never reach here
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);

	String adapterName = (String)
	    getPageSessionAttribute(TESTADDRESS_ADAPTER_NAME);

	String args[] = {adapterName};
	String message = getCCI18N().getMessage(
		"netif.publicAdapter.testAddress.adapterName", args);
        // Set on every display, so the label follows whatever adapter name is in the page session
        // at that moment.
        defaultModel.setValue(CHILD_TESTADDRESS_LABEL, message);
    }

    public void handleCancelButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {
	// Hands the adapter page its saved values before forwarding, so going back without adding
	// leaves that page with the entries it had.
	ViewBean vb = getViewBean(AddPublicAdapterOnNodeViewBean.class);
        vb.setPageSessionAttribute(AddPublicAdapterOnNodeViewBean.NODE_NAME,
            (String) getPageSessionAttribute(NetifCommand.NODE_NAME));
	vb.setPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME,
	    (String) getPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME));
	vb.setPageSessionAttribute(NetifCommand.ADAPTER_NAME,
	    (String) getPageSessionAttribute(NetifCommand.ADAPTER_NAME));
	vb.setPageSessionAttribute(NetifCommand.TESTADDRESS_NAME,
	    (String) getPageSessionAttribute(NetifCommand.TESTADDRESS_NAME));
	vb.setPageSessionAttribute(NetifCommand.STANDBY,
	    (String) getPageSessionAttribute(NetifCommand.STANDBY));
	vb.setPageSessionAttribute(NetifCommand.IPVERSION,
	    (String) getPageSessionAttribute(NetifCommand.IPVERSION));
	vb.forwardTo(getRequestContext());
    }

    public void handleAddButtonRequest(RequestInvocationEvent event)
	    throws ServletException, IOException, ModelControlException {

	String nodeName =(String)
	    getPageSessionAttribute(NetifCommand.NODE_NAME);
	String adapterName =(String)
	    getPageSessionAttribute(NetifCommand.ADAPTER_NAME);
	String ipVersion =(String)
	    getPageSessionAttribute(NetifCommand.IPVERSION);
	String standby =(String)
	    getPageSessionAttribute(NetifCommand.STANDBY);
	String testAddressName =(String)
	    getPageSessionAttribute(NetifCommand.TESTADDRESS_NAME);
	String adapterKeyName =(String)
	    getPageSessionAttribute(TESTADDRESS_ADAPTER_KEY_NAME);
	String testAddressStandby =(String)
	    getPageSessionAttribute(TESTADDRESS_STANDBY);

	// Validation runs first so a blank field is reported without a name lookup or a command run;
	// every error forward returns at once and the user stays on this page.
	String errorMessage = errorCheck(defaultModel);
	if (errorMessage != null) {
	    forwardToSelectionError(this, errorMessage);
	    return;
	}

	String testAddress = (String)
	    defaultModel.getValue(CHILD_TESTADDRESS_VALUE);

	String ipAddress;
	// The returned address, not the raw text, is what the command receives and what the result
	// messages show.
	try {
	    ipAddress = NetifCommand.getIpAddress(testAddress);
	} catch (UnknownHostException e) {
	    // Unresolvable input and a lookup refused by a security check get separate message keys.
	    forwardToSelectionError(this, "netif.publicAdapter.testAddress.invalid.error.1");
	    return;
	} catch (SecurityException e) {
	    forwardToSelectionError(this, "netif.publicAdapter.testAddress.invalid.error.2");
	    return;
	}

	// Describes an edit of the public adapter named by adapterKeyName that sets the test address
	// and its standby value; the target node is passed separately to execute.
	Map option = new HashMap();
	option.put(NetifCommand.ELEMENT_TYPE, NetifCommand.PUBLICADAPTER_TYPE);
	option.put(NetifCommand.ADAPTER_KEY_NAME, adapterKeyName);
	option.put(NetifCommand.TESTADDRESS_NAME, ipAddress);
	option.put(NetifCommand.STANDBY, testAddressStandby);

	ExitStatus[] status = null;
	try {
	    status = NetifCommand.execute(getRequestContext(), nodeName,
			NetifCommand.EDIT_OPERATION, option);
	    // Reached only when execute returns without throwing; the adapter page gets its saved
	    // values back and shows the result with a success message built from the address and
	    // adapter key.
	    GenericViewBean vb = getGenericViewBean(
				    AddPublicAdapterOnNodeViewBean.class);
	    vb.setPageSessionAttribute(AddPublicAdapterOnNodeViewBean.NODE_NAME,
		(String) getPageSessionAttribute(NetifCommand.NODE_NAME));
	    vb.setPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME,
		(String) getPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME));
	    vb.setPageSessionAttribute(NetifCommand.ADAPTER_NAME, adapterName);
	    vb.setPageSessionAttribute(NetifCommand.IPVERSION, ipVersion);
	    vb.setPageSessionAttribute(NetifCommand.TESTADDRESS_NAME, testAddressName);
	    vb.setPageSessionAttribute(NetifCommand.STANDBY, standby);
	    String args[] = {ipAddress, adapterKeyName};

	    forwardToCommandResult(vb,
		getCCI18N().getMessage("netif.publicAdapter.testAddress.add.success", args),
		status);
	} catch (CommandExecutionException e) {
	    // A failed command keeps the user on this page with the error message and the exception,
	    // so the address can be corrected and sent again.
	    String args[] = {ipAddress, adapterKeyName};
	    forwardToCommandResult(this,
		getCCI18N().getMessage("netif.publicAdapter.testAddress.add.error", args),
		e);
	} catch (IOException e) {
	    // IOException is caught before the general Exception so communication failures get their
	    // own page.
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Returns a message key when the field is empty or only whitespace (for example "  "), and
     * null when the input may go on to resolution.
     */
    private String errorCheck(DefaultModel model) {
	String value = (String) model.getValue(CHILD_TESTADDRESS_VALUE);
	if (value.trim().equals("")) {
	    return "netif.publicAdapter.testAddress.selection.error";
	}
	return null;
    }
}
