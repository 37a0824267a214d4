package com.sun.cluster.spm.netif;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * The ViewBean for the page to move a public adapter.
 */
public class  MovePublicAdapterViewBean extends GenericAddViewBean {

    // Keys
    public static final String ADAPTER_KEY_NAME = NetifCommand.ADAPTER_KEY_NAME;


    // Page name & default url
    public static final String PAGE_NAME = "MovePublicAdapter"; // NOI18N
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/netif/MovePublicAdapter.jsp"; // NOI18N


    // Children names
    public static final String CHILD_PROPERTYSHEET =
	"PropertySheet"; // NOI18N
    public static final String CHILD_PUBLICINTERFACE_PROPERTY =
	"PublicInterfaceProperty"; // NOI18N
    public static final String CHILD_PUBLICINTERFACE_NAME =
	"PublicInterfaceName"; // NOI18N
    public static final String CHILD_NEWPUBLICINTERFACE_PROPERTY =
	"NewPublicInterfaceProperty"; // NOI18N
    public static final String CHILD_NEWPUBLICINTERFACE_NAME =
	"NewPublicInterfaceName"; // NOI18N
    public static final String CHILD_PUBLICADAPTER_PROPERTY =
	"PublicAdapterProperty"; // NOI18N    
    public static final String CHILD_PUBLICADAPTER_NAME =
	"PublicAdapterName"; // NOI18N    

    // Choice options
     public static final String CHOICE_OPTIONS = "choiceOptions";	// NOI18N

    // The property sheet for add/move/convert elements
    private CCPropertySheetModel propertySheetModel = null;

    // The public adapter to be moved
    private NodeAdapterMBean adapter = null;
    private String newIpmpGroup = null;

 
    /**
     * Creates a new instance of MovePublicAdapterViewBean
     */
    public MovePublicAdapterViewBean() {
	super(PAGE_NAME);

        // Set the default display URL
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);

        // Set the page title
        enablePageTitle();
	enableSelectionError();
	enableCommandResult();

        // Create the property sheet model.
        propertySheetModel = createPropertySheetModel();

