/*
 * Backs the properties page for one transport junction, with its enable, disable and remove
 * actions. beginDisplay gets the junction through the table view child, which is created from the
 * junction key attribute. It then writes the junction's display name and three confirmation texts
 * into the shared default model, builds the breadcrumbs and title, and saves the key and display
 * name as page session attributes. On a later request, the button handlers read those attributes
 * back and run the chosen operation through TransportCommand. The result goes to this page or to
 * the junctions status page. The enabled and disabled display callbacks read the junction field,
 * so they rely on beginDisplay having set it earlier in the same display.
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
import com.sun.cluster.agent.transport.JunctionMBean;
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

/**
 * The <code>JunctionPropertiesViewBean</code> is a ViewBean of the
 * JunctionProperties page.
 */
public class JunctionPropertiesViewBean extends GenericViewBean {

    /**
     * Same constant as in TransportCommand, so one key names the junction in the recovered
     * attribute, the page session attribute and the command context map built in handleRequest.
     */
    public static final String JUNCTION_KEY_NAME =
	TransportCommand.JUNCTION_KEY_NAME;

    // URL specific definitions
    public static final String PAGE_NAME = "JunctionProperties";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/transport/JunctionProperties.jsp";

    // Child names
    public static final String CHILD_BREADCRUMB = "BreadCrumb";
    public static final String CHILD_BACKTOCLUSTER_HREF = "BackToCluster";
    public static final String CHILD_BACKTOTRANSPORT_HREF = "BackToTransport";
    public static final String CHILD_BACKTOJUNCTIONS_HREF = "BackToJunctions";
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_ENABLE_BUTTON = "EnableButton";
    public static final String CHILD_DISABLE_BUTTON = "DisableButton";
    public static final String CHILD_REMOVE_BUTTON = "RemoveButton";
    public static final String CHILD_JUNCTION_LABEL = "JunctionLabel";
    public static final String CHILD_JUNCTION_VALUE = "JunctionValue";
    public static final String CHILD_ENABLED_LABEL = "EnabledLabel";
    public static final String CHILD_ENABLED_VALUE = "EnabledValue";
    public static final String CHILD_DISABLED_VALUE = "DisabledValue";
    public static final String CHILD_STATUS_ALARM = "StatusAlarm";

    // Confirmation messages
    public static final String CHILD_DISABLECONFIRMATION_TEXT =
	"DisableConfirmationText";
    public static final String CHILD_ENABLECONFIRMATION_TEXT =
	"EnableConfirmationText";
    public static final String CHILD_REMOVECONFIRMATION_TEXT =
	"RemoveConfirmationText";

    /**
     * Shared by the hrefs, buttons, static text fields and alarm created in genericCreateChild;
     * beginDisplay writes the junction name and confirmation texts into it under their child
     * names.
     */
    private DefaultModel defaultModel = new DefaultModel();
    private CCBreadCrumbsModel bcModel = new CCBreadCrumbsModel();
    /**
     * Null until beginDisplay loads it from the table view; it is never assigned anywhere else.
     */
    private JunctionMBean junction = null;

    /**
     * Creates a new instance of JunctionPropertiesViewBean.
     */
    public JunctionPropertiesViewBean() {
	super(PAGE_NAME);

	enablePageTitle();
	enableCommandResult();

	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	registerChildren();
    }

