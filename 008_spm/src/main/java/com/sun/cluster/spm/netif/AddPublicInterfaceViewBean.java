/*
 * Builds and handles the form that adds an IPMP group on a cluster node. Its node drop-down,
 * adapter drop-down, group name, IP version radio and test address field come from an XML property
 * sheet model kept in one field. Each display refills the drop-downs, listing adapters only once a
 * node is chosen, and enables or disables fields from the current node and IP version values.
 * Picking a node posts back to the same page so the adapter list is refreshed. Add checks the
 * entries, turns an IPv4 test host name into an address and runs an add command on the chosen
 * node.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.transport.TransportCommand;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * The Add form View Bean for the Add Public Interface Module.
 */
public class AddPublicInterfaceViewBean extends GenericAddViewBean {

    // Constants for commnad keys
    public static final String NODE_NAME = TransportCommand.NODE_NAME;

    // Page Name
    public static final String PAGE_NAME = "AddPublicInterface";

    // Default Display URL
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/netif/AddPublicInterface.jsp";

    // Children
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String CHILD_NODE_PROPERTY = "NodeProperty";
    public static final String CHILD_NODE_NAME = "NodeName";
    public static final String CHILD_NODE_SELECTION_HREF
	= "NodeSelectionHref";
    public static final String CHILD_PUBLICINTERFACE_PROPERTY =
	"PublicInterfaceProperty";
    public static final String CHILD_PUBLICINTERFACE_NAME =
	"PublicInterfaceName";
    public static final String CHILD_PUBLICADAPTER_PROPERTY =
	"PublicAdapterProperty";
    public static final String CHILD_PUBLICADAPTER_NAME =
	"PublicAdapterName";
    public static final String CHILD_TESTADDRESS_PROPERTY =
	"TestAddressProperty";
    public static final String CHILD_TESTADDRESS_NAME =
	"TestAddressName";
    public static final String CHILD_IPVERSION_PROPERTY =
	"IPVersionProperty";
    public static final String CHILD_IPVERSION_NAME =
	"IPVersionName";
    /**
     * Value and label of the placeholder first option in both drop-downs; a field still holding it
     * counts as unselected.
     */
    public static final String CHOICE_OPTIONS = "choiceOptions";
    
    /**
     * Built from the XML definition before registerChildren runs, then shared by child creation,
     * display, validation and the IP version and node checks.
     */
    private CCPropertySheetModel propertySheetModel = null;

    public AddPublicInterfaceViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
        enableSelectionError();
        enableCommandResult();

