package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.devicegroup.wizard.AddStorageWizard;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.wizard.CCWizardWindow;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * View status of all device groups.
 */
public class DeviceGroupStatusViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "DeviceGroupStatus";

    // Default page on which the control is passed
    public static final String DISPLAY_URL =
	"/jsp/devicegroup/DeviceGroupStatus.jsp";

    // Children definitions
    public static final String CHILD_TABLE_VIEW = "StatusTableView";
    public static final String CHILD_ADD_STORAGE_WIZARD =
	"AddStorageWizard";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";
    /**
     * Per-instance flag set by the two request handlers; beginDisplay copies it into the
     * "WizardLaunched" page session attribute so that genericCreateChild can read it on the next
     * request.
     */
    private boolean wizardLaunched = false;

    // Wizard Button
    public static final String CHILD_WIZARD_EXIT = "StorageWizardExit";

    /**
     * Creates a new instance of DeviceGroupStatusViewBean
     */
    public DeviceGroupStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DISPLAY_URL);
	enablePageTitle();
	enableTabs("devicegroup.tabs");
	enableCommandResult();
	registerChildren();
    }

    /**
     * Registers all child views to the page.
     */
    protected void genericRegisterChildren() {
	registerChild(CHILD_TABLE_VIEW, StatusTableView.class);
	registerChild(CHILD_STATUS_ALERT, CCAlertInline.class);
	registerChild(CHILD_ADD_STORAGE_WIZARD, CCWizardWindow.class);
	registerChild(CHILD_WIZARD_EXIT, BasicCommandField.class);
    }

    /**
     * Creates the named child view.
     */
    protected View genericCreateChild(String name) {
	View child = null;
	if (name.equals(CHILD_STATUS_ALERT)) {
	    child = new CCAlertInline(this, name, null);
	} else if (name.equals(CHILD_TABLE_VIEW)) {
	    child = new StatusTableView(this, name, false);
	} else if (name.equals(CHILD_ADD_STORAGE_WIZARD)) {
	    // The wizard is disabled while it is already launched, as
	    // recorded in the page session attribute.
	    Boolean wizardLaunchedBean =
		(Boolean) getPageSessionAttribute("WizardLaunched");
	    // Starts disabled, but a missing attribute (first display) or FALSE enables it, so only a
	    // stored TRUE keeps the wizard disabled.
	    boolean disableWizard = true;
	    if ((wizardLaunchedBean == null) ||
		    (wizardLaunchedBean.booleanValue() == false))
		disableWizard = false;
	    // Add Storage wizard
	    CCWizardWindowModel wizardModel = new CCWizardWindowModel();
	    // A disabled wizard gets an empty model, so none of these keys are set for it.
	    if (disableWizard == false) {
		wizardModel.setValue(
		    "wizWinMsthdSrc",
		    "quorum.addquorum.wizard.mastheadLogo");
		wizardModel.setValue(
		    "wizWinMsthdAlt",
		    "quorum.addquorum.wizard.mastheadAlt");
		wizardModel.setValue(
		    "wizWinBaseName",
		    "com.sun.cluster.spm.resources.Resources");
		wizardModel.setValue(
		    "wizWinBundleId",
		    "scBundle");
		wizardModel.setValue(
		    "wizWinTitle",
		    "devicegroup.adddevice.wizard.step1.title");
		wizardModel.setValue(
		    "wizWinWidth",
		    new Integer(800));
		wizardModel.setValue(
		    "wizWinHeight",
		    new Integer(600));
		// Command child invoked on the page when the wizard exits.
		wizardModel.setValue(
		    "wizRefreshCmdChild",
		    getQualifiedName() + "." + CHILD_WIZARD_EXIT);
		wizardModel.setValue(
		    "wizClassName",
		    AddStorageWizard.class.getName());
		wizardModel.setValue(
		    "wizName",
			GenericWizard.getWizardName(this, AddStorageWizard.class.getName()));
		wizardModel.setValue(
		    "WizardModelName",
		    GenericWizard.getWizardModelName(
			this,
			GenericWizardModel.class.getName()));
		wizardModel.setValue(
		    "WizardTitle",
		    "devicegroup.adddevice.wizard.edit.title");
	    }
	    CCWizardWindow wizardWindow = new CCWizardWindow(this, wizardModel,
		name, "devicegroup.wizard.edit.button");
	    // Same as setDisabled(disableWizard).
	    wizardWindow.setDisabled(disableWizard != false);
	    child = wizardWindow;
	} else if (name.equals(CHILD_WIZARD_EXIT)) {
	    // Used to make a round-to-server when the add storage wizard
	    // finishes. The request handler will check for the result status
	    // of the command executed by the Wizard.
	    child = new BasicCommandField(this, name);
	} else {
	    // Any name not registered in genericRegisterChildren is rejected here.
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
	return child;
    }

    public void beginDisplay(
	DisplayEvent event)
	throws ModelControlException {

	super.beginDisplay(event);
	// Display an error listing the invalid shared storages, if any.
	try {
	    // Only an IOException from this lookup stops the page; an empty set leaves the alert
	    // unset.
	    Set invalidShare = DeviceGroupUtil.getInvalidSharedStorage();
	    if (!invalidShare.isEmpty()) {
		CCAlertInline statusAlert =
		    (CCAlertInline) getChild(CHILD_STATUS_ALERT);
		statusAlert.setValue("error");
		// Joins the names with ", ", for example {"dg1", "dg2"} gives "dg1, dg2" in the set's
		// iteration order.
		String listOfName = null;
		for (Iterator i = invalidShare.iterator(); i.hasNext();) {
		    String name = (String) i.next();
		    if (listOfName == null) {
			listOfName = name;
		    } else {
			listOfName = listOfName + ", " + name;
		    }
		}
		Object[] content = {
		    listOfName
		};
		statusAlert.setSummary(
		    getCCI18N().getMessage(
			"devicegroup.status.alert",
			content));
	    }
	} catch (IOException ioe) {
	    forwardToCommunicationError(ioe);
	    // Returning here skips storing the wizard page session attributes below.
	    return; // Execution stops here
	}
	String wizardName = GenericWizard.getWizardName(this, AddStorageWizard.class.getName());
	String wizardModelName =
	    GenericWizard.getWizardModelName(this, GenericWizardModel.class.getName());
	setPageSessionAttribute("WizardModelName", wizardModelName);
	setPageSessionAttribute("WizardName", wizardName);
	// Must be stored on every display, or the wizard child built on the next request would fall
	// back to enabled.
	setPageSessionAttribute("WizardLaunched", new Boolean(wizardLaunched));
	((CCWizardWindow) getChild(
	     CHILD_ADD_STORAGE_WIZARD)).setDisabled(wizardLaunched);

    }

    /*
     * Returns the tree node for page loading
     */
    protected String[] getTreeNodeParameters() {
	return new String[] {
	    DeviceGroupTreeNode.DG_STATUS
	};
    }

    /**
     * Handles the operation of the command corresponding to the
     * AddStorageWizard child name. Marks the wizard as launched and
     * redisplays the page.
     */
    public void handleAddStorageWizardRequest(
	RequestInvocationEvent event)
	throws ServletException, IOException {
	// Set before forwarding so the redisplay stores TRUE and disables the wizard button.
	wizardLaunched = true;
	forwardTo(getRequestContext());
    }

    /**
     * Handles the operation of the basic command field corresponding to
     * the StorageWizardExit child name. This will get the command status
     * from the Wizard model and display the command result, or redisplay
     * the page if there is none.
     */
    public void handleStorageWizardExitRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// Cleared so the redisplay re-enables the wizard.
	wizardLaunched = false;

	String wizModelName =
	    GenericWizard.getWizardModelName(
		this,
		GenericWizardModel.class.getName());

	GenericWizardModel model =
	    GenericWizard.getGenericWizardModel(wizModelName, getRequestContext());
	List wizardVal =
	    (List) model.getWizardValue("CommandList");
	ExitStatus status[] = null;
	// A missing command list means the wizard ran nothing, so the page is just redisplayed.
	if (wizardVal != null) {
	    status = (ExitStatus[]) wizardVal.toArray(new ExitStatus[0]);
	}
	// Passed the status to a command result page.
	if (status != null) {
	    // An empty list still reaches the command result page, with this message.
	    String msg = "devicegroup.operation.add.success.end";
	    for (int i = 0; i < status.length; i++) {
		// A null return code counts the same as a non-zero one; any such status switches the
		// message for the whole list.
		if ((status[i].getReturnCode() == null) ||
			(status[i].getReturnCode().intValue() != 0)) {
		    msg = "devicegroup.operation.add.success.global";
		}
	    }
	    forwardToCommandResult(this, msg, status);
	} else {
	    forwardTo(getRequestContext());
	}
    }

}