    /**
     * Register children of the view bean.
     */
    protected void genericRegisterChildren() {

	// Each registration reuses a static Class field, loading the class by name only the first time
	// that field is still null, so later instances skip the lookup.
	registerChild(CHILD_BREADCRUMB, breadCrumbsClass != null ?
	    breadCrumbsClass : (breadCrumbsClass =
	    classForName("com.sun.web.ui.view.breadcrumb.CCBreadCrumbs")));
	registerChild(CHILD_BACKTOCLUSTER_HREF, hrefClass != null ? hrefClass :
	    (hrefClass = classForName("com.sun.web.ui.view.html.CCHref")));
	registerChild(CHILD_BACKTOTRANSPORT_HREF, hrefClass != null ?
	    hrefClass : (hrefClass = classForName("com.sun.web.ui.view.html."+
	    "CCHref")));
	registerChild(CHILD_BACKTOJUNCTIONS_HREF, hrefClass != null ?
	    hrefClass : (hrefClass = classForName("com.sun.web.ui.view.html."+
	    "CCHref")));
	registerChild(CHILD_ENABLE_BUTTON, buttonClass != null ? buttonClass :
	    (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")));
	registerChild(CHILD_DISABLE_BUTTON, buttonClass != null ? buttonClass :
	    (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")));
	registerChild(CHILD_REMOVE_BUTTON, buttonClass != null ? buttonClass :
	    (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")));
	registerChild(CHILD_JUNCTION_LABEL, labelClass != null ? labelClass :
	    (labelClass = classForName("com.sun.web.ui.view.html.CCLabel")));
	registerChild(CHILD_JUNCTION_VALUE, staticTextFieldClass != null ?
	    staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));
	registerChild(CHILD_ENABLED_LABEL, labelClass != null ? labelClass :
	    (labelClass = classForName("com.sun.web.ui.view.html.CCLabel")));
	registerChild(CHILD_ENABLED_VALUE, staticTextFieldClass != null ?
	    staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));
	registerChild(CHILD_DISABLED_VALUE, staticTextFieldClass != null ?
	    staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));

	// Confirmation messages
	registerChild(CHILD_DISABLECONFIRMATION_TEXT, staticTextFieldClass !=
	    null ? staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));
	registerChild(CHILD_ENABLECONFIRMATION_TEXT, staticTextFieldClass !=
	    null ? staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));
	registerChild(CHILD_REMOVECONFIRMATION_TEXT, staticTextFieldClass !=
	    null ? staticTextFieldClass : (staticTextFieldClass =
	    classForName("com.sun.web.ui.view.html.CCStaticTextField")));
	registerChild(CHILD_STATUS_ALARM, alarmClass != null ? alarmClass :
	    (alarmClass = classForName("com.sun.web.ui.view.alarm.CCAlarm")));

	registerChild(CHILD_TABLE_VIEW, tableViewClass != null ? tableViewClass
	    : (tableViewClass = classForName("com.sun.cluster.spm.transport."+
	    "JunctionPropertiesTableView")));
    }

    /**
     * Create a child view of the view bean.
     */
    protected View genericCreateChild(String name) {

	// general table view
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // The table view is the only child that needs the junction key; without it the view cannot
	    // be built, so a missing key ends in an IllegalArgumentException.
	    String junctionKeyName = recoverStringAttribute(
		    JUNCTION_KEY_NAME);

	    if (junctionKeyName == null) {
		// When this happens while beginDisplay gets the table view, its IllegalArgumentException
		// handler turns it into the no-element error page.
		throw new IllegalArgumentException(
		    "Wrong parameter : need a JUNCTION_KEY_NAME !!!");
	    } else {
		return new JunctionPropertiesTableView(this, name,
		    junctionKeyName);
	    }
	} else if (name.equals(CHILD_BREADCRUMB)){
	    return new CCBreadCrumbs(this, bcModel, name);
	} else if (name.equals(CHILD_BACKTOCLUSTER_HREF) ||
		name.equals(CHILD_BACKTOTRANSPORT_HREF) ||
		name.equals(CHILD_BACKTOJUNCTIONS_HREF)) {
	    // All three breadcrumb links share the default model with no initial value; the breadcrumb
	    // rows name them through their commandField values set in beginDisplay.
	    return new CCHref(this, defaultModel, name, null);
	} else if (name.equals(CHILD_REMOVE_BUTTON) ||
		name.equals(CHILD_ENABLE_BUTTON) ||
		name.equals(CHILD_DISABLE_BUTTON)) {
	    return new CCButton(this, defaultModel, name, null);
	} else if (name.equals(CHILD_ENABLED_VALUE) ||
		name.equals(CHILD_DISABLED_VALUE) ||
		name.equals(CHILD_JUNCTION_VALUE) ||
		name.equals(CHILD_DISABLECONFIRMATION_TEXT) ||
		name.equals(CHILD_ENABLECONFIRMATION_TEXT) ||
		name.equals(CHILD_REMOVECONFIRMATION_TEXT)) {
	    // These six fields take their text from the default model under their own child names, as
	    // set in beginDisplay.
	    return new CCStaticTextField(this, defaultModel, name, null);
	} else if (name.equals(CHILD_JUNCTION_LABEL) ||
		name.equals(CHILD_ENABLED_LABEL)) {
	    return new CCLabel(this, name, null);
	} else if (name.equals(CHILD_STATUS_ALARM)) {
	    return new CCAlarm(this, defaultModel, name, null);
	} else {
	    // Any name not handled above is rejected, so a child added to genericRegisterChildren also
	    // needs a branch here.
	    throw new IllegalArgumentException("Invalid child name [" +
		    name + "]");
	}
    }

