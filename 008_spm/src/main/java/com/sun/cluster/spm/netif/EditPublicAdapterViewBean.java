package com.sun.cluster.spm.netif;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 *
 * A ViewBean used to edit the IPMP properties of a public network adapter.
 */
public class EditPublicAdapterViewBean extends GenericAddViewBean {

    // Page Session attribute keys
    public final static String ADAPTER_KEY_NAME = NetifCommand.ADAPTER_KEY_NAME;
    /**
     * Snapshots taken at display time. The edit request falls back to these when the form returns
     * no IP version or standby value. It also reads whether the test address label showed
     * required.
     */
    public final static String OLD_IPVERSION = "old_ipversion";
    public final static String OLD_STANDBY = "old_standby";
    public final static String TESTADDRESS_SHOW_REQUIRED = "testaddress_show_required";

    // The page name for this ViewBean
    public final static String PAGE_NAME = "EditPublicAdapter";

    // The default jsp file
    public final static String DEFAULT_DISPLAY_URL =
	"/jsp/netif/EditPublicAdapter.jsp";

    // Child views

    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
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
    public static final String CHILD_TESTADDRESS_LABEL =
	"TestAddressLabel";
    public static final String CHILD_IPVERSION_PROPERTY =
	"IPVersionProperty";
    public static final String CHILD_IPVERSION_NAME =
	"IPVersionName";
    public static final String CHILD_STANDBY_PROPERTY =
	"StandbyProperty";
    public static final String CHILD_STANDBY =
	"Standby";

    public static final String CHOICE_OPTIONS =	"choiceOptions";


    /**
     * The property sheet model.
     */

    private CCPropertySheetModel propertySheetModel = null;

    private NodeAdapterMBean adapter = null;

    /**
     * Creates a new instance of EditPublicAdapterViewBean and initializes
     * the default URL.
     */
    public EditPublicAdapterViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableSelectionError();
	enableCommandResult();