        // Load property sheet definition from xml
        propertySheetModel = createPropertySheetModel();
        // Must follow createPropertySheetModel, since genericAddRegisterChildren registers the
        // model's children and would fail on a null model.
        registerChildren();
    }

    protected void genericAddRegisterChildren() {
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        propertySheetModel.registerChildren(this);
	registerChild(CHILD_NODE_SELECTION_HREF, CCHref.class);
    }
    
    /**
     * Serves the href and the sheet by name and hands every other name to the property sheet
     * model, so fields defined in the XML need no case here; names the model does not support
     * throw.
     */
    protected View genericAddCreateChild(String name) {
        if (name.equals(CHILD_NODE_SELECTION_HREF)) {
            return new CCHref(this, name, null);
        } else if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        } else if (propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);
        } else {
            throw new IllegalArgumentException("Invalid child name ["
					       + name + "]");
        }
    }
    
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {

        super.beginDisplay(event);
        // Runs on every display, so the drop-downs and enabled states follow the values posted on
        // the last request.
        populatePropertySheetModel(propertySheetModel);
    }

    public void handleNodeSelectionHrefRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
        // Redisplays this page with the posted values, which makes beginDisplay rebuild the
        // adapter list for the node just picked.
        forwardTo(getRequestContext());
    }

    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
	// Leaves without running any command, back to the public interfaces status page.
	ViewBean pvb =
	    getViewBean(PublicInterfacesStatusViewBean.class);
        pvb.forwardTo(getRequestContext());
    }

    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

	// The node is checked on its own first because errorCheck calls equals on the node value and
	// so needs it non-null.
	if (!isNodeSelected()) {
	    forwardToSelectionError(this, "netif.publicInterface.add.selection.node.error");
	    return;
	}

	// Do a error check
	// If error, forward back to this page with selection error string
	String errorMessage = errorCheck(propertySheetModel);
	if (errorMessage != null) {
	    forwardToSelectionError(this, errorMessage);
	    return;
	}

	String nodeName = (String)propertySheetModel.getValue(CHILD_NODE_NAME);
	String ipmpGroupName = (String)propertySheetModel.getValue(CHILD_PUBLICINTERFACE_NAME);
	String adapterName = (String)propertySheetModel.getValue(CHILD_PUBLICADAPTER_NAME);
	String ipVersion = (String)propertySheetModel.getValue(CHILD_IPVERSION_NAME);
	String testAddressName = (String)propertySheetModel.getValue(CHILD_TESTADDRESS_NAME);
	// A missing test address is sent as an empty string; a non-blank one is resolved to an IP
	// address only when the IP version includes IPv4, otherwise it is sent as typed.
	if (testAddressName == null) {
	    testAddressName = "";
	} else if ((testAddressName.trim().length() != 0) && isIpv4()) {
	    // Get the IP adress corresponding to the test address.
	    try {	
		// A host name typed here is replaced by its address string before the command sees it; an
		// unknown host and a SecurityException each get their own message key.
		testAddressName = NetifCommand.getIpAddress(testAddressName);
	    } catch (UnknownHostException uhe) {
		forwardToSelectionError(this, "netif.publicInterface.add.selection.testaddress.error.1");
		return;
	    } catch (SecurityException se) {
		forwardToSelectionError(this, "netif.publicInterface.add.selection.testaddress.error.2");
		return;
	    }
	} 
	// Arguments for the add command, keyed by NetifCommand constants, with the element type
	// marking this as a group add.
	Map arguGroup = new HashMap();
	arguGroup.put(NetifCommand.ELEMENT_TYPE, NetifCommand.IPMPGROUP_TYPE);
	arguGroup.put(NetifCommand.IPMPGROUP_NAME, ipmpGroupName);
	arguGroup.put(NetifCommand.ADAPTER_NAME, adapterName);
	arguGroup.put(NetifCommand.IPVERSION, ipVersion);
	arguGroup.put(NetifCommand.TESTADDRESS_NAME, testAddressName);
	
	ExitStatus[] status = null;
	try {
	    // Runs on the selected node; on success the status page shows the returned status with the
	    // group name in the message.
	    status = NetifCommand.execute(
		    getRequestContext(),
		    nodeName,
		    NetifCommand.ADD_OPERATION,
		    arguGroup);

	    forwardToCommandResult(
		    getGenericViewBean(PublicInterfacesStatusViewBean.class),
		    getCCI18N().getMessage(
			"netif.publicInterface.add.success",
			new String[] { ipmpGroupName }),
		    status);

	} catch (CommandExecutionException cee) {
	    // A failed command keeps the user on this form, showing the failure for the same group
	    // name.
	    forwardToCommandResult(
		this,
		getCCI18N().getMessage(
		    "netif.publicInterface.add.error",
		    new String[] { ipmpGroupName }),
		cee);

	} catch (IOException ioe) {
	    // IOException is caught before the general Exception so communication failures get their
	    // own error page.
	    forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    private CCPropertySheetModel createPropertySheetModel() {
        CCPropertySheetModel pModel =
            new CCPropertySheetModel(
                getRequestContext().getServletContext(),
                "/jsp/netif/addPublicInterfacePropertySheet.xml");
        return pModel;
    }
    
    private void populatePropertySheetModel(CCPropertySheetModel pModel) {
	// A node name in the page session takes precedence over the posted value; selectedNode and
	// nodeSelected are read afterwards so they see it.
	if (getPageSessionAttribute(NODE_NAME) != null) {
	    pModel.setValue(
		CHILD_NODE_NAME,
		getPageSessionAttribute(NODE_NAME));
	}

	String selectedNode = (String)pModel.getValue(CHILD_NODE_NAME);
	String selectedAdapter = (String)pModel.getValue(CHILD_PUBLICADAPTER_NAME);
	boolean nodeSelected = isNodeSelected();
	
	try {
	    // get a list of cluster nodes
	    List nodes = TransportCommand.getNodes(getRequestContext(), false);
            CCDropDownMenu nodeNameDropDown = (CCDropDownMenu)
                getChild(CHILD_NODE_NAME);
            OptionList optionList = new OptionList();
	    // The placeholder comes first so a fresh form shows no node chosen.
	    optionList.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));

	    Iterator iter = nodes.iterator();
	    while (iter.hasNext()) {
		String nodeName = ((NodeMBean) iter.next()).getName();
		optionList.add(
		    new CCOption(nodeName, nodeName));
	    }
	    nodeNameDropDown.setOptions(optionList);
	    nodeNameDropDown.setValue(selectedNode);

            CCDropDownMenu adapterNameDropDown = (CCDropDownMenu)
                getChild(CHILD_PUBLICADAPTER_NAME);
            optionList = new OptionList();
	    // Without a node the adapter option list stays empty, so nothing can be picked until a
	    // node is chosen.
	    if (nodeSelected) {
		// compute available adapter list
		List adapterList = NetifCommand.getAvailableNodeAdapters(getRequestContext(), selectedNode, false);
                // A node with no adapters left resets the node choice to the placeholder and
                // reports an error naming that node; the return skips the field enabling below.
                if (adapterList.size() == 0) {
                    nodeNameDropDown.setValue(CHOICE_OPTIONS);
                    forwardToSelectionError(this,
                        getCCI18N().getMessage(
			"netif.publicInterface.add.selection.adapters.nomore.error",
                        new String[] { selectedNode }));
                    return;
                }
		optionList.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));

		iter = adapterList.iterator();
		while (iter.hasNext()) {
		    // Each option uses the adapter's interface name as both value and label.
		    String name = ((NodeAdapterMBean)iter.next()).getInterfaceName();
		    optionList.add(new CCOption(name, name));
		}
	    }
	    adapterNameDropDown.setOptions(optionList);
	    adapterNameDropDown.setValue(selectedAdapter);

	    // set enable and disable the choices
	    if (!nodeSelected) {
                // Until a node is chosen, the group name field and adapter menu are disabled.
                CCTextField pubiName = (CCTextField) getChild(CHILD_PUBLICINTERFACE_NAME);
		pubiName.setDisabled(true);
		adapterNameDropDown.setDisabled(true);
	    }

	    // for radio button choices
	    CCRadioButton ipvbl = (CCRadioButton)getChild(CHILD_IPVERSION_NAME);
	    // Brings back the radio's state so the null check below sees the user's last choice.
	    ipvbl.restoreStateData();
	    if (pModel.getValue(CHILD_IPVERSION_NAME) == null) {
		// A fresh form defaults to IPv4, which also leaves the test address field enabled.
		pModel.setValue(CHILD_IPVERSION_NAME, NetifCommand.IPV4);
	    }
	    // The test address applies only when IPv4 is part of the choice, alone or with IPv6; for
	    // IPv6 alone the field is disabled.
	    if (isIpv4()) {
                CCTextField taName = (CCTextField) getChild(CHILD_TESTADDRESS_NAME);
		taName.setDisabled(false);
	    } else {
                CCTextField taName = (CCTextField) getChild(CHILD_TESTADDRESS_NAME);
		taName.setDisabled(true);
	    }
	} catch (IOException ioe) {
	    // Failure to fetch nodes or adapters sends the user to the communication error page.
	    forwardToCommunicationError(ioe);
	} 
    }

    private String errorCheck(CCPropertySheetModel pModel) {
	// Flags each required property separately so the sheet can mark every bad field, not just the
	// first.
	pModel.setErrorProperty(
	    CHILD_NODE_PROPERTY,
	    ((String) pModel.getValue(CHILD_NODE_NAME)).equals(CHOICE_OPTIONS));
	pModel.setErrorProperty(
	    CHILD_PUBLICINTERFACE_PROPERTY,
	    ((String) pModel.getValue(CHILD_PUBLICINTERFACE_NAME))
		.trim().equals(""));
	pModel.setErrorProperty(
	    CHILD_PUBLICADAPTER_PROPERTY,
	    ((String) pModel.getValue(CHILD_PUBLICADAPTER_NAME))
		.equals(CHOICE_OPTIONS));
	
	// Any flagged field yields one shared message key; null means the form passed. IP version and
	// test address are not checked here.
	if (pModel.isErrorProperty(CHILD_NODE_PROPERTY) ||
		pModel.isErrorProperty(CHILD_PUBLICINTERFACE_PROPERTY) ||
		pModel.isErrorProperty(CHILD_PUBLICADAPTER_PROPERTY))
	  return "netif.publicInterface.add.selection.error";
	return null;
    }

    /**
     * Find out if we are in ipv4.
     */
    private boolean isIpv4() {
	// A null version counts as not IPv4.
	String ipVersion = (String)propertySheetModel.getValue(CHILD_IPVERSION_NAME);
	if ((ipVersion != null) &&
	    (ipVersion.equals(NetifCommand.IPV4) ||
	     ipVersion.equals(NetifCommand.IPBOTH))) {
	    return true;
	}
	return false;
    }

    private boolean isNodeSelected() {
	String value = (String)propertySheetModel.getValue(CHILD_NODE_NAME);
	// Unselected means null or still the placeholder.
	if (value != null && !value.equals(CHOICE_OPTIONS)) return true;
	return false;
    }
    
    /**
     * Implementation of GenericAddViewBean method
     * to return the treenode parameters
     */
    protected String[] getTreeNodeParameters() {
	// Names the public interfaces tree node as this page's only tree parameter.
	return new String[] { NetifTreeNode.PUBLICINTERFACES };
    }
}
