/*
 * Builds a page for switching which node is primary for one device group. beginDisplay reads the
 * group name from the page session and shows a warning. It then asks a DeviceGroupMBean proxy for
 * the current primary and the candidate nodes, and fills the drop-down with them. The OK handler
 * reads the chosen node and calls changePrimaryNode on a fresh proxy, with the properties page for
 * the same group set up as the next page. Cancel forwards straight to that properties page.
 * Failures are sent to different error pages depending on the exception type.
 */
package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <code>DeviceGroupSwitchPrimariesViewBean</code> - This view is used
 * to view options to request the switchover of a primary ownership from
 * one node to another.
 */
public class DeviceGroupSwitchPrimariesViewBean extends GenericAddViewBean {

    // Page Name
    public static final String PAGE_NAME = "DeviceGroupSwitchPrimaries";

    // Default page on which the control is passed
    public static final String DISPLAY_URL =
	"/jsp/devicegroup/DeviceGroupSwitchPrimaries.jsp";

    // Children definitions
    public static final String CHILD_CURRENT_PRIMARY_LABEL =
	"CurrentPrimaryLabel";
    public static final String CHILD_CURRENT_PRIMARY_VALUE =
	"CurrentPrimaryValue";
    public static final String CHILD_NEW_PRIMARY_LABEL = "NewPrimaryLabel";
    public static final String CHILD_NEW_PRIMARY_VALUE = "NewPrimaryValue";
    public static final String CHILD_WARNING = "Warning";
    // Page Title Buttons
    private static final String PAGETITLE_OK_BUTTON =
	"devicegroup.switch.pageTitle.button.ok";
    private static final String PAGETITLE_CANCEL_BUTTON =
	"devicegroup.switch.pageTitle.button.cancel";
    // Options of the new primary drop-down menu.
    private OptionList dropDownMenuOptions = new OptionList();

