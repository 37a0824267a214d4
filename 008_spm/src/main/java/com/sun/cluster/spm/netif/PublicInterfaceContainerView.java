/*
 * Builds the status body for one IPMP group. On each display it looks the group up, fills a shared
 * default model with the group name, online status, an alarm value and a delete-confirmation text,
 * then sets the parent page's title and help. It also raises an inline alert that names the
 * faulted adapters reported by the embedded table view. The Add button forwards the group value to
 * the add-adapter page. The Delete button runs a netif delete command using the group and node
 * names that beginDisplay stored as page session attributes. The group lookup is cached in a
 * field, so each instance fetches it at most once.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPageTitleModelInterface;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Container view showing the status of a public interface (IPMP group).
 */
public class PublicInterfaceContainerView extends RequestHandlingViewBase {


    // Children definitions
    public static final String CHILD_STATUS_ALERT = "StatusAlert";	// NOI18N
    public static final String CHILD_ADDBUTTON = "AddButton";		// NOI18N
    public static final String CHILD_DELETEBUTTON = "DeleteButton";	// NOI18N
    public static final String CHILD_PUBLICINTERFACE_LABEL = "PublicInterfaceLabel";	// NOI18N
    public static final String CHILD_PUBLICINTERFACE_VALUE = "PublicInterfaceValue";	// NOI18N
    public static final String CHILD_STATUS_LABEL = "StatusLabel";	// NOI18N
    public static final String CHILD_STATUS_VALUE = "StatusValue";	// NOI18N
    public static final String CHILD_TABLE_VIEW = "TableView";	// NOI18N
    public static final String CHILD_STATUS_ALARM = "StatusAlarm";	// NOI18N
    public static final String CHILD_DELETE_CONFIRMATION = "DeleteConfirmationText"; 	// NOI18N

    // This ViewBean
    public static final String VIEW_NAME = "ContainerView";		// NOI18N

    /**
     * Shared by every child except the table view; the values beginDisplay writes here are what
     * those children show.
     */
    private DefaultModel defaultModel = new DefaultModel();		// default model
    /**
     * The value the parent passed in; it drives the lookup, the not-found message, the table view
     * and the Add forwarding.
     */
    private String ipmpGroupName = null;		// IPMP group name
    private GenericViewBean genericViewBean = null;	// parent viewbean
    /**
     * Cache filled by getIpmpGroup; null means not fetched yet, and once set it is never refreshed
     * for this instance.
     */
    private IpmpGroupMBean ipmpGroup = null;

    /**
     * Constructor
     *
     * @param parent Parent view
     * @param name Child view name
     * @param ipmpgroup IPMP group name
     */
    public PublicInterfaceContainerView(
        View parent,
        String name,
        String ipmpgroup
    ) {
        super(parent, name);

	// Save IPMP group name
	this.ipmpGroupName = ipmpgroup;

	// Register children
	registerChildren();
    }