    /**
     * Callback method called before the page is displayed.
     *
     * @param event The display event.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);

	// get the junction to check his enabled status
	try {
	    // Getting the child may create the table view, and getJunction fetches the junction from
	    // the cluster; either may fail before any model value is set.
	    JunctionPropertiesTableView tableView =
		(JunctionPropertiesTableView)getChild(CHILD_TABLE_VIEW);

	    this.junction = tableView.getJunction();
	} catch (IOException e) {
	    // The early return is needed because every later step dereferences junction, which is
	    // still null on this path.
	    forwardToCommunicationError(e);
	    return;
	} catch (IllegalArgumentException e) {
	    // The message names the junction by its raw key, since no display name exists yet at this
	    // point.
	    forwardToNoElementError(SpmUtil.getCCI18N().getMessage(
		"transport.junctions.noelement.error",
		new String[] { recoverStringAttribute(JUNCTION_KEY_NAME)}),
		e);
	    return;
	}

	// This display name feeds the junction value field, every confirmation message, the breadcrumb
	// label, the page title and the JUNCTION_NAME attribute.
	String junctionAPIName = TransportNames.getJunctionName(
	    junction);
        defaultModel.setValue(JunctionPropertiesViewBean.CHILD_JUNCTION_VALUE,
            junctionAPIName);

	// One single-element parameter array is shared by all three confirmation messages.
	String[] params = new String[] { junctionAPIName };
	String confirmationMessage = getCCI18N().getMessage(
	    "transport.junctions.disable.confirm.message", params);

	defaultModel.setValue(
	    JunctionPropertiesViewBean.CHILD_DISABLECONFIRMATION_TEXT,
	    confirmationMessage);

	confirmationMessage = getCCI18N().getMessage(
	    "transport.junctions.enable.confirm.message", params);

	defaultModel.setValue(
	    JunctionPropertiesViewBean.CHILD_ENABLECONFIRMATION_TEXT,
	    confirmationMessage);

	// The remove confirmation depends on the junction's current state, for example an enabled
	// junction gets the removeenabled text and a disabled one the removedisabled text.
	if (this.junction.isEnabled()) {
	    confirmationMessage = getCCI18N().getMessage(
		"transport.junctions.removeenabled.confirm.message", params);
	} else {
	    confirmationMessage = getCCI18N().getMessage(
		"transport.junctions.removedisabled.confirm.message", params);
	}

	defaultModel.setValue(
	    JunctionPropertiesViewBean.CHILD_REMOVECONFIRMATION_TEXT,
	    confirmationMessage);

	// set the breadcrumb
	bcModel.setCurrentPageLabel(junctionAPIName);
	// Each appendRow starts a new crumb, so the rows appear in call order: cluster, then
	// transport, then junctions, with the current page label after them.
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOCLUSTER_HREF);
	bcModel.setValue("label", getClusterName());
	// The cluster row uses the cluster name itself as its label and has an empty status, while the
	// other two rows use message keys for both.
	bcModel.setValue("status", "");
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOTRANSPORT_HREF);
	bcModel.setValue("label", "transport.bcname");
	bcModel.setValue("status", "transport.bcmouseover");
	bcModel.appendRow();
	bcModel.setValue("commandField", CHILD_BACKTOJUNCTIONS_HREF);
	bcModel.setValue("label", "transport.junctions.bcname");
	bcModel.setValue("status", "transport.bcmouseover");

	// Set the page title
	CCPageTitle pageTitle = (CCPageTitle)getChild("GenericPageTitle");
	// The title comes from a localized pattern filled with the junction's display name.
	pageTitle.getModel().setPageTitleText(
	    getCCI18N().getMessage(
	    "transport.junctions.properties.title", new String[] {
	    junctionAPIName }));

	// store a page attribute for this bean
	setPageSessionAttribute(JUNCTION_KEY_NAME, junction.getName());
	// Both values are saved so that handleRequest, running on a later request, has the junction
	// key for the command and the display name for the messages without reloading the junction.
	setPageSessionAttribute(TransportCommand.JUNCTION_NAME,
							junctionAPIName);
    }

    /**
     * Method which enable displaying of the give child (Enabled value).
     */
    public boolean beginEnabledDisplay(ChildDisplayEvent event) {
	// Shows the enabled value only for an enabled junction; beginDisabledDisplay returns the
	// opposite, so exactly one of the two values is shown.
	return junction.isEnabled();
    }

