/*
 * Renders the properties page for one transport cable and runs enable, disable and remove commands
 * on it. The table view child is built from the cable key attribute and supplies the cable, which
 * beginDisplay keeps in the cable field and uses to fill the default model, the breadcrumb and the
 * page title. beginEnabledDisplay and beginDisabledDisplay read that field, so they assume
 * beginDisplay has already loaded the cable. beginDisplay also copies the cable key, the first
 * endpoint key and the display names into the page session, and the button handlers read only
 * those values when they build the command map. Child and target page classes are loaded lazily
 * into static fields through loadClass.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCBreadCrumbsModel;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.breadcrumb.CCBreadCrumbs;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

public class CablePropertiesViewBean extends GenericViewBean {

    /**
     * Reuses TransportCommand's key name, so the page-session attribute saved in beginDisplay and
     * the key put in the command map by handleRequest are the same string.
     */
    public static final String CABLE_KEY_NAME = TransportCommand.CABLE_KEY_NAME;

    // Default JATO properties
    public static final String PAGE_NAME = "CableProperties";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/CableProperties.jsp";

    // Children
    public static final String CHILD_BREADCRUMB = "BreadCrumb";
    public static final String CHILD_BACKTOCLUSTER_HREF = "BackToCluster";
    public static final String CHILD_BACKTOTRANSPORT_HREF = "BackToTransport";
    public static final String CHILD_BACKTOCABLES_HREF = "BackToCables";
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_ENABLE_BUTTON = "EnableButton";
    public static final String CHILD_DISABLE_BUTTON = "DisableButton";
    public static final String CHILD_REMOVE_BUTTON = "RemoveButton";
    public static final String CHILD_CABLE_LABEL = "CableLabel";
    public static final String CHILD_CABLE_VALUE = "CableValue";
    public static final String CHILD_ENABLED_LABEL = "EnabledLabel";
    public static final String CHILD_ENABLED_VALUE = "EnabledValue";
    public static final String CHILD_DISABLED_VALUE = "DisabledValue";
    public static final String CHILD_STATUS_ALARM = "StatusAlarm";
    public static final String CHILD_DISABLECONFIRMATION_TEXT =
	"DisableConfirmationText";
    public static final String CHILD_ENABLECONFIRMATION_TEXT =
	"EnableConfirmationText";
    public static final String CHILD_REMOVECONFIRMATION_TEXT =
	"RemoveConfirmationText";

    // Page data
    private DefaultModel defaultModel = new DefaultModel();
    /**
     * Holds the breadcrumb; beginDisplay fills it with three link rows for the cluster, transport
     * and cables pages below the current page label.
     */
    private CCBreadCrumbsModel bcModel = new CCBreadCrumbsModel();

    // Private
    private TransportCommand.Cable cable = null;

    /**
     * Sets the page name and JSP, turns on the inherited page title and command result features,
     * and then registers the children.
     */
    public CablePropertiesViewBean() {
	super(PAGE_NAME);
	enablePageTitle();
	enableCommandResult();
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	registerChildren();
    }

    /**
     * Each registration uses the cached class when it is present; otherwise the ternary loads the
     * class and assigns the static field in the same expression, so later registrations of the
     * other hrefs, buttons, labels and text fields reuse it.
     */
    protected void genericRegisterChildren() {

	registerChild(CHILD_BREADCRUMB, breadCrumbsClass == null ?
	    breadCrumbsClass = loadClass(
		"com.sun.web.ui.view.breadcrumb.CCBreadCrumbs") :
	    breadCrumbsClass);
	registerChild(CHILD_BACKTOCLUSTER_HREF,
	    ccHrefClass == null ? ccHrefClass = loadClass(
		"com.sun.web.ui.view.html.CCHref") : ccHrefClass);
	registerChild(CHILD_BACKTOTRANSPORT_HREF,
	    ccHrefClass == null ? ccHrefClass = loadClass(
		"com.sun.web.ui.view.html.CCHref") : ccHrefClass);
	registerChild(CHILD_BACKTOCABLES_HREF,
	    ccHrefClass == null ? ccHrefClass = loadClass(
		"com.sun.web.ui.view.html.CCHref") : ccHrefClass);
	registerChild(CHILD_ENABLE_BUTTON,
	    ccButtonClass == null ? ccButtonClass = loadClass(
		"com.sun.web.ui.view.html.CCButton") : ccButtonClass);
	registerChild(CHILD_DISABLE_BUTTON,
	    ccButtonClass == null ? ccButtonClass = loadClass(
		"com.sun.web.ui.view.html.CCButton") : ccButtonClass);
	registerChild(CHILD_REMOVE_BUTTON,
	    ccButtonClass == null ? ccButtonClass = loadClass(
		"com.sun.web.ui.view.html.CCButton") : ccButtonClass);
	registerChild(CHILD_CABLE_LABEL,
	    ccLabelClass == null ? ccLabelClass = loadClass(
		"com.sun.web.ui.view.html.CCLabel") : ccLabelClass);
	registerChild(CHILD_CABLE_VALUE, ccStaticTextFieldClass == null ?
	    ccStaticTextFieldClass = loadClass(
		"com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_ENABLED_LABEL,
	    ccLabelClass == null ? ccLabelClass = loadClass(
		"com.sun.web.ui.view.html.CCLabel") : ccLabelClass);
	registerChild(CHILD_ENABLED_VALUE, ccStaticTextFieldClass == null ?
	    ccStaticTextFieldClass = loadClass(
		"com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_DISABLED_VALUE, ccStaticTextFieldClass == null ?
	    ccStaticTextFieldClass = loadClass(
		"com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_DISABLECONFIRMATION_TEXT,
	    ccStaticTextFieldClass == null ? ccStaticTextFieldClass = loadClass(
	    "com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_ENABLECONFIRMATION_TEXT,
	    ccStaticTextFieldClass == null ? ccStaticTextFieldClass = loadClass(
	    "com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_REMOVECONFIRMATION_TEXT,
	    ccStaticTextFieldClass == null ? ccStaticTextFieldClass = loadClass(
	    "com.sun.web.ui.view.html.CCStaticTextField") :
	    ccStaticTextFieldClass);
	registerChild(CHILD_STATUS_ALARM,
	    ccAlarmClass == null ? ccAlarmClass = loadClass(
		"com.sun.web.ui.view.alarm.CCAlarm") : ccAlarmClass);
	registerChild(CHILD_TABLE_VIEW, cablePropertiesTableViewClass == null ?
	    cablePropertiesTableViewClass = loadClass(
		"com.sun.cluster.spm.transport.CablePropertiesTableView") :
	    cablePropertiesTableViewClass);
    }

    /**
     * Builds the child that JATO asks for by name; every name registered above needs a branch
     * here, and any other name throws IllegalArgumentException.
     */
    protected View genericCreateChild(String name) {

	if (name.equals(CHILD_TABLE_VIEW)) { // Configuration table
	    // The table view cannot be built without the cable key, so a missing attribute fails here
	    // rather than producing a table with no cable.
	    String cableKey = recoverStringAttribute(CABLE_KEY_NAME);
	    if (cableKey == null) {
		throw new IllegalArgumentException(
		    "Wrong parameter : need a CABLE_KEY_NAME !!!");
	    } else {
		return new CablePropertiesTableView(this, name, cableKey);
	    }
	} else if (name.equals(CHILD_BREADCRUMB))
	    return new CCBreadCrumbs(this, bcModel, name);
	else if (name.equals(CHILD_BACKTOCLUSTER_HREF) ||
	    name.equals(CHILD_BACKTOTRANSPORT_HREF) ||
	    name.equals(CHILD_BACKTOCABLES_HREF))
	    return new CCHref(this, defaultModel, name, null);
	else if (name.equals(CHILD_REMOVE_BUTTON) ||
	    name.equals(CHILD_ENABLE_BUTTON) ||
	    name.equals(CHILD_DISABLE_BUTTON))
	    return new CCButton(this, defaultModel, name, null);
	else if (name.equals(CHILD_ENABLED_VALUE) ||
	    name.equals(CHILD_DISABLED_VALUE) ||
	    name.equals(CHILD_CABLE_VALUE) ||
	    name.equals(CHILD_DISABLECONFIRMATION_TEXT) ||
	    name.equals(CHILD_ENABLECONFIRMATION_TEXT) ||
	    name.equals(CHILD_REMOVECONFIRMATION_TEXT))
	    return new CCStaticTextField(this, defaultModel, name, null);
	else if (name.equals(CHILD_CABLE_LABEL) ||
	    name.equals(CHILD_ENABLED_LABEL))
	    return new CCLabel(this, name, null);
	else if (name.equals(CHILD_STATUS_ALARM))
	    return new CCAlarm(this, defaultModel, name, null);
	else {
	    throw new IllegalArgumentException("Invalid child name [" + name +
		"]");
	}
    }

    /**
     * Loads the cable before anything else, because every later step reads it for values,
     * messages, the breadcrumb, the title and the page session.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {

	super.beginDisplay(event);

	try { // Initialize
	    // Loading the cable creates the table view child if needed. A missing cable is reported
	    // using the key from the request attribute and an I/O failure as a communication error.
	    // Both cases return at once, so nothing below touches the null cable.
	    cable = getCable();
	} catch (IllegalArgumentException iae) {
	    forwardToNoElementError(
		SpmUtil.getCCI18N().getMessage(
		"transport.cables.noelement.error",
		new String[] { recoverStringAttribute(CABLE_KEY_NAME) }), iae);
	    return;
	} catch (IOException ioe) {
	    forwardToCommunicationError(ioe);
	    return;
	}

	// Values associated with cable
	String cableName = cable.getCableName();
	defaultModel.setValue(CHILD_CABLE_VALUE, cableName);
	// Dialogs
	String s[] = {
	    cable.getEndpoint1().getEndpointName(),
	    cable.getEndpoint2().getEndpointName()
	};
	// The endpoint names fill the message arguments in order, endpoint 1 then endpoint 2;
	// handleRequest rebuilds the same pair from the page session for its result messages.
	String disableConfirmationText = getCCI18N().getMessage(
	    "transport.cables.disable.confirm.message", s);
	defaultModel.setValue(CHILD_DISABLECONFIRMATION_TEXT,
	    disableConfirmationText);
	String enableConfirmationText = getCCI18N().getMessage(
	    "transport.cables.enable.confirm.message", s);
	defaultModel.setValue(CHILD_ENABLECONFIRMATION_TEXT,
	    enableConfirmationText);
	String removeConfirmationText;
	// The wording of the remove confirmation depends on the cable's current state, so enabled and
	// disabled cables get different message keys.
	if (cable.isEnabled()) {
	    removeConfirmationText = getCCI18N().getMessage(
		"transport.cables.removeenabled.confirm.message", s);
	} else {
	    removeConfirmationText = getCCI18N().getMessage(
		"transport.cables.removedisabled.confirm.message", s);
	}
	defaultModel.setValue(CHILD_REMOVECONFIRMATION_TEXT,
	    removeConfirmationText);

	// Breadcrumb
	bcModel.setCurrentPageLabel(cableName);
	// Each appendRow starts a new row that the following setValue calls fill. Each commandField
	// names a back link whose click reaches the matching handleBackTo...Request method below
	// through JATO's handle<ChildName>Request naming.
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOCLUSTER_HREF);
	// Only the cluster row shows a literal name and has an empty status; the other two rows use
	// message keys for the label and share the same mouseover key.
	bcModel.setValue("label", getClusterName());
	bcModel.setValue("status", "");
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOTRANSPORT_HREF);
	bcModel.setValue("label", "transport.bcname");
	bcModel.setValue("status", "transport.bcmouseover");
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOCABLES_HREF);
	bcModel.setValue("label", "transport.cables.bcname");
	bcModel.setValue("status", "transport.bcmouseover");

	// Page title
	CCPageTitle pageTitle = (CCPageTitle)getChild("GenericPageTitle");
	// The cable name is the only argument of the title message, so the page title names the cable
	// shown.
	String pageTitleArg[] = { cableName };
	pageTitle.getModel().setPageTitleText(getCCI18N().getMessage(
	    "transport.cables.properties.title", pageTitleArg));

	// Save cable infos in page session
	setPageSessionAttribute(CABLE_KEY_NAME, cable.getName());
	setPageSessionAttribute(TransportCommand.ENDPOINT_KEY_NAME,
	    cable.getEndpoint1().getName());
	setPageSessionAttribute(TransportCommand.CABLE_NAME, cableName);
	setPageSessionAttribute(TransportCommand.ENDPOINT1_NAME,
	    cable.getEndpoint1().getEndpointName());
	setPageSessionAttribute(TransportCommand.ENDPOINT2_NAME,
	    cable.getEndpoint2().getEndpointName());
    }

    /*
     * Child display
     */

    public boolean beginEnabledDisplay(ChildDisplayEvent event) {
	// Relies on the cable loaded in beginDisplay; while the children render, it allows content
	// only for an enabled cable.
	return cable.isEnabled();
    }

    public boolean beginDisabledDisplay(ChildDisplayEvent event) {
	// The exact inverse of beginEnabledDisplay, so for any cable only one of the two returns true.
	return !cable.isEnabled();
    }

    /**
     * Backto HRef
     */
    public void handleBackToCablesRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// Forwards to the cables list, loading and caching its class on first use; this cache field is
	// shared with handleRemoveButtonRequest.
	getViewBean(cablesStatusViewBeanClass == null ?
	    cablesStatusViewBeanClass = loadClass(
		"com.sun.cluster.spm.transport.CablesStatusViewBean") :
	    cablesStatusViewBeanClass).forwardTo(getRequestContext());
    }

    public void handleBackToTransportRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	getViewBean(transportStatusViewBeanClass == null ?
	    transportStatusViewBeanClass = loadClass(
		"com.sun.cluster.spm.transport.TransportStatusViewBean") :
	    transportStatusViewBeanClass).forwardTo(getRequestContext());
    }

    public void handleBackToClusterRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	getViewBean(clusterStatusViewBeanClass == null ?
	    clusterStatusViewBeanClass = loadClass(
		"com.sun.cluster.spm.cluster.ClusterStatusViewBean") :
	    clusterStatusViewBeanClass).forwardTo(getRequestContext());
    }

    /**
     * Passes this page as the target, so the result is shown here together with the cable's new
     * state.
     */
    public void handleEnableButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	handleRequest(event, TransportCommand.ENABLE_OPERATION, this);
    }

    public void handleDisableButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	handleRequest(event, TransportCommand.DISABLE_OPERATION, this);
    }

    public void handleRemoveButtonRequest(RequestInvocationEvent event)
	throws ServletException {
	// Removal reports on the cables list instead of redisplaying this cable's properties.
	handleRequest(event, TransportCommand.REMOVE_OPERATION,
	    getGenericViewBean(cablesStatusViewBeanClass == null ?
		cablesStatusViewBeanClass = loadClass(
		    "com.sun.cluster.spm.transport.CablesStatusViewBean") :
		cablesStatusViewBeanClass));
    }

    /**
     * Runs the operation on the cable named in the page session and forwards to nextPage with the
     * outcome. Message keys are built from the operation: for an operation value X the keys are
     * transport.cables.X.success and transport.cables.X.error, so every operation passed in needs
     * both keys.
     */
    private void handleRequest(RequestInvocationEvent event, String operation,
	GenericViewBean nextPage)
	throws ServletException {
	String cableKey = (String) getPageSessionAttribute(CABLE_KEY_NAME);
	String endpointKey = (String) getPageSessionAttribute(
	    TransportCommand.ENDPOINT_KEY_NAME);
	String cableName = (String) getPageSessionAttribute(
	    TransportCommand.CABLE_NAME);
	String endpoint1Name = (String) getPageSessionAttribute(
	    TransportCommand.ENDPOINT1_NAME);
	String endpoint2Name = (String) getPageSessionAttribute(
	    TransportCommand.ENDPOINT2_NAME);
	String s[] = { endpoint1Name, endpoint2Name};
	String successMessage = getCCI18N().getMessage(
	    "transport.cables." + operation + ".success", s);
	String errorMessage = getCCI18N().getMessage(
	    "transport.cables." + operation + ".error", s);
	// The command map carries the element type plus the cable and endpoint keys. An absent
	// page-session attribute gives null, and that null is put into the HashMap as it is.
	Map map = new HashMap();

	map.put(TransportCommand.ELEMENT_TYPE,
	    TransportCommand.CABLE_TYPE);
	map.put(TransportCommand.CABLE_KEY_NAME, cableKey);
	map.put(TransportCommand.ENDPOINT_KEY_NAME, endpointKey);

	try {
	    // On success the command's result goes to nextPage with the success text; a
	    // CommandExecutionException goes to the same page with the error text.
	    forwardToCommandResult(
		nextPage, successMessage, TransportCommand.execute(
		    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
		    operation, map));
	} catch (CommandExecutionException cee) {
	    forwardToCommandResult(nextPage,
		errorMessage, cee);
	} catch (IllegalArgumentException iae) {
	    // A cable that no longer exists is reported by its display name rather than by its key.
	    forwardToNoElementError(getCCI18N().getMessage(
		"transport.cables.noelement.error",
		new String[] { cableName }), iae);
	} catch (IOException ioe) {
	    forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Delegates to the table view child, which loads the cable by key; IOException and
     * IllegalArgumentException pass through to beginDisplay.
     */
    private TransportCommand.Cable getCable()
	throws IOException, IllegalArgumentException {
	return ((CablePropertiesTableView)getChild(
	    CHILD_TABLE_VIEW)).getCable();
    }

    /**
     * Names the cables node of the transport tree, the same node CablesStatusViewBean returns.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] { TransportTreeNode.CABLES };
    }

    /*
     * Classes cache
     */

    static Class breadCrumbsClass;
    /**
     * Shared by all three back links, just as ccButtonClass is shared by all three buttons and
     * ccStaticTextFieldClass by every text field.
     */
    static Class ccHrefClass;
    static Class ccButtonClass;
    static Class ccLabelClass;
    static Class ccStaticTextFieldClass;
    static Class ccAlarmClass;
    static Class cablePropertiesTableViewClass;
    static Class cablesStatusViewBeanClass;
    static Class transportStatusViewBeanClass;
    static Class clusterStatusViewBeanClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the caching
     * ternaries can call it inline with no throws clause; a missing class therefore surfaces as an
     * Error.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
