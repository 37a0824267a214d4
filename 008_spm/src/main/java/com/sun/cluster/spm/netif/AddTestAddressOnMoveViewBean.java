/*
 * Shows one text field where the user enters a test address for a public adapter, labelled with
 * the adapter name from the page session, and applies it with an edit command on the node. Node
 * name, group name, adapter keys and the standby flag all arrive as page session attributes. They
 * are copied onto the move public adapter page whenever control returns there, on cancel or
 * success, so that page can redisplay the same adapter. Validation rejects a blank entry, and the
 * entry is always resolved to an IP address before the command runs.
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

/**
 * The Add form View Bean for Move Public Adapter.
 */
public class AddTestAddressOnMoveViewBean extends GenericAddViewBean {

    /**
     * Page session keys this page reads: the key of the adapter being edited, its name for the
     * label, and the standby value passed through to the command.
     */
    public static String TESTADDRESS_ADAPTER_KEY_NAME = "testaddress_adapter_key_name";
    public static String TESTADDRESS_ADAPTER_NAME = "testaddress_adapter_name";
    public static String TESTADDRESS_STANDBY = "testaddress_standby";

    // Page Name
    public static final String PAGE_NAME = "AddTestAddressOnMove";

    // Default Display URL
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/netif/AddTestAddressOnMove.jsp";

    // Child names
    public static final String CHILD_TESTADDRESS_PROPERTY =
	"TestAddressProperty";
    public static final String CHILD_TESTADDRESS_VALUE =
	"TestAddressValue";
    public static final String CHILD_TESTADDRESS_LABEL =
	"TestAddressLabel";
    public static final String CHILD_PUBLICADAPTER_VIEW =
	"PublicAdapterView";

    /**
     * Holds the label text and the typed test address for both children.
     */
    private DefaultModel defaultModel = new DefaultModel();

    public AddTestAddressOnMoveViewBean() {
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

    protected View genericAddCreateChild(String name) {
        if (name.equals(CHILD_TESTADDRESS_LABEL)) {
            return new CCLabel(this, defaultModel, name, null);
        } else if (name.equals(CHILD_TESTADDRESS_VALUE)) {
	    return new CCTextField(this, defaultModel, name, null);
        } else {
            throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
        }
    }
    
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {

        super.beginDisplay(event);
	// The label message takes one argument, the adapter name from the page session.
	String[] messageArgs = {
	    (String)getPageSessionAttribute(TESTADDRESS_ADAPTER_NAME)
	};
	String labelString = getCCI18N().getMessage(
		"netif.publicAdapter.testAddress.adapterName",
		messageArgs);
	defaultModel.setValue(CHILD_TESTADDRESS_LABEL, labelString);
    }

    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
	// forward to the MovePublicAdapter Page
	ViewBean vb =
	    getViewBean(MovePublicAdapterViewBean.class);
	// Copies the adapter key, node and group name so the move page can redisplay the same adapter.
	vb.setPageSessionAttribute(
	    MovePublicAdapterViewBean.ADAPTER_KEY_NAME,
	    (String)getPageSessionAttribute(
		MovePublicAdapterViewBean.ADAPTER_KEY_NAME));
	vb.setPageSessionAttribute(
	    NetifCommand.NODE_NAME,
	    (String)getPageSessionAttribute(NetifCommand.NODE_NAME));
	vb.setPageSessionAttribute(
	    NetifCommand.IPMPGROUP_NAME,
	    (String)getPageSessionAttribute(NetifCommand.IPMPGROUP_NAME));
	vb.forwardTo(getRequestContext());
    }

    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {

	String nodeName = (String)
	    getPageSessionAttribute(NetifCommand.NODE_NAME);
	// The move page's adapter key is kept only to hand back to that page; the command itself
	// targets the test address adapter key.
	String publicAdapterKey = (String)
	    getPageSessionAttribute(MovePublicAdapterViewBean.ADAPTER_KEY_NAME);
	String testAddressAdapterKey = (String)
	    getPageSessionAttribute(TESTADDRESS_ADAPTER_KEY_NAME);
	String standby = (String)
	    getPageSessionAttribute(TESTADDRESS_STANDBY);

	// Do a error check
	// If error, forward back to this page with selection error string
	String errorMessage = errorCheck(defaultModel);
	if (errorMessage != null) {
	    forwardToSelectionError(this, errorMessage);
	    return;
	}
	String testAddressString = 
	    (String)defaultModel.getValue(
		AddTestAddressOnMoveViewBean.CHILD_TESTADDRESS_VALUE);
	// Convert the hostname to ip address
	try {
	    // Unlike the add group form, the entry is resolved here whatever the IP version; an
	    // unknown host or a SecurityException stays on this page with its own message key.
	    testAddressString = NetifCommand.getIpAddress(testAddressString);
	} catch (UnknownHostException uhe) {
	    forwardToSelectionError(this, "netif.publicAdapter.testAddress.invalid.error.1");
	    return;
	} catch (SecurityException se) {
	    forwardToSelectionError(this, "netif.publicAdapter.testAddress.invalid.error.2");
	    return;
	}
        
        ExitStatus[] status = null;
	// The edit command receives the test address adapter's key, the resolved address and the
	// standby value unchanged from the page session.
	Map arguGroup = new HashMap();
	arguGroup.put(NetifCommand.ELEMENT_TYPE, NetifCommand.PUBLICADAPTER_TYPE);
	arguGroup.put(NetifCommand.ADAPTER_KEY_NAME, testAddressAdapterKey);
	arguGroup.put(NetifCommand.TESTADDRESS_NAME, testAddressString);
	arguGroup.put(NetifCommand.STANDBY, standby);
        try {
	    // Run the command against the selected node
	    status = NetifCommand.execute(
		getRequestContext(),
		nodeName,
		NetifCommand.EDIT_OPERATION,
		arguGroup);

	    // Forward to the new view bean
	    GenericViewBean vb =
		getGenericViewBean(MovePublicAdapterViewBean.class);
	    // Same three attributes as on cancel, so the move page shows the updated adapter along
	    // with a success message naming the address and adapter key.
	    vb.setPageSessionAttribute(
		NetifCommand.NODE_NAME,
		(String)getPageSessionAttribute(NetifCommand.NODE_NAME));
	    vb.setPageSessionAttribute(
		MovePublicAdapterViewBean.ADAPTER_KEY_NAME,
		publicAdapterKey);
	    vb.setPageSessionAttribute(
		NetifCommand.IPMPGROUP_NAME,
		(String)getPageSessionAttribute(NetifCommand.IPMPGROUP_NAME));
	    forwardToCommandResult(
		vb,
		getCCI18N().getMessage(
		    "netif.publicAdapter.testAddress.add.success",
		    new String[] { testAddressString, testAddressAdapterKey }),
		status);

	} catch (CommandExecutionException cee) {
	    // A failed command stays on this page, with the address and key in the message.
	    forwardToCommandResult(
		this,
		getCCI18N().getMessage(
		    "netif.publicAdapter.testAddress.add.error",
		    new String[] { testAddressString, testAddressAdapterKey }),
		cee);

	} catch (IOException ioe) {
	    // Communication failures are caught before the general Exception and get their own page.
	    forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    private String errorCheck(DefaultModel dModel) {
	String testAddressName =
	    (String) dModel.getValue(CHILD_TESTADDRESS_VALUE);
	// Whitespace-only entries count as blank and return the selection error key; a null return
	// means the entry is valid.
	if (testAddressName.trim().equals(""))
	  return "netif.publicAdapter.testAddress.selection.error";
	return null;
    }
}