	///////////////////////////////////////////////////////////////////////
	// Attach a model to this view bean. This allows the selections (passed
	// in from the Public Adapters table) to be validated and displayed.
	///////////////////////////////////////////////////////////////////////
	propertySheetModel = createPropertySheetModel();
	// The property sheet model must exist before this call, because genericAddRegisterChildren
	// registers its children.
	registerChildren();
    }


    /**
     * Registers the property sheet children.
     */
    protected void genericAddRegisterChildren() {
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

   /**
     * Creates the property sheet children.
     *
     * @param name a String containing the child name.
     * @return the new child view
     */
    protected View genericAddCreateChild(String name) {
	// The sheet itself is built here. Other names go to the model, and names it does not support
	// are rejected.
	if (name.equals(CHILD_PROPERTYSHEET)) {
	    return new CCPropertySheet(this, propertySheetModel, name);
	}
	if (propertySheetModel.isChildSupported(name)) {
	    return propertySheetModel.createChild(this, name);
	}
	throw new IllegalArgumentException(
	    "Invalid child name [" + name + "]");
    }

    /**
     * Loads the adapter and fills the sheet. The IP version, standby and test address label
     * snapshots are taken after populatePropertySheetModel has set them, so the edit request sees
     * the values as they were shown.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {

	super.beginDisplay(event);

	String nodeName = null;

	// Retrieve the selected properties from the table.
	String adapterName =
	    (String) getPageSessionAttribute(ADAPTER_KEY_NAME);

	// The node name is derived from the adapter key, so one page session key identifies both.
	nodeName = NetifNames.getAdapterNodeName(adapterName);

	// Get the adapter; an IllegalArgumentException means
	// the adapter no longer exists.
	try {
	    adapter =
		NetifCommand.getNetifAdapter(RequestManager.getRequestContext(),
					     nodeName,
					     true,
					     adapterName);
	} catch (IllegalArgumentException iae) {
	    forwardToNoElementError(
		SpmUtil.getCCI18N().getMessage(
		    "netif.publicAdapters.noelement.error",
		    new String[] {adapterName}),
		iae);
	    // Returns before populating, since no adapter was loaded for the sheet.
	    return;
	} catch (IOException ioe) {
	    forwardToCommunicationError(ioe);
	    return;
	}
	// Initailize the page session attributes for the properties
	// that will be passed to the propert sheet model so that they
	// can be displayed on the propert sheet.
	setPageSessionAttribute(ADAPTER_KEY_NAME, adapterName);
	// Kept so the edit request gets the node without deriving it again from the key.
	setPageSessionAttribute(NetifCommand.NODE_NAME, nodeName);

	// Populate the property sheet model with data PageSessionAttribute
	populatePropertySheetModel(propertySheetModel);

	// Save the Old Entered IP Version
	setPageSessionAttribute(OLD_IPVERSION,
		(String) propertySheetModel.getValue(CHILD_IPVERSION_NAME));

	// Save the Old Entered Standby State
	setPageSessionAttribute(OLD_STANDBY,
		(String) propertySheetModel.getValue(CHILD_STANDBY));

	// Save the TestAddress Lable Show Required from UI
	setPageSessionAttribute(TESTADDRESS_SHOW_REQUIRED, 
        ((CCLabel)getChild(CHILD_TESTADDRESS_LABEL))
            .getShowRequired().toString());
	
    }

    ////////////////////////////////////////////////////////////
    // If the user presses the cancel button, redisplay
    // the PublicAdapterProperties page.
    ////////////////////////////////////////////////////////////
    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

        GenericViewBean vb = getGenericViewBean(
            PublicAdapterPropertiesViewBean.class);
        vb.setPageSessionAttribute(
            PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME,
	    (String)getPageSessionAttribute(ADAPTER_KEY_NAME));
        vb.forwardTo(getRequestContext());
    }
    

    
    ////////////////////////////////////////////////////////////
    // Called when the user presses the Edit button. 
    // Get all of the fields entered by the user, run the
    // edit command and show its result on the
    // PublicAdapterProperties page.
    ////////////////////////////////////////////////////////////
    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {

	///////////////////////////////////////////////////////
	// Perform property sheet value validation
	///////////////////////////////////////////////////////
	String errstr = errorCheck(propertySheetModel);
	if (errstr != null) {
	    forwardToSelectionError(this, errstr);
	    return;
	}
	
	// Retrieve the selected properties from the table.
	String adapterName =
	    (String) getPageSessionAttribute(ADAPTER_KEY_NAME);
	String nodeName = (String)
	    getPageSessionAttribute(NetifCommand.NODE_NAME);

	String interfaceName = NetifNames.getAdapterInterfaceName(adapterName);

	String testaddress = 
		(String) propertySheetModel.getValue(CHILD_TESTADDRESS_NAME);
	String standby = 
		(String) propertySheetModel.getValue(CHILD_STANDBY);

	// If IP address is selected try to resolve its hostname.
	// supported only on IPv4 for now
	String ipVersion =
		(String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);

	String oldIpVersion = (String)  getPageSessionAttribute(OLD_IPVERSION);
	// No IP version came back with the form (the radio is disabled for groups of more than one
	// adapter), so the value shown at display time is used.
	if (ipVersion == null)
		ipVersion = oldIpVersion;

	// A missing test address is sent as an empty string. Only a non-blank address on an IPv4 or
	// dual-stack adapter is resolved.
	if (testaddress == null)
	    testaddress = "";
	else if (testaddress.trim().length() != 0 && isIpv4())
	    { //check if user has entered a IP address or hostname
	    try {
	    // Turns a host name into an IP address. An unresolvable name gives error.1, and a refused
	    // lookup gives error.2.
	    testaddress = NetifCommand.getIpAddress(testaddress);
	    } catch (UnknownHostException e) {
		forwardToSelectionError(this,
		 "netif.publicAdapter.edit.selection.testaddress.error.1");
		return;
            } catch (SecurityException e) {
		forwardToSelectionError(this,
		 "netif.publicAdapter.edit.selection.testaddress.error.2");
		return;
            }
         }

	 // Standby is disabled for single-adapter groups, so the displayed state is used instead.
	 if (standby == null)
		standby  = (String)getPageSessionAttribute(OLD_STANDBY);


	// Store all the selections made by the user
	// into a storage object passed to the edit command
	Map storage = new HashMap();
	storage.put(NetifCommand.ELEMENT_TYPE, NetifCommand.IPMPGROUP_TYPE);
	storage.put(NetifCommand.ADAPTER_KEY_NAME, adapterName);
	storage.put(NetifCommand.TESTADDRESS_NAME, testaddress);
	storage.put(NetifCommand.STANDBY, standby);
	storage.put(NetifCommand.IPVERSION, ipVersion);
	// The old IP version is passed along so the edit command can compare it with the new one.
	storage.put(OLD_IPVERSION, oldIpVersion);

	try {
	    ExitStatus[] status = NetifCommand.execute(
		getRequestContext(),
		nodeName,
		NetifCommand.EDIT_OPERATION,
		storage);

	    GenericViewBean rvb = getGenericViewBean(
		PublicAdapterPropertiesViewBean.class);
	    rvb.setPageSessionAttribute(
		PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME,
		adapterName);
	    // On success the properties page is shown for the same adapter. On a command failure (291)
	    // this page is shown again.
	    forwardToCommandResult(rvb, getCCI18N().getMessage(
		"netif.publicAdapter.edit.success",
		new String[] {interfaceName}), status);

	} catch (CommandExecutionException cee){
	    forwardToCommandResult(this,
		getCCI18N().getMessage("netif.publicAdapter.edit.error",
		    new String[] {interfaceName}), cee);
	} catch (IOException ioe) {
	    forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    ////////////////////////////////////////////////////////////
    // Create the property sheet model to be attached to this
    // ViewBean and used by the Property Sheet viewbean.
    ////////////////////////////////////////////////////////////
    private CCPropertySheetModel createPropertySheetModel() {
	CCPropertySheetModel propertySheetModel =
	    new CCPropertySheetModel(
		getRequestContext().getServletContext(),
		"/jsp/netif/editPublicAdapterPropertySheet.xml");
	return propertySheetModel;
    }


    ////////////////////////////////////////////////////////////
    // Populate the fields of the property sheet from the
    // current adapter settings.
    ////////////////////////////////////////////////////////////
    private void populatePropertySheetModel(
	CCPropertySheetModel propertySheetModel) {

	//  This is clear the radio buttons if selection was cleared by user
	CCRadioButton sfield = (CCRadioButton)
		getChild (CHILD_STANDBY);
	// Reloads the submitted radio state, so a selection the user cleared stays cleared.
	sfield.restoreStateData();

	String propertySheetModelValue =
	    (String) propertySheetModel.getValue(CHILD_STANDBY);

         // The adapter's STANDBY flag is only a default. A value already in the model from the
         // user is kept.
         if (propertySheetModelValue == null) { 
		propertySheetModelValue =
		    (adapter.isFlagSTANDBY())? NetifCommand.YES : NetifCommand.NO;
             propertySheetModel.setValue(
		CHILD_STANDBY,
		propertySheetModelValue);
	 }

	// Load the IPMP group name
	String interfaceName = adapter.getIpmpGroup();
	propertySheetModel.setValue(
	    CHILD_PUBLICINTERFACE_NAME,
	    interfaceName);

	// Load the adapter name
	String adapterName = adapter.getInterfaceName();
	propertySheetModel.setValue(
	    CHILD_PUBLICADAPTER_NAME,
	    adapterName);


	// Verify if the adapter is IPV4 or IPV6.
	adapterName = (String)propertySheetModel.getValue(
	    CHILD_PUBLICADAPTER_NAME);
	
	String nodeName = adapter.getNodeName();
	try {

	    boolean isIPv4 = NetifCommand.isFlagIPV4(
		getRequestContext(),
		nodeName,
		adapterName);

	    boolean isIPv6 = NetifCommand.isFlagIPV6(
		getRequestContext(),
		nodeName,
		adapterName);
	
	List adapterTableData = NetifCommand.getNetifAdapters(
	    getRequestContext(),
	    nodeName,
	    false,
	    adapter.getIpmpGroup());

	    ///////////////////////////////////////////////////////
	    // Enable/disable the property sheet attributes
	    // depending on the group size and the IP version.
	    ///////////////////////////////////////////////////////

	if (adapterTableData.size() == 1) {

	    sfield = (CCRadioButton) getChild (CHILD_STANDBY);
	    sfield.setDisabled(true);

	    CCLabel tflabel = (CCLabel) getChild(CHILD_TESTADDRESS_LABEL);
	    tflabel.setShowRequired(false);

	   } else if (isIPv4 && !isIPv6) {
	    CCLabel tflabel = (CCLabel) getChild(CHILD_TESTADDRESS_LABEL);
	    tflabel.setShowRequired(true);
	  } else {
	    CCLabel tflabel = (CCLabel) getChild (CHILD_TESTADDRESS_LABEL);
	    tflabel.setShowRequired(false);
	  }
	    //////////////////////////////////////////////////////////
	    // Initialize the test address. There may already be an IP
	    // address assigned to this adapter
	    //////////////////////////////////////////////////////////
	    List[] vNIC =
		NetifCommand.getNetifTestAndLogicalAdapters(
		    getRequestContext(),
		    nodeName,
		    true,
		    adapterName);

	    // If the adapter has any entry in the first list returned, its IP address is shown as the
	    // current test address. Otherwise the field is blank.
	    if (vNIC[0].size() > 0)  {
		String testAddress = ((NodeAdapterMBean)vNIC[0].get(0)).getIpAddress();
		propertySheetModel.setValue(CHILD_TESTADDRESS_NAME, testAddress );
	    } else {
		String testAddress = "";
		propertySheetModel.setValue(CHILD_TESTADDRESS_NAME, testAddress );
	    }

	CCTextField textField = (CCTextField) getChild(CHILD_TESTADDRESS_NAME);


        ///////////////////////////////////////////////////////
        // The test address is editable only for IPv4 adapters;
        // set the IP version from the adapter flags.
        ///////////////////////////////////////////////////////

	 if (isIPv4) {
	    textField.setDisabled(false);
	     if (isIPv6)
	    	 propertySheetModel.setValue(CHILD_IPVERSION_NAME,
		    NetifCommand.IPBOTH);
 	    else
		 propertySheetModel.setValue(CHILD_IPVERSION_NAME,
		    NetifCommand.IPV4);
	    } else {
	    textField.setDisabled(true);
	    if (isIPv6)
		    propertySheetModel.setValue(CHILD_IPVERSION_NAME,
			NetifCommand.IPV6);
	    }

	 // The IP version cannot be changed while the group holds more than one adapter.
	 if (adapterTableData.size() > 1) {
	    CCRadioButton rfield = (CCRadioButton)
		getChild (CHILD_IPVERSION_NAME);
	    rfield.setDisabled(true);
	    }

	} catch (IOException ioe) {
	    // A communication failure leaves the rest of the sheet unpopulated.
	    forwardToCommunicationError(ioe);
	}
    }

    //////////////////////////////////////////////////////////////////////////
    // Check if the fields are set properly before the
    // command execution can proceed
    //////////////////////////////////////////////////////////////////////////
    private String errorCheck(CCPropertySheetModel propertySheetModel) {

	String retStr = null;
	String testaddress = null;
	boolean isrequired = false;
	// Retrive the TestAddressLabel info from stored snapshot
	String value = (String) getPageSessionAttribute(
			TESTADDRESS_SHOW_REQUIRED);

	// Boolean.valueOf gives false for null, so a missing snapshot means the test address is not
	// required.
	isrequired = Boolean.valueOf(value).booleanValue();

	// A blank or missing test address is an error only for IPv4 or dual-stack adapters whose label
	// showed required.
	if (isIpv4() && isrequired) {
	    testaddress =
	      (String) propertySheetModel.getValue(CHILD_TESTADDRESS_NAME);
	    propertySheetModel.setErrorProperty(
		CHILD_TESTADDRESS_PROPERTY,
		testaddress == null || testaddress.trim().equals(""));
	}

	// Returns a message key, or null when no error property is set.
	if (propertySheetModel.isErrorProperty(CHILD_TESTADDRESS_PROPERTY))
	    retStr = "netif.publicAdapter.edit.selection.error";

	return retStr;
    }

    /**
     * True for IPv4 and for dual-stack. If the form returned no IP version, the displayed one is
     * used, and with neither available the result is false.
     */
    private boolean isIpv4() {
	String ipVersion =
		(String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);

	if (ipVersion == null)
		ipVersion = (String)getPageSessionAttribute(OLD_IPVERSION);

        return (ipVersion != null &&
	    		(ipVersion.equals(NetifCommand.IPV4) ||
			 ipVersion.equals(NetifCommand.IPBOTH)));
    }
}
