package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCBreadCrumbsModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * The AddCable class.
 */
public class AddCableViewBean extends GenericAddViewBean {


    // Page name
    public static final String PAGE_NAME = "AddCable";

    // Default JSP
    public static final String DEFAULT_DISPLAY_URL = "/jsp/transport/AddCable.jsp";

     // Model to rendered this page
    private CCBreadCrumbsModel bcModel = null;
    private CCPropertySheetModel    propertySheetModel  = null;

    // Child symbolic definitions
    public static final String CHILD_PROPERTYSHEET      = "PropertySheet";
    public static final String CHILD_ENDPOINT1_PROPERTY = "Endpoint1Property";
    public static final String CHILD_ENDPOINT1_NAME     = "Endpoint1Name";
    public static final String CHILD_ENDPOINT2_PROPERTY = "Endpoint2Property";
    public static final String CHILD_ENDPOINT2_NAME     = "Endpoint2Name";
    public static final String CHILD_ENDPOINT1PORT_PROPERTY = "Endpoint1PortProperty";
    public static final String CHILD_ENDPOINT1PORT_NAME = "Endpoint1PortName";
    public static final String CHILD_ENDPOINT2PORT_PROPERTY = "Endpoint2PortProperty";
    public static final String CHILD_ENDPOINT2PORT_NAME = "Endpoint2PortName";
    public static final String CHILD_ENDPOINT1_SELECTION_HREF   = "Endpoint1SelectionHref";

    // Options for the endpoints drop down menu.
    public static final String CHOICE_OPTIONS = "choiceOptions";