    /**
     * Method which enable displaying of the give child (Disabled value).
     */
    public boolean beginDisabledDisplay(ChildDisplayEvent event) {
	return !junction.isEnabled();
    }

    /**
     * Callback for 'Back to Junctions' hyperlink.
     * This method is only used to navigate between ViewBean (not pages).
     *
     * @param event Request invocation event.
     */
    public void handleBackToJunctionsRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Forwards to the junctions list, loading and caching that view bean class on first use.
	getViewBean(junctionsStatusViewBeanClass != null ?
	    junctionsStatusViewBeanClass : (junctionsStatusViewBeanClass =
	    classForName("com.sun.cluster.spm.transport."+
	    "JunctionsStatusViewBean"))).forwardTo(getRequestContext());
    }

    /**
     * Callback for 'Back to Transport' hyperlink.
     * This method is only used to navigate between ViewBean (not pages).
     *
     * @param event Request invocation event.
     */
    public void handleBackToTransportRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Forwards to the transport status page through the same lazy class cache.
	getViewBean(transportStatusViewBeanClass != null ?
	    transportStatusViewBeanClass : (transportStatusViewBeanClass =
	    classForName("com.sun.cluster.spm.transport."+
	    "TransportStatusViewBean"))).forwardTo(getRequestContext());
    }

    /**
     * Callback for 'Back to cluster' hyperlink.
     * This method is only used to navigate between ViewBean (not pages).
     *
     * @param event Request invocation event.
     */
    public void handleBackToClusterRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Forwards to the cluster status page, which lives in the cluster package rather than
	// transport.
	getViewBean(clusterStatusViewBeanClass != null ?
	    clusterStatusViewBeanClass : (clusterStatusViewBeanClass =
	    classForName("com.sun.cluster.spm.cluster."+
	    "ClusterStatusViewBean"))).forwardTo(getRequestContext());
    }

    /**
     * Handle enable button request.
     */
    public void handleEnableButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// The result of enabling is shown on this same page.
	handleRequest(event, TransportCommand.ENABLE_OPERATION, this);
    }

    /**
     * Handle disable button request.
     */
    public void handleDisableButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// The result of disabling is shown on this same page.
	handleRequest(event, TransportCommand.DISABLE_OPERATION, this);
    }

    /**
     * Handle remove button request.
     */
    public void handleRemoveButtonRequest(RequestInvocationEvent event)
	throws ServletException {
	// Unlike enable and disable, the result of a remove is shown on the junctions status page
	// instead of this page.
	handleRequest(event, TransportCommand.REMOVE_OPERATION,
	    getGenericViewBean(junctionsStatusViewBeanClass != null ?
	    junctionsStatusViewBeanClass : (junctionsStatusViewBeanClass =
	    classForName("com.sun.cluster.spm.transport."+
	    "JunctionsStatusViewBean"))));
    }

    /**
     * Run the given transport operation on the junction and forward the
     * result to the given view bean.
     */
    private void handleRequest(RequestInvocationEvent event,
	String operation, GenericViewBean viewBean)
	throws ServletException {

	// These attributes were stored by beginDisplay when the page was last shown; the handler does
	// not reload the junction.
	String junctionKeyName = (String)getPageSessionAttribute(
	    JUNCTION_KEY_NAME);
	String junctionName = (String)getPageSessionAttribute(
			TransportCommand.JUNCTION_NAME);

	// The message keys are built from the operation name, so each operation needs both a success
	// and an error key under the transport.junctions prefix.
	String successMessage = getCCI18N().getMessage(
	    "transport.junctions." + operation + ".success", new String[] {
	    junctionName });
	String failureMessage = getCCI18N().getMessage(
	    "transport.junctions." + operation + ".error", new String[] {
	    junctionName });

	// The command needs the element type and the junction key; the display name is used only in
	// the messages.
	Map ctx = new HashMap();
	ctx.put(TransportCommand.ELEMENT_TYPE,
	    TransportCommand.JUNCTION_TYPE);
	ctx.put(TransportCommand.JUNCTION_KEY_NAME, junctionKeyName);
	try {
	    // On success the value returned by TransportCommand.execute is passed along with the
	    // success message to the target view bean.
	    forwardToCommandResult(viewBean, successMessage,
		TransportCommand.execute(
					RequestManager.getRequestContext(),
					SpmUtil.getClusterEndpoint(),
					operation, ctx));
	} catch (CommandExecutionException e) {
	    // A failed command still goes to the command result page, with the failure message and the
	    // exception in place of a result.
	    forwardToCommandResult(viewBean, failureMessage, e);
	} catch (IllegalArgumentException e) {
	    // Unlike the same case in beginDisplay, this message names the junction by its display
	    // name taken from the page session.
	    forwardToNoElementError(getCCI18N().getMessage(
		"transport.junctions.noelement.error",
		new String[] { junctionName }), e);
	} catch (IOException e) {
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    // Any other exception is rethrown as an unchecked IllegalArgumentException that keeps only
	    // its message, not its cause or stack.
	    throw new IllegalArgumentException(e.getMessage());
	}
    }

    /**
     * Routine to get the treeNode parameters for the treenodes to
     * highlight. The being overloaded method will the return the desired
     * parameters in the array
     */
    protected String[] getTreeNodeParameters() {
	// Marks the junctions node of the transport tree for highlighting, the same node used by the
	// junctions status page.
	return new String[] {
	    TransportTreeNode.JUNCTIONS
	};
    }

    /**
     * These caches are static, so all instances share the lazily loaded classes used in
     * registration and navigation.
     */
    private static Class breadCrumbsClass;
    private static Class hrefClass;
    private static Class buttonClass;
    private static Class labelClass;
    private static Class staticTextFieldClass;
    private static Class alarmClass;
    private static Class tableViewClass;
    private static Class junctionsStatusViewBeanClass;
    private static Class transportStatusViewBeanClass;
    private static Class clusterStatusViewBeanClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, which is an Error, so a missing class
     * is not caught by the Exception handlers in handleRequest.
     */
    private static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