    /**
     * Register child component
     */
    protected void  registerChildren() {
        // Each class is loaded once and kept in a static field, so later registrations, including
        // the second use of buttonClass, skip Class.forName.
        registerChild(CHILD_STATUS_ALERT, (alertInlineClass == null) ?
                        (alertInlineClass = classForName("com.sun.web.ui.view.alert.CCAlertInline")) : alertInlineClass);
        registerChild(CHILD_ADDBUTTON, (buttonClass == null) ?
                        (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")) : buttonClass);                        
        registerChild(CHILD_DELETEBUTTON, (buttonClass == null) ?
                        (buttonClass = classForName("com.sun.web.ui.view.html.CCButton")) : buttonClass);
        registerChild(CHILD_PUBLICINTERFACE_VALUE, (staticTextFieldClass == null) ?
                        (staticTextFieldClass = classForName("com.sun.web.ui.view.html.CCStaticTextField")) : staticTextFieldClass);
        registerChild(CHILD_STATUS_VALUE, (staticTextFieldClass == null) ?
                        (staticTextFieldClass = classForName("com.sun.web.ui.view.html.CCStaticTextField")) : staticTextFieldClass);
        registerChild(CHILD_DELETE_CONFIRMATION, (staticTextFieldClass == null) ?
                        (staticTextFieldClass = classForName("com.sun.web.ui.view.html.CCStaticTextField")) : staticTextFieldClass);
        registerChild(CHILD_PUBLICINTERFACE_LABEL, (labelClass == null) ?
                        (labelClass = classForName("com.sun.web.ui.view.html.CCLabel")) : labelClass);
        registerChild(CHILD_STATUS_LABEL, (labelClass == null) ?
                        (labelClass = classForName("com.sun.web.ui.view.html.CCLabel")) : labelClass);
        registerChild(CHILD_STATUS_ALARM, (alarmClass == null) ?
                        (alarmClass = classForName("com.sun.web.ui.view.alarm.CCAlarm")) : alarmClass);
        registerChild(CHILD_TABLE_VIEW, (publicInterfaceTableViewClass == null) ?
                        (publicInterfaceTableViewClass = classForName("com.sun.cluster.spm.netif.PublicInterfaceTableView")) : publicInterfaceTableViewClass);
    }

    /**
     * Create child component
     * 
     * @param name child component name
     */
    protected View createChild(
        String name
    ) {
        // Status Table
        if (name.equals(CHILD_TABLE_VIEW)) {
            // The table view gets the same group value, so it lists this group's adapters;
            // showAlertStatus later asks it for the faulted ones.
            return new PublicInterfaceTableView(this, name, ipmpGroupName);
        }

        // Status Alert
        else if (name.equals(CHILD_STATUS_ALERT)) {
            // All children except the table view bind to defaultModel, so their content comes from
            // the values set in beginDisplay.
            return new CCAlertInline(this, defaultModel, name, null);
	}

        // Buttons
        else if (name.equals(CHILD_ADDBUTTON) ||
		 name.equals(CHILD_DELETEBUTTON)) {
            return new CCButton(this, defaultModel, name, null);

        // Static Text Fields
        } else if (name.equals(CHILD_PUBLICINTERFACE_VALUE) ||
		   name.equals(CHILD_STATUS_VALUE) ||
		   name.equals(CHILD_DELETE_CONFIRMATION)) {
            return new CCStaticTextField(this, defaultModel, name, null);

        // Labels
        } else if (name.equals(CHILD_PUBLICINTERFACE_LABEL) ||
		   name.equals(CHILD_STATUS_LABEL)) {
            return new CCLabel(this, defaultModel, name, null);

        // Status Alarm
        } else if (name.equals(CHILD_STATUS_ALARM)) {
            return new CCAlarm(this, defaultModel, name, null);

        } else
            throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Handle begin display event
     * 
     * @param event display event
     */
    public void  beginDisplay(
        DisplayEvent event
    ) throws ModelControlException {
        // The superclass display runs first, before any model values are filled.
        super.beginDisplay(event);

	// Get Ipmp group
	IpmpGroupMBean ipmpGroup = null;
	// Lookup failures are split: a missing group forwards to the no-element error with the group
	// value in the message, an IOException forwards to the communication error, and both return so
	// nothing else is filled.
	try {
	    ipmpGroup = getIpmpGroup();
	} catch (IllegalArgumentException iae) {
  	    String msg = SpmUtil.getCCI18N().getMessage("netif.publicInterface.noelement.error", new String[] {ipmpGroupName});
	    getGenericViewBean().forwardToNoElementError(msg, iae);
	    return;
	} catch (IOException ioe) {
	    getGenericViewBean().forwardToCommunicationError(ioe);
	    return;
	}

	// Save page session attributes
	getGenericViewBean().setPageSessionAttribute(NetifCommand.IPMPGROUP_NAME, ipmpGroup.getGroupName());
	// The group name and node name saved here are what handleDeleteButtonRequest reads back, so
	// Delete relies on this display having run.
	getGenericViewBean().setPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME, ipmpGroup.getName());
	getGenericViewBean().setPageSessionAttribute(NetifCommand.NODE_NAME, ipmpGroup.getNodeName());

	// Set status line
        defaultModel.setValue(CHILD_PUBLICINTERFACE_VALUE, ipmpGroup.getGroupName());
        // Stores a message key rather than resolved text.
        defaultModel.setValue(CHILD_STATUS_VALUE, ipmpGroup.isOnline() ? "netif.online" : "netif.offline");	// NOI18N
        // Online and offline pass different values to CCAlarmObject.
        defaultModel.setValue(CHILD_STATUS_ALARM, ipmpGroup.isOnline() ? new CCAlarmObject(5) : 
			                                          new CCAlarmObject(3));

	// Set delete confirmation message parameter
	String msg = getGenericViewBean().getCCI18N().getMessage("netif.publicInterface.delete.confirm", new String[] {ipmpGroup.getGroupName()});
	// The confirmation text already has the group name substituted, so the page can show it as is.
	defaultModel.setValue(CHILD_DELETE_CONFIRMATION, msg);

 	// Set page title and help
        CCPageTitleModelInterface titleModel =
            ((CCPageTitle) getParentViewBean().getChild("GenericPageTitle")).getModel();
	// msg is reused for the title, again with the group name substituted.
	msg = getGenericViewBean().getCCI18N().getMessage("netif.publicInterface.status.title", new String[] {ipmpGroup.getGroupName()});
        titleModel.setPageTitleText(msg);
	titleModel.setPageTitleHelpMessage("netif.publicInterface.status.help");
	// The default help is set first and replaced only when node RBAC authorization is missing.
	// The faulted-adapter alert is checked and shown to every user.
	if (!SpmRbac.isNodesRbacAuthorized(getRequestContext()) ) {
	    titleModel.setPageTitleHelpMessage("netif.publicInterface.status.norbac.help");
	}
	// Runs last; it only changes the alert child, so the title and status are already set whatever
	// it finds.
	showAlertStatus();
    }


    /**
     * Handle AddButton Request
     */
    public void  handleAddButtonRequest(
        RequestInvocationEvent event
    ) {
	// Get the viewbean 
	ViewBean view = getViewBean((addPublicAdapterViewBeanClass == null) ?
                                        (addPublicAdapterViewBeanClass = classForName("com.sun.cluster.spm.netif.AddPublicAdapterViewBean")) :
                                        addPublicAdapterViewBeanClass);
	// The field holds what the status page recovered from its IPMPGROUP_KEY_NAME attribute, so it
	// is passed on under that same attribute name.
	view.setPageSessionAttribute(AddPublicAdapterViewBean.IPMPGROUP_KEY_NAME, this.ipmpGroupName);
        view.forwardTo(getRequestContext());
    }


    /**
     * Handle DeleteButton Request
     */
    public void  handleDeleteButtonRequest(
        RequestInvocationEvent event
    ) throws ServletException {
	// Get viewbean
	GenericViewBean view = (GenericViewBean)getViewBean((publicInterfacesStatusViewBeanClass == null) ?
                                        (publicInterfacesStatusViewBeanClass = classForName("com.sun.cluster.spm.netif.PublicInterfacesStatusViewBean")) :
                                        publicInterfacesStatusViewBeanClass);

	// Get attributes
	String ipmpGroupName = (String)getGenericViewBean().getPageSessionAttribute(NetifCommand.IPMPGROUP_NAME);
	// This local ipmpGroupName hides the field and holds the group name saved in beginDisplay, not
	// the value given to the constructor.
	String nodeName = (String)getGenericViewBean().getPageSessionAttribute(NetifCommand.NODE_NAME);
    	String[] messageParameter = new String[] {ipmpGroupName};

	// Get special messages
  	String successMessage = getGenericViewBean().getCCI18N().getMessage("netif.publicInterface.delete.success", messageParameter);
   	// Both messages are built before the command runs, so either result path can forward with its
   	// text.
   	String errorMessage = getGenericViewBean().getCCI18N().getMessage("netif.publicInterface.delete.error", messageParameter);

	// Call netif command
 	Map operands = new HashMap();
        // Operands ask the command to delete an element of IPMP group type with the given name.
        operands.put(NetifCommand.ELEMENT_TYPE, NetifCommand.IPMPGROUP_TYPE);
        operands.put(NetifCommand.IPMPGROUP_NAME, ipmpGroupName);        
        try {
            // Runs on the node saved in beginDisplay; on success it forwards to the public
            // interfaces status page with the success text and the exit statuses.
            ExitStatus[] results = NetifCommand.execute(getGenericViewBean().getRequestContext(),  nodeName, NetifCommand.DELETE_OPERATION, operands);
	    getGenericViewBean().forwardToCommandResult(view,  successMessage,  results);
        } catch (CommandExecutionException cee) {
	    // A command failure lands on the same target page, but with the error text and the
	    // exception.
	    getGenericViewBean().forwardToCommandResult(view,  errorMessage, cee);
	} catch (IOException ioe) {
	    // In case of an IOException, don't call forwardToCommandResult, just call forwardToCommunicationError
	    getGenericViewBean().forwardToCommunicationError(ioe);
        } catch (Exception e) {
	    // Any other failure goes to the generic error page.
	    getGenericViewBean().forwardToError(e);
	}
    }

    /**
     * Get GenericViewBean
     */
    private GenericViewBean getGenericViewBean() {
	// Looked up once and reused by later calls.
	if (genericViewBean == null)
	    genericViewBean = (GenericViewBean)getParentViewBean();
	return genericViewBean;
    }

    /**
     * Shows status message if at least one adapter is faulted
     */
    private void showAlertStatus() {

	// Get the faulted adapters list from the table view
	Object obj = null;
	try {
    	    // Any failure, including a failed lookup inside the table view, makes the method
    	    // return without an alert, so the rest of the page still shows.
    	    PublicInterfaceTableView table = (PublicInterfaceTableView)getChild(CHILD_TABLE_VIEW);
	    obj = table.getFaultedAdapters();
	} catch (Exception ex) {
	    return;
	}

	// If not empty, create error message
	List faultedAdapters = (List)obj;
	// An empty list leaves the alert as it is.
	if (faultedAdapters.size() > 0) {
	    CCAlertInline statusAlert = (CCAlertInline)getChild(CHILD_STATUS_ALERT);
	    statusAlert.setValue("error");
	    StringBuffer buffer = new StringBuffer(); 
	    // Joins interface names with ", " and no trailing separator; faulted e1 and e2 give "e1,
	    // e2".
	    for (Iterator i = faultedAdapters.iterator(); i.hasNext(); ) {
                NodeAdapterMBean adapter = (NodeAdapterMBean)i.next();
		buffer.append(adapter.getInterfaceName());
		if (i.hasNext()) {
		    buffer.append(", ");
		}
	    }
            String[] messageParameter = new String[] {buffer.toString()};
	    // Exactly one faulted adapter picks the alert1 summary key; two or more pick alert2, with
	    // the same joined list as parameter.
	    if (faultedAdapters.size() == 1) {
	        statusAlert.setSummary("netif.publicInterface.status.alert1", messageParameter);	// NOI18N
	    } else {
	        statusAlert.setSummary("netif.publicInterface.status.alert2", messageParameter);	// NOI18N
	    }
	}
    }


    /**
     * Get Ipmp Group
     */
    public IpmpGroupMBean getIpmpGroup() throws
	IOException,
        IllegalArgumentException {

	// Ipmp Group already available ?
	if (ipmpGroup != null)
	    return ipmpGroup;

	// Queries through the cluster endpoint by group value; a missing group surfaces as
	// IllegalArgumentException, which beginDisplay maps to the no-element error.
	ipmpGroup = NetifCommand.getIpmpGroup(getRequestContext(), SpmUtil.getClusterEndpoint(), true, ipmpGroupName);
	return ipmpGroup;
    }


    // Class variables
    private static Class alertInlineClass;		// class of child CHILD_STATUS_ALERT
    /**
     * One static field serves both buttons, so the class is loaded on the first registration only.
     */
    private static Class buttonClass;			// class of child CHILD_ADDBUTTON and CHILD_DELETEBUTTON
    private static Class staticTextFieldClass;		// class of child CHILD_PUBLICINTERFACE_VALUE, CHILD_STATUS_VALUE, CHILD_DELETE_CONFIRMATION
    private static Class labelClass;			// class of child CHILD_PUBLICINTERFACE_LABEL and CHILD_STATUS_LABEL
    private static Class alarmClass;			// class of child CHILD_STATUS_ALARM
    private static Class publicInterfaceTableViewClass;	// class of child CHILD_TABLE_VIEW
    private static Class addPublicAdapterViewBeanClass;	// class of add public adapter viewbean
    private static Class publicInterfacesStatusViewBeanClass;	// Status of public interfaces viewbean

    /**
     * Get class for given class name
     */
    static Class classForName(
        String className
    ) {
        // Class.forName is tried once per caching field.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes a NoClassDefFoundError, an unchecked Error, so callers need
            // no checked handling and a wrong name fails at registration.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