        // Register child views.
	registerChildren();
    }


    protected void genericAddRegisterChildren() {
       
	// The property sheet.
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);        
	// Registering the model's children lets genericAddCreateChild build them by name.
	propertySheetModel.registerChildren(this);
    }

    protected View genericAddCreateChild(String name) {	       

        // The property sheet model children.
        if (name.equals(CHILD_PROPERTYSHEET)) {
	    return new CCPropertySheet(this, propertySheetModel, name);	    
        }
        if (propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);

        }

        // Only the property sheet and the names its model supports can be created as children.
        throw new IllegalArgumentException("Invalid child name [" + name +
            "]");

    }


    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);

	// --- Get the adapter to move
	// Retrieve the key from the ipmp groups list view.
	String adapterName = (String)
	    getPageSessionAttribute(ADAPTER_KEY_NAME);
	String nodeName = NetifNames.getAdapterNodeName(adapterName);
	String standby = NetifCommand.NO;

	// Get the adapter
	try {
	    adapter =
		NetifCommand.getNetifAdapter(
		    RequestManager.getRequestContext(), nodeName, true,
		    adapterName);
	    // Standby is stored as the NetifCommand YES/NO strings, not as a boolean.
	    if (adapter.isFlagSTANDBY()) {
		standby = NetifCommand.YES;
	    }
	} catch (IllegalArgumentException ie) {
	    String msg = SpmUtil.getCCI18N().getMessage(
	        "netif.publicAdapters.noelement.error",
		new String[] {adapterName});
	    forwardToNoElementError(msg, ie);
	    // Returning here skips populating the sheet, which would otherwise use the null adapter.
	    return;

	} catch (IOException ioe) {
	    // Forward to communication error page
	    forwardToCommunicationError(ioe);
	    return;
	}

	// Get the new public interface
	newIpmpGroup = (String)
	    getPageSessionAttribute(NetifCommand.IPMPGROUP_NAME);

	// Set the session attributes
	setPageSessionAttribute(ADAPTER_KEY_NAME, adapterName);
	// The node name and standby flag are stored here so that the button handlers can read them
	// back without fetching the adapter again.
	setPageSessionAttribute(NetifCommand.NODE_NAME, nodeName);
	setPageSessionAttribute(NetifCommand.STANDBY, standby);

        
	// Populate the property sheet model.
        populatePropertySheetModel(propertySheetModel);

    }


    /**
     * Cancel requested.
     * Forward to the public adapter properties page.
     */
    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

	// Forward to the public adapter properties page
	GenericViewBean vb =
	    getGenericViewBean(PublicAdapterPropertiesViewBean.class);
	vb.setPageSessionAttribute(
	    PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME,
	    (String) getPageSessionAttribute(ADAPTER_KEY_NAME));
	vb.forwardTo(getRequestContext());
      
    }


    /**
     * Add requested.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

        // Error check
        String selectionErrorKey = errorCheck(propertySheetModel);
        if (selectionErrorKey != null) {
	    // Forward to selection error page
	    forwardToSelectionError(this, selectionErrorKey);
	    return;
        }

        // Get node name
	String adapterName = (String) 
	    getPageSessionAttribute(ADAPTER_KEY_NAME);
	String nodeName = (String)
	    getPageSessionAttribute(NetifCommand.NODE_NAME);
	String standby = (String)
	    getPageSessionAttribute(NetifCommand.STANDBY);
	// This local shadows the field. On submit the target group comes from the property sheet, not
	// from the page session.
	String newIpmpGroup = (String)
	    propertySheetModel.getValue(CHILD_NEWPUBLICINTERFACE_NAME);
	String adapterInterfaceName =
	    NetifNames.getAdapterInterfaceName(adapterName);

	// IP Version
	// Is the adapter being moved supporting IPV4/IPV6/BOTH?
	String ipVersion = NetifCommand.IPV4;
	boolean ipv4 = NetifCommand.isFlagIPV4(getRequestContext(),
	    nodeName, adapterInterfaceName);
	boolean ipv6 = NetifCommand.isFlagIPV6(getRequestContext(),
	    nodeName, adapterInterfaceName);
	// If neither flag is set, ipVersion keeps its IPV4 default.
	if (ipv4) {
	    if (ipv6) {
		ipVersion = NetifCommand.IPBOTH;
	    } else {
		ipVersion = NetifCommand.IPV4;
	    }
	} else {
	    if (ipv6) {
		ipVersion = NetifCommand.IPV6;
	    }
	}

	// An IllegalArgumentException from these lookups skips every check below and goes straight on
	// with the move.
	try {

	    // Get the list of adapters  in the ipmpgroup
	    List set = NetifCommand.getNetifAdapters(
		RequestManager.getRequestContext(), nodeName, false,
		newIpmpGroup);
	    for (Iterator i = set.iterator(); i.hasNext(); ) {
		NodeAdapterMBean a = (NodeAdapterMBean) i.next();

		// Is the adapter in the target ipmpgroup supporting IPV4/IPV6 /BOTH?
		// and is compatible for the move to occur
		boolean ipv4a = NetifCommand.isFlagIPV4(getRequestContext(),
		    nodeName, a.getInterfaceName());
		boolean ipv6a = NetifCommand.isFlagIPV6(getRequestContext(),
		    nodeName, a.getInterfaceName());
		String ipV = null;
		// A target adapter is compatible only when both its IPv4 and IPv6 flags match those of the
		// adapter being moved. The first incompatible adapter met stops the move with an error,
		// unless an earlier adapter already caused a redirect.
		if ((new Boolean(ipv4).equals(new Boolean(ipv4a))) &&
		    (new Boolean(ipv6).equals(new Boolean(ipv6a)))) {
		    // The adapter type is compatible
		    // Only IPV4-only adapters are candidates
		    if (!ipv4a || ipv6a) {
			// Only IPv4-only adapters with no logical interfaces (nIfs[0] empty) can receive the
			// test address. Dual-stack or IPv6 adapters are skipped even when compatible.
			continue;
		    }
		    // Does the adapter already have logical interfaces?
		    List nIfs[] = NetifCommand.getNetifTestAndLogicalAdapters(
			getRequestContext(), nodeName, false,
			a.getInterfaceName());
		    // nIfs[0] - test interfaces
		    if (nIfs[0].size() > 0) {
			// Already several logical interfaces
			continue;
		    }
		} else {
		    // Incompatible types: we can't move this adapter
		    if (ipv4a) {
			if (ipv6a) {
			    ipV = NetifCommand.IPBOTH;
			} else {
			    ipV = NetifCommand.IPV4;
			}
		    } else {
			if (ipv6a) {
			    ipV = NetifCommand.IPV6;
			}
		    }
		    
		    // ipV stays null if the target adapter has neither flag set. The message then shows
		    // null for its version.
		    String msg = getCCI18N().getMessage(
			"netif.publicAdapter.move.ipversion.incompatible.error",
			new String[] {adapterInterfaceName, newIpmpGroup, ipV});
		    forwardToSelectionError(this, msg);
		    return;
		}

		// There is one adapter to use on the target ipmpgroup
		// for creating a test address to enable the move
		String aStandby = NetifCommand.NO;
		if (a.isFlagSTANDBY()) {
		    aStandby = NetifCommand.YES;
		}

		// Redirect to wizard add test address on move
		ViewBean vb =
		    getViewBean(AddTestAddressOnMoveViewBean.class);
		vb.setPageSessionAttribute(ADAPTER_KEY_NAME,
		    (String) adapterName);
		vb.setPageSessionAttribute(NetifCommand.NODE_NAME, nodeName);

		vb.setPageSessionAttribute(NetifCommand.IPMPGROUP_NAME,
		    newIpmpGroup);
		vb.setPageSessionAttribute(
		    AddTestAddressOnMoveViewBean.TESTADDRESS_ADAPTER_KEY_NAME,
		    a.getName());
		vb.setPageSessionAttribute(
		    AddTestAddressOnMoveViewBean.TESTADDRESS_ADAPTER_NAME,
		    a.getInterfaceName());
		vb.setPageSessionAttribute(
		    AddTestAddressOnMoveViewBean.TESTADDRESS_STANDBY, aStandby);
		// Forwards on the first candidate found, so any remaining adapters are never checked.
		// The list order decides which adapter gets picked.
		forward("/jsp/netif/AddTestAddressOnMove.jsp", vb,
		    getRequestContext());
		return;
	    }

	    // Check if the adapter moved is not a part of a multiadapter ipmpgroup
	    // or will become a single adapter in ipmpgroup
	    if (ipv4 && !ipv6) {
		// Get the tests and logical interfaces of the adapter being moved
		List nIfs[] = NetifCommand.getNetifTestAndLogicalAdapters(
		    getRequestContext(), nodeName, false, adapterInterfaceName);
		// This is reached only when no target adapter caused a redirect. An IPv4-only adapter with
		// no logical interfaces first gets a test address on itself, so it names itself as the
		// test address adapter and passes its own standby flag.
		if (nIfs[0].size() <= 0) {
		    // Redirect to wizard add test address on move to create
		    // the min logical interface
		    ViewBean vb =
			getViewBean(AddTestAddressOnMoveViewBean.class);
		    vb.setPageSessionAttribute(ADAPTER_KEY_NAME, adapterName);
		    vb.setPageSessionAttribute(NetifCommand.NODE_NAME, nodeName);
		    vb.setPageSessionAttribute(NetifCommand.IPMPGROUP_NAME,
			newIpmpGroup);
		    vb.setPageSessionAttribute(
			AddTestAddressOnMoveViewBean.TESTADDRESS_ADAPTER_KEY_NAME,
			adapterName);
		    vb.setPageSessionAttribute(
			AddTestAddressOnMoveViewBean.TESTADDRESS_ADAPTER_NAME,
			adapterInterfaceName);
		    vb.setPageSessionAttribute(
			AddTestAddressOnMoveViewBean.TESTADDRESS_STANDBY, standby);

		    forward("/jsp/netif/AddTestAddressOnMove.jsp", vb,
			getRequestContext());
		    return;
		}
	    }
	} catch (IllegalArgumentException ire) {
	    // Proceed with the move
	} catch (IOException ioe) {
	    // Forward to communication error page
	    forwardToCommunicationError(ioe);
	    return;
	}

	// Move the adapter
	Map parameters = new HashMap();
	parameters.put(NetifCommand.ELEMENT_TYPE,
	    NetifCommand.PUBLICADAPTER_TYPE);
	parameters.put(NetifCommand.ADAPTER_KEY_NAME, adapterName);
	parameters.put(NetifCommand.IPMPGROUP_NAME, newIpmpGroup);
	parameters.put(NetifCommand.IPVERSION, ipVersion);

	// Move the public adapter
	ExitStatus[] status = null;
	try {
	    // On success, the command result page links back to the adapter's properties page. On
	    // CommandExecutionException, the result is shown with this page as the return target.
	    status = NetifCommand.execute(getRequestContext(), nodeName,
		NetifCommand.MOVE_OPERATION, parameters);

	    // Success : use generic VB to forward
	    GenericViewBean vb = getGenericViewBean(PublicAdapterPropertiesViewBean.class);
            vb.setPageSessionAttribute(PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME,
                (String) adapterName);

	    String msg = getCCI18N().getMessage(
		"netif.publicAdapter.move.success",
		new String[] {adapterInterfaceName, newIpmpGroup});
            forwardToCommandResult(vb, msg, status);
	} catch (CommandExecutionException cee) {
	    // Forward to command result page
	    String msg = getCCI18N().getMessage(
		"netif.publicAdapter.move.error",
		new String[] {adapterInterfaceName, newIpmpGroup});
	    forwardToCommandResult(this, msg, cee);
	} catch (IOException ioe) {
	    // Forward to communication error page
	    forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    // Forward to error page
	    forwardToError(e);
	}

    }


    /**
     * Create the Property Sheet Model
     */
    private CCPropertySheetModel createPropertySheetModel() {
        // Use XML to define the property sheet
        return new CCPropertySheetModel(
        getRequestContext().getServletContext(),
        "/jsp/netif/movePublicAdapterPropertySheet.xml"); // NOI18N
    }
    

    /**
     * Populate property sheet model 
     */
    private void populatePropertySheetModel(CCPropertySheetModel model) {

	// The values are read back from the model just below, so these two setValue calls must come
	// first.
	propertySheetModel.setValue(CHILD_PUBLICINTERFACE_NAME,
	    adapter.getIpmpGroup());
	propertySheetModel.setValue(CHILD_PUBLICADAPTER_NAME,
	    adapter.getInterfaceName());

	// Get the name of the adapter and public interface
	String adapterName = (String)
	    propertySheetModel.getValue(CHILD_PUBLICADAPTER_NAME);
	String ipmpGroupName = (String)
	    propertySheetModel.getValue(CHILD_PUBLICINTERFACE_NAME);
	String nodeName = adapter.getNodeName();

	// Get the list of ipmp groups
	try {
	    List l = NetifCommand.getIpmpGroups(getRequestContext(),
		SpmUtil.getClusterEndpoint(), false, nodeName);
	    // With fewer than two groups on the node, there is no group to move to other than the
	    // current one.
	    if (l.size() < 2) {
		// You need at least two ipmpgroups to enable the movement
		// of an adapter.

		// Forward to selection error page
		String msg = getCCI18N().getMessage(
                    "netif.publicAdapter.move.selection.interfaces.nomore.error",
		    new String[] {ipmpGroupName, nodeName, adapterName});
		// On this error the user is sent back to the properties page of the same adapter, keyed by
		// its full name.
		GenericViewBean vb = getGenericViewBean(PublicAdapterPropertiesViewBean.class);
		vb.setPageSessionAttribute(PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME,
		    (String) adapter.getName());
                forwardToSelectionError(vb, msg);
		return;
	    }

	    // This local shadows the field. The field, loaded from the page session in beginDisplay,
	    // takes priority when restoring the selection. The property sheet value is used only when
	    // the field is null.
	    String newIpmpGroup = (String)
		propertySheetModel.getValue(CHILD_NEWPUBLICINTERFACE_NAME);

	    CCDropDownMenu dDM = (CCDropDownMenu)
		getChild(CHILD_NEWPUBLICINTERFACE_NAME);
	    OptionList oL = new OptionList();
	    // The placeholder goes first so the menu starts with no real group selected. errorCheck
	    // rejects a submit that still has it.
	    oL.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));
	    for (int i = 0; i < l.size(); i++) {
		IpmpGroupMBean g = (IpmpGroupMBean)l.get(i);
		String name = g.getGroupName();
		// The adapter's current group is left out, because moving an adapter to its own group is
		// not offered.
		if (!(ipmpGroupName.equals(name))) {
		    oL.add(new CCOption(name, name));
		}
	    }
	    dDM.setOptions(oL);

	    // Restore the selected ipmp group if needed
	    if (this.newIpmpGroup == null) {
		dDM.setValue(newIpmpGroup);
	    } else {
		dDM.setValue(this.newIpmpGroup);
	    }
	} catch (IOException ioe) {
	    // Forward to communication error page
	    forwardToCommunicationError(ioe);
	    return;
	}

    }


    /**
     * Error check for the wizard
     */
    private String errorCheck (CCPropertySheetModel model) {
	// Check the selected new ipmpgroup
	String newIpmpGroup = (String)
		model.getValue(CHILD_NEWPUBLICINTERFACE_NAME);

	// The value is trimmed before it is compared, so the placeholder with surrounding whitespace
	// still counts as no selection.
	boolean b = newIpmpGroup.trim().equals(CHOICE_OPTIONS);
        model.setErrorProperty(CHILD_NEWPUBLICINTERFACE_PROPERTY, b);
	if (model.isErrorProperty(CHILD_NEWPUBLICINTERFACE_PROPERTY)) {
            return "netif.publicAdapter.move.selection.error";
	}

        return null;
    }

}
