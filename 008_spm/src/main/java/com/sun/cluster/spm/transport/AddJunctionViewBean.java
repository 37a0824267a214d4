package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCBreadCrumbsModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * The AddJunctionViewBean class.
 */
public class AddJunctionViewBean extends GenericAddViewBean { 

    // Page name. 
    public static final String PAGE_NAME = "AddJunction";

    // Default JSP.
    public static final String DEFAULT_DISPLAY_URL =
    "/jsp/transport/AddJunction.jsp";

    // Model to rendered this page
    private CCBreadCrumbsModel bcModel = null;
    private CCPropertySheetModel    propertySheetModel  = null;

    // Child symbolic definitions .
    public static final String CHILD_PROPERTYSHEET   = "PropertySheet";
    public static final String CHILD_JUNCTION_PROPERTY = "JunctionProperty"; 
    public static final String CHILD_JUNCTION_NAME   = "JunctionName"; 


   /*
    * Constructor.
    */
    public AddJunctionViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
	enableSelectionError();
	enableCommandResult();
        // The model must exist before registerChildren() runs, because the child registration and
        // creation methods below read it.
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
     *          <code>setDefaultModel()</code> method.
     */
    public void beginDisplay(DisplayEvent event)
            throws ModelControlException {

        // Delegate to superclass first
        super.beginDisplay(event);
	populatePropertySheetModel(propertySheetModel);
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

        // Validation runs first. A blank junction name never reaches the command.
        String errorMessage = errorCheck(propertySheetModel);
        if (errorMessage != null) {
            forwardToSelectionError(this, errorMessage);
            return;
        }

        // Get the junction name.
        String junction = (String) propertySheetModel.getValue(CHILD_JUNCTION_NAME);

        Map args = new HashMap();
        args.put(TransportCommand.ELEMENT_TYPE, TransportCommand.JUNCTION_TYPE);
        // The name is passed exactly as typed. Trimming happens only in the validity check.
        args.put(TransportCommand.JUNCTION_NAME, junction);

        ExitStatus status[] = null;

        try {

            // On success the page goes to the junction status page with the exit statuses. On a
            // command failure it stays on this page and shows the exception. On an IOException it
            // shows a communication error. Any other exception goes to the generic error page.
            status = TransportCommand.execute(RequestManager.getRequestContext(),
                                      SpmUtil.getClusterEndpoint(),
                                      TransportCommand.ADD_OPERATION,
                                      args);
    
            forwardToCommandResult(
            getGenericViewBean(JunctionsStatusViewBean.class),
            getCCI18N().getMessage("transport.junctions.add.success",
            new String[] {junction}), status);
        } catch (CommandExecutionException e) {
            forwardToCommandResult(this, 
            getCCI18N().getMessage("transport.junctions.add.error",
            new String[] {junction}), e);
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
	getViewBean(JunctionsStatusViewBean.class).forwardTo(getRequestContext());
    }

    /**
     * Create the property sheet model.
     */
    private CCPropertySheetModel createPropertySheetModel() {
	// CHILD_JUNCTION_PROPERTY and CHILD_JUNCTION_NAME must match the names declared in this XML,
	// because the model creates those children.
	return new CCPropertySheetModel(getRequestContext().getServletContext(),
                "/jsp/transport/addJunctionPropertySheet.xml");
    }

    /**
     * Populate the property sheet model if necessary.
     */
    private void populatePropertySheetModel(CCPropertySheetModel model) {
    }

    /* 
     * Check for bad values selected in the dialog.
     */
    private String errorCheck(CCPropertySheetModel model) {
        // A whitespace-only name such as "   " trims to "" and flags the property as an error.
        model.setErrorProperty(CHILD_JUNCTION_PROPERTY, ((String)model.getValue(CHILD_JUNCTION_NAME)).trim().equals(""));
        if (model.isErrorProperty(CHILD_JUNCTION_PROPERTY)) {
            return "transport.junctions.add.selection.error";
        }
        return null;
    }
}