    /**
     * Creates a new instance of <code>DeviceGroupSwitchPrimariesViewBean</code>
     * Registers children and sets default 'Display URL'.
     */
    public DeviceGroupSwitchPrimariesViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	registerChildren();
    }

    /**
     * Registers all child views to the page.
     */
    protected void genericAddRegisterChildren() {
	registerChild(CHILD_CURRENT_PRIMARY_LABEL, CCLabel.class);
	registerChild(CHILD_NEW_PRIMARY_LABEL, CCLabel.class);
	registerChild(CHILD_CURRENT_PRIMARY_VALUE, CCStaticTextField.class);
	registerChild(CHILD_NEW_PRIMARY_VALUE, CCDropDownMenu.class);
	registerChild(CHILD_WARNING, CCAlertInline.class);
    }

    /**
     * Creates the named child view.
     * @return created view
     */
    protected View genericAddCreateChild(String name) {
	View child = null;
	if (name.equals(CHILD_WARNING)) {
	    child = new CCAlertInline(this, name, null);
	} else if (name.equals((CHILD_CURRENT_PRIMARY_LABEL)) ||
	    name.equals(CHILD_NEW_PRIMARY_LABEL)) {
	    child = new CCLabel(this, name, null);
	} else if (name.equals(CHILD_CURRENT_PRIMARY_VALUE)) {
	    child = new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_NEW_PRIMARY_VALUE)) {
	    child = new CCDropDownMenu(this, name, null);
	} else {
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
	return child;
    }

    /**
     * This method sets childs values. All state information is kept valid
     * by restoring the pageSession variables.
     */
    public void beginDisplay(
	DisplayEvent event)
	throws ModelControlException {

	super.beginDisplay(event);
	String deviceGroupName =
	    recoverStringAttribute("deviceGroupName");

	// Set warning message
	CCAlertInline warning = (CCAlertInline) getChild(CHILD_WARNING);
	// The alert is set to the warning type, and the device group name is substituted into the
	// summary message.
	warning.setValue("warning");
	warning.setSummary(
	    "devicegroup.switch.warning.summary",
	    new String[] {
		deviceGroupName
	    });
	warning.setDetail("devicegroup.switch.warning.detail");

	try {

	    DeviceGroupMBean mBean =
		(DeviceGroupMBean) MBeanModel.getMBeanProxy(getRequestContext(),
		    getClusterEndpoint(), DeviceGroupMBean.class,
		    deviceGroupName);

	    // current primary
	    CCStaticTextField currentPrimaryValue =
		(CCStaticTextField) getChild(CHILD_CURRENT_PRIMARY_VALUE);
	    String currentPrimaryNodeName = mBean.getPrimaryNodeName();

	    // A null or empty primary name shows the localized "devicegroup.empty" text instead of a
	    // blank field.
	    if ((currentPrimaryNodeName != null) &&
		    !currentPrimaryNodeName.equals("")) {
		currentPrimaryValue.setValue(currentPrimaryNodeName);
	    } else {
		currentPrimaryValue.setValue(
		    getCCI18N().getMessage("devicegroup.empty"));
	    }

	    // dropdown menu options
	    String[] secondaryNodeOrder = null;
	    // An online group offers its secondary nodes as new primaries, while an offline group
	    // offers its connected node order. For example, an online group with secondaries n2 and n3
	    // yields the two options n2 and n3.
	    if (mBean.isOnline()) {
		secondaryNodeOrder = mBean.getSecondaryNodeNames();
	    } else {
		secondaryNodeOrder = mBean.getConnectedNodeOrder();
	    }

	    // If the MBean returns a null array here, the NullPointerException is caught by the last
	    // catch and forwarded to the generic error page.
	    for (int i = 0; i < secondaryNodeOrder.length; i++) {
		dropDownMenuOptions.add(secondaryNodeOrder[i],
		    secondaryNodeOrder[i]);
	    }
	    ((CCDropDownMenu) getChild(CHILD_NEW_PRIMARY_VALUE)).setOptions(
		dropDownMenuOptions);

	} catch (IllegalArgumentException iae) {
	    // An IllegalArgumentException from the proxy lookup or the MBean calls is reported as a
	    // missing device group.
	    forwardToNoElementError(
		getCCI18N().getMessage(
		    "devicegroup.operation.get.iae", new String[] {
			deviceGroupName
		    }),
		iae);
	} catch (IOException ioe) {
	    forwardToCommunicationError(
		getCCI18N().getMessage(
		    "devicegroup.operation.get.ioe", new String[] {
			deviceGroupName
		    }),
		ioe);
	} catch (Exception e) {
	    // Any other failure while reading the MBean goes to the generic error page.
	    forwardToError(e);
	}

    }

    /**
     * Handles the operation of the OK button.
     * @param invocation event
     */
    public void handleAddButtonRequest(
	RequestInvocationEvent event)
	throws ServletException, IOException {

	String deviceGroupName =
	    recoverStringAttribute("deviceGroupName");
	GenericViewBean nextViewBean =
	    getGenericViewBean(
		DeviceGroupPropertiesViewBean.class);
	// The drop-down value is a node name, because beginDisplay stores each option with the node
	// name as its value.
	String primary = (String) getDisplayFieldValue(CHILD_NEW_PRIMARY_VALUE);
	Object[] content = {
	    deviceGroupName,
	    primary
	};
	ExitStatus[] status = null;

	// The group name is stored on the properties page before the command runs, so that page can
	// show the same group after the result is displayed.
	nextViewBean.setPageSessionAttribute(
	    "deviceGroupName", deviceGroupName);

	try {

	    DeviceGroupMBean mBean =
		(DeviceGroupMBean) MBeanModel.getMBeanProxy(getRequestContext(),
		    getClusterEndpoint(), DeviceGroupMBean.class,
		    deviceGroupName);

	    // Change the primary ownership
	    status = mBean.changePrimaryNode(primary);

	    // Display command result
	    forwardToCommandResult(
		nextViewBean,
		getCCI18N().getMessage(
		    "devicegroup.operation.switch.success", content),
		status);

	} catch (CommandExecutionException cee) {
	    // On a failed command the result is shown against this page rather than the properties
	    // page, with the exception's details in place of an exit status array.
	    forwardToCommandResult(
		this,
		getCCI18N().getMessage(
		    "devicegroup.operation.switch.cee", content),
		cee);

	} catch (IllegalArgumentException iae) {
	    forwardToNoElementError(
		getCCI18N().getMessage(
		    "devicegroup.operation.switch.iae", content),
		iae);

	} catch (IOException ioe) {
	    // Unlike the other messages in this method, the communication error message includes only
	    // the group name.
	    forwardToCommunicationError(
		getCCI18N().getMessage(
		    "devicegroup.operation.switch.ioe", new String[] {
			deviceGroupName
		    }),
		ioe);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Handles the operation of the cancel button.
     * @param invocation event
     */
    public void handleCancelButtonRequest(
	RequestInvocationEvent event)
	throws ServletException, IOException {
	String deviceGroupName =
	    recoverStringAttribute("deviceGroupName");
	// Cancel performs no MBean call and only carries the group name over to the properties page.
	ViewBean nextViewBean =
	    getViewBean(DeviceGroupPropertiesViewBean.class);
	nextViewBean.setPageSessionAttribute(
	    "deviceGroupName", deviceGroupName);
	nextViewBean.forwardTo(getRequestContext());
    }

    /**
     * <code>getAddCancelButtonsDisplayValues</code> - returns the display
     * values of the OK and Cancel buttons.
     * @return String display values
     */
    protected String[] getAddCancelButtonsDisplayValues() {
	// Both entries are resource keys, resolved into the OK and Cancel button labels by the base
	// class.
	return new String[] {
	    PAGETITLE_OK_BUTTON, PAGETITLE_CANCEL_BUTTON
	};
    }

}