   /*
    * Constructor.
    */
    public AddCableViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();	
	enableSelectionError();
	enableCommandResult();
	// The model must exist before registerChildren() runs, because genericAddRegisterChildren and
	// genericAddCreateChild both read propertySheetModel.
	propertySheetModel = createPropertySheetModel();
	// Establish parent-child relationship between view beans.
	registerChildren();
    }

    // Definition of child components

    /*
     * Register children.
     */
    protected void genericAddRegisterChildren() {
	
	// ViewBeans
	// Main PropertySheet Child View
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
	registerChild(CHILD_ENDPOINT1_SELECTION_HREF, CCHref.class); 
    }

    /*
     * Create child.
     */
    protected View genericAddCreateChild(String name) {
	View child = null;

	// ViewBeans
        // Main PropertySheet Child View
        if (name.equals(CHILD_PROPERTYSHEET)) {
            child = new CCPropertySheet(this, propertySheetModel, name);
        }else if (name.equals(CHILD_ENDPOINT1_SELECTION_HREF)) { 
	    // The link starts with no value. Its request is routed by JATO's naming convention to
	    // handleEndpoint1SelectionHrefRequest.
	    CCHref href = new CCHref(this, name, null); 
	    child = href;
        } else if (propertySheetModel.isChildSupported(name)){
	    child = propertySheetModel.createChild(this, name);
	} else {
	    throw new IllegalArgumentException("Invalid child name ["+name+"]");
	}
	return child;
    }

    // Operation methods
    /**
     * Display event method.
     * <p>
     *
     * @param event Display event.
     * @throws ModelControlException if thrown by a child viewbean's
     *		<code>setDefaultModel()</code> method.
     */
    public void beginDisplay(DisplayEvent event)
	    throws ModelControlException {

	// Delegate to superclass first
	super.beginDisplay(event);
	populatePropertySheetModel(propertySheetModel);
    }

    /**
     * Handle first endpoint selection request by redisplaying the page.
     */
    public void handleEndpoint1SelectionHrefRequest(RequestInvocationEvent event)
            throws ServletException, IOException, ModelControlException {
        // Redisplaying runs beginDisplay again, so the second-endpoint menu is rebuilt from the
        // first endpoint just chosen.
        forwardTo(getRequestContext());
    }



    /**
     * Request handling method for handleAddButtonRequest.
     * @param event Request invocation event.
     * @throws ServletException 
     * @throws IOException
     * @throws ModelControlException
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException, ModelControlException {
	// if the user has not specified the first endpoint,
	 // then iterate back
	if (!isEndpointSelected(CHILD_ENDPOINT1_NAME)) { 
	    // This check runs before errorCheck so that a missing first endpoint gets its own, more
	    // specific message.
	    forwardToSelectionError(this, 
		 "transport.cables.add.selection.endpoint.error");
	    return; 
	}
	 String errorMessage = errorCheck(propertySheetModel);
	if (errorMessage != null) {
	    forwardToSelectionError(this, errorMessage);
	    return;
	}

	// Get the selection values.
	String endpoint1Name = (String) propertySheetModel.getValue(
	    CHILD_ENDPOINT1_NAME);
	String endpoint2Name = (String) propertySheetModel.getValue(
	    CHILD_ENDPOINT2_NAME);
	String e1Port = (String) propertySheetModel.getValue( 
	    CHILD_ENDPOINT1PORT_NAME);
	String e2Port = (String) propertySheetModel.getValue(
	    CHILD_ENDPOINT2PORT_NAME);

	// Remove space from the port names.
	e1Port = e1Port.trim(); 
	e2Port = e2Port.trim(); 
	// Fully qualify the endpoint names. 
	endpoint1Name = TransportNames.createEndpointName(endpoint1Name, e1Port); 
	endpoint2Name = TransportNames.createEndpointName(endpoint2Name, e2Port); 

	Map args = new HashMap();
	args.put(TransportCommand.ELEMENT_TYPE, TransportCommand.CABLE_TYPE);
	args.put(TransportCommand.ENDPOINT1_NAME, endpoint1Name);
	args.put(TransportCommand.ENDPOINT2_NAME, endpoint2Name);

	ExitStatus status[] = null;

	try {

	    // On success the page goes to the cable status page with the exit statuses. On a command
	    // failure it stays on this page and shows the exception. On an IOException it shows a
	    // communication error. Any other exception goes to the generic error page.
	    status = TransportCommand.execute(getRequestContext(),
				      SpmUtil.getClusterEndpoint(),
				      TransportCommand.ADD_OPERATION, 
				      args);
	
	    forwardToCommandResult(
	    getGenericViewBean(CablesStatusViewBean.class), 
	    getCCI18N().getMessage("transport.cables.add.success",
	    new String[] {endpoint1Name, endpoint2Name}), status); 
	} catch (CommandExecutionException e) {
	    forwardToCommandResult(this,  
	    getCCI18N().getMessage("transport.cables.add.error",
	    new String[] {endpoint1Name, endpoint2Name}), e); 
	} catch (IOException e) {
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Request handling method for button Cancel.
     * @param event Request invocation event.
     * @throws ServletException
     * @throws IOException
     * @throws ModelControlException
     */
    public void handleCancelButtonRequest(RequestInvocationEvent event)
	    throws ServletException, IOException, ModelControlException {
       getViewBean(CablesStatusViewBean.class).forwardTo(getRequestContext());
    }

    /**
     * Create the property sheet model.
     */
    private CCPropertySheetModel createPropertySheetModel() {
	return new CCPropertySheetModel(
	    getRequestContext().getServletContext(),
		"/jsp/transport/addCablePropertySheet.xml");
    }

    /*
     * Populate the property sheet model if necessary.
     */
    private void populatePropertySheetModel(CCPropertySheetModel model) {
	List[] endpoints = null;
	List ep1; 
	List ep2;

	try {
	    endpoints = TransportCommand.getAvailableEndpoints(
						  RequestManager.getRequestContext(),
						  SpmUtil.getClusterEndpoint());
	} catch (IOException e) {
	    forwardToCommunicationError(e);
	    return;
	} 
	// endpoints[0] feeds the first menu and, filtered by node, the second. endpoints[1] holds the
	// vacant endpoints, which only the second menu offers.
	ep1 = endpoints[0];
	ep2 = endpoints[1];

	// If there are no available endpoints, then inform the user. 
	// The second condition occurs because one end point is 
	// vacant and there are no free ports .. In this case we 
	// cannot add a cable. By the way we need to inform the 
	// user that the current status has to be changed.
	 
	if ((ep1.size() == 0) || (ep1.size() == 1 && ep2.size() == 0)) {
	    // No cable can be added when ep1 is empty, or when ep1 has one entry and ep2 is empty,
	    // since that single endpoint has nothing to pair with. For example, sizes 1 and 0 land
	    // here, while sizes 1 and 1 do not. The user is sent to the status page rather than this
	    // form.
	    forwardToSelectionError(getGenericViewBean(CablesStatusViewBean.class),
				 "transport.cables.add.selection.endpoint.nomore.error"); 
	    return;
	}

	// If there are endpoints, populate the drop down menu with the
	// names of available endpoints on the cluster.

	CCDropDownMenu endpoint1Menu = (CCDropDownMenu)
		getChild(CHILD_ENDPOINT1_NAME);

	OptionList endpoint1Options = new OptionList();
	// The placeholder goes first and is the default. isEndpointSelected treats it as "nothing
	// chosen".
	endpoint1Options.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS)); 
	for (Iterator j = ep1.iterator(); j.hasNext(); ) {
	    String epname = (String)j.next();
	    endpoint1Options.add(new CCOption(epname, epname)); 
	}


	// Restore any saved settings.
	String endpoint1Name = (String) model.getValue(CHILD_ENDPOINT1_NAME);
	// The previous choice is read before the options are replaced, so it survives the redisplay.
	endpoint1Menu.setOptions(endpoint1Options);
	endpoint1Menu.setValue(endpoint1Name);

	// Second endpoint drop-down menu. This menu is populated
	// on the basis of first endpoint's choice: find out the name
	// of the node to which the first endpoint is attached.

	// Retrieve the endpoint menu.  
	CCDropDownMenu endpoint2Menu = (CCDropDownMenu)
		getChild(CHILD_ENDPOINT2_NAME);

	OptionList endpoint2Options = new OptionList();
	endpoint2Options.add(new CCOption(CHOICE_OPTIONS,  CHOICE_OPTIONS)); 

	// get the name of the first endpoint... null name.
	String e1name = null;

	// if is not NULL and is not the default choice option.
	// get the node corresponding to this endpoint. 
	if (endpoint1Name != null  && !endpoint1Name.equals(CHOICE_OPTIONS))
	    e1name = TransportNames.getNodeName(endpoint1Name); 

	// Add only those endpoints which do not belong to the node of
	// the first endpoint.
	for (Iterator j = ep1.iterator(); j.hasNext(); ) {
	    String epname = (String)j.next(); 
	    if (e1name != null) { 
		String ep1name = TransportNames.getNodeName(epname); 
		// Endpoints on the same node as the first endpoint are dropped, including the first
		// endpoint itself, so a cable never joins two endpoints of one node.
		if (!e1name.equals(ep1name)) {
		    endpoint2Options.add(new CCOption(epname, epname)); 
		}
	    } else {
		endpoint2Options.add(new CCOption(epname, epname));
	    }
	}

	// Add the vacant endpoints. 
	for (Iterator j = ep2.iterator(); j.hasNext(); ) {
	    String epname = (String)j.next();
	    // Vacant endpoints are added without the node filter.
	    endpoint2Options.add(epname, epname);
	}

	String endpoint2Name = (String) model.getValue(CHILD_ENDPOINT2_NAME);
	endpoint2Menu.setOptions(endpoint2Options);
	endpoint2Menu.setValue(endpoint2Name);
	

	// If the endpoint option drop down menu is populated only with one
	// element ('-- Choose --'), then inform the user that there
	// are no more elements to select from .. the ports are busy.
	// The error goes to the cables page, as this page would find the same
	// menu again on each display.
	if (endpoint2Options.size() == 1) {
	    forwardToSelectionError(getGenericViewBean(CablesStatusViewBean.class),
	      "transport.cables.add.selection.secondendpoint.nomore.error"); 
	    return;
	}

	// The second menu and both port fields stay disabled until a first endpoint is selected. The
	// early returns above skip this step.
	if (!isEndpointSelected(CHILD_ENDPOINT1_NAME)) { 
        ((CCDropDownMenu)getChild(CHILD_ENDPOINT2_NAME)).setDisabled(true);
	((CCTextField) getChild(CHILD_ENDPOINT1PORT_NAME)).setDisabled(true);
	((CCTextField) getChild(CHILD_ENDPOINT2PORT_NAME)).setDisabled(true);
	} 

    }

    /*
     * Check for inappropriate values selected in the dialog. 
     * @param model A property model. 
     */
    private String errorCheck(CCPropertySheetModel model) { 
	// Both flags are set on every call, so a flag from an earlier failed attempt is cleared once
	// the field is fixed.
	model.setErrorProperty(CHILD_ENDPOINT1_PROPERTY, !isEndpointSelected(CHILD_ENDPOINT1_NAME)); 
	model.setErrorProperty(CHILD_ENDPOINT2_PROPERTY, !isEndpointSelected(CHILD_ENDPOINT2_NAME)); 

	if (model.isErrorProperty(CHILD_ENDPOINT1_PROPERTY) || 
	    model.isErrorProperty(CHILD_ENDPOINT2_PROPERTY)) { 
	    return "transport.cables.add.selection.error"; 
	} 
	return null; 
    }

    private boolean isEndpointSelected(String endpointChild) { 

	String name = (String) propertySheetModel.getValue(endpointChild); 

	// A null value or the placeholder both count as not selected.
	if (name == null || name.equals(CHOICE_OPTIONS)) { 
	    return false; 
	} 
	return true; 
    }
}
