/*
 * Runs the last step of the add-NAS-device wizard. It fills a property sheet from values that
 * earlier steps stored in the shared GenericWizardModel, masks the password, and, while the wizard
 * value "CommandExecuted" is "false", runs the add command in preview mode so the command line
 * appears in a warning alert. When the user presses the relabelled next button, validate runs the
 * command for real through the cached NasDeviceManagerMBean proxy, appends the returned ExitStatus
 * entries to the wizard's "CommandList", and reports the outcome through setAlert. After any
 * attempt validate sets "CommandExecuted" to "true", which stops further previews and runs and
 * disables the button on later displays.
 */
package com.sun.cluster.spm.devicegroup.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.NasDeviceManagerMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardCache;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizard;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SummaryPageView extends RequestHandlingViewBase
    implements CCWizardPage {

    // step elements
    public static final String STEP_NAME = "SummaryPageView";
    public static final String STEP_TITLE =
	"devicegroup.adddevice.wizard.step3.title";
    public static final String STEP_TEXT =
	"devicegroup.add.wizard.step3.name";
    public static final String STEP_INSTRUCTION =
	"devicegroup.add.wizard.step3.instruction";
    public static final String STEP_HELP_PREFIX =
	"devicegroup.add.wizard.step3.help";
    public static final String STEP_CANCEL_MSG =
	"devicegroup.add.wizard.step3.cancel.msg";
    public static final String PAGELET_URL =
	"/jsp/devicegroup/wizard/StorageWizardStep.jsp";
    /**
     * validate sets this field to "true" only when the add command returns without throwing, and
     * beginComponentDisplay resets it to "false" on every display.
     */
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";

    // Summary
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String PROPERTYSHEET_XML_FILE =
	"/jsp/devicegroup/wizard/summaryPropertySheet.xml";

    public static final String CHILD_NAS_TYPE = "NasVendorValue";
    public static final String CHILD_FILER_NAME_VALUE = "FilerNameValue";
    public static final String CHILD_LOGIN_VALUE = "LoginValue";
    public static final String CHILD_PASSWD_VALUE = "PasswordValue";
    /**
     * The export list is read from the wizard model as one text block; executeCommand splits it
     * into an array of exports.
     */
    public static final String CHILD_EXPORT_LIST = "ExportListValue";

    private CCPropertySheetModel propertySheetModel = null;

    /**
     * Filled lazily by getCachedDeviceManagerMBean, so the preview and the real run in this view
     * instance reuse one proxy lookup.
     */
    private NasDeviceManagerMBean nasDeviceMgr = null;

    // Constructor with Default Model param.
    public SummaryPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    // Main Constructor
    public SummaryPageView(View parent, Model model, String name) {
	super(parent, name);
	setDefaultModel(model);
	// Must run before registerChildren, because registerChildren calls
	// propertySheetModel.registerChildren and would fail on a null model.
	createPropertySheetModel();
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

    protected View createChild(String name) {
	if (name.equals(CHILD_PROPERTYSHEET))  {
	    return new CCPropertySheet(this, propertySheetModel, name);
	} else if (name.equals(CHILD_CLOSE)) {
	    return new CCHiddenField(this, name, null);
	} else if (name.equals(CHILD_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else if ((propertySheetModel != null) &&
	    propertySheetModel.isChildSupported(name)) {
		// Names not handled above are delegated to the sheet model built from the XML file, and
		// any other name throws.
		return propertySheetModel.createChild(this, name);
	} else {
	    throw new IllegalArgumentException(
	    "Invalid child name [" + name + "]");
	}
    }

    private void createPropertySheetModel() {
	propertySheetModel = new CCPropertySheetModel(
	RequestManager.getRequestContext().getServletContext(),
	PROPERTYSHEET_XML_FILE);
    }

    private void populatePropertySheetModel() {
	GenericWizardModel wizardModel =
	(GenericWizardModel)getDefaultModel();

	List propList = new LinkedList();
	propList.add(CHILD_NAS_TYPE);
	propList.add(CHILD_FILER_NAME_VALUE);
	propList.add(CHILD_LOGIN_VALUE);
	propList.add(CHILD_PASSWD_VALUE);
	propList.add(CHILD_EXPORT_LIST);
	String propNames[] = (String[]) propList.toArray(new String[0]);
	// Only empty fields are filled, first from the stored wizard value and otherwise from the
	// wizard default; a missing field ends the loop and leaves the later fields unfilled.
	for (int i = 0; i < propNames.length; i++) {
	    DisplayField f = (DisplayField)getChild(propNames[i]);
	    // This Should Never Occur.
	    if (f == null)
		break;
	    String value = (String) f.getValue();
	    if (value == null || value.length() == 0) {
		String wValue =
		    (String)wizardModel.getWizardValue(propNames[i]);
		if (wValue != null) {
		    f.setValue(wValue);
		} else {
		    f.setValue(wizardModel.getWizardDefaultValue(propNames[i]));
		}
	    }
	}
	// Mask the password on the summary.
	((DisplayField)getChild(CHILD_PASSWD_VALUE)).setValue("********");

	// While the command has not run yet, show a preview of it.
	String executed  =
	    (String)wizardModel.getWizardValue("CommandExecuted");
	// A null value, meaning the initial step never ran its validate, skips the preview, as does
	// "true" once the command has been attempted.
	if (executed != null && executed.equals("false")) {
	    try {
		ExitStatus[] status = executeCommand(false);
		// With exec false the manager is asked only for the command it would run, so the alert
		// lists the command lines without any error text.
		if (status != null)
		    setAlert(true, "quorum.add.preview", null, status);
	    } catch (Exception e) {
		// The preview is optional; failures are ignored.
	    }
	}
    }

    public String getPageletUrl() {
        return PAGELET_URL;
    }

    public void beginComponentDisplay(DisplayEvent event)
        throws ModelControlException {

	// Show Finish for the Summary Page On the Wizard Pane
        CCButton b = (CCButton)((CCWizard)getParentViewBean()
		 .getChild("Wizard")).getChild("nextButton");
	// The wizard's next button acts as the finish button here, so it is relabelled on every
	// display of this step.
	b.setDisplayLabel("wizard.button.finish");

	// If the operation has finished disable the button.
	String commandExecuted  =
	    (String)((GenericWizardModel)getDefaultModel()).
		getWizardValue("CommandExecuted");
	// Once the command has been attempted, the button is disabled so the add cannot be submitted a
	// second time.
	if (commandExecuted != null &&
	    commandExecuted.equals("true")) {
	    b.setDisabled(true);
	}

	// Populate the Propertysheet
        populatePropertySheetModel();

	// Set The ClosePopup Hidden Child to False
        CCHiddenField f = (CCHiddenField)getChild(CHILD_CLOSE);
        f.setValue("false");
    }

    public boolean validate(WizardEvent event) {

        GenericWizardModel wizardModel =
	(GenericWizardModel)getDefaultModel();

	ExitStatus[] status = null;
	String filerName =
	(String)wizardModel.getWizardValue(CHILD_FILER_NAME_VALUE);

	String commandExecuted = (String)wizardModel.
	    getWizardValue("CommandExecuted");

	boolean result = false;
	// The command runs only while the flag is "false"; otherwise result stays false and the wizard
	// does not leave this step.
	if (commandExecuted != null &&
	    commandExecuted.equals("false")) {
	    try {
		status = executeCommand(true);
		// A normal return counts as success even when status is null: the close field is set, the
		// wizard is removed from the cache and result becomes true.
		if (status != null) {
		    //  add the current command to the to the global
		    // command executed list
		    List cmdList =
			(List)wizardModel.getWizardValue("CommandList");
		    if (cmdList == null) {
			cmdList = new LinkedList();
		    }
		    for (int i = 0; i < status.length; i++) {
			cmdList.add(status[i]);
		    }
		    wizardModel.setWizardValue("CommandList", cmdList);
		    setAlert(false, "devicegroup.operation.add.success", 
			new String[] { filerName}, status);
		}
		// Set the object be removed to true on close
		CCHiddenField f = (CCHiddenField)getChild(CHILD_CLOSE);
		f.setValue("true");
		// Remove the wizard from the wizard cache
		WizardCache.remove(event.getwizardName());
		result = true;
	    }  catch (CommandExecutionException e) {
		ExitStatus[] eStatus = e.getExitStatusArray();
		// A partial failure still records every exit status. For example, return codes 1 and 0
		// make result true and store the list, while codes 1 and 2 leave result false, drop the
		// list and keep the wizard on this step with an error alert.
		setAlert(false, 
		    "devicegroup.operation.add.cee", 
		    new String[] { filerName }, e.getExitStatusArray());

		// Add the current command to the global executed command list.
		List cmdList =
		    (List)wizardModel.getWizardValue("CommandList");
		if (cmdList == null) {
		    cmdList = new LinkedList();
		}
		for (int i = 0; i < eStatus.length; i++) {
		    cmdList.add(eStatus[i]);
		    if (eStatus[i].getReturnCode() != null &&
			eStatus[i].getReturnCode().intValue() == 0) {
			result = true;
		    }
		}
		if (result)
		    // At least one command succeeded, so keep the list.
		    wizardModel.setWizardValue("CommandList", cmdList);
		wizardModel.setWizardValue("CommandExecuted", "true");
	    } catch (IOException e) {
		// status is still null on this path, so the alert shows only the summary message and
		// result stays false.
		setAlert(false, "devicegroup.operation.add.ioe",
		    new String[] {filerName }, status);
	    } catch (Exception e) {
		setAlert(false, "action.error.executed.summary", null, status);
	    }
	    // Set on every path through the block, including the exception paths, so neither the
	    // preview nor the real command runs again for this wizard.
	    wizardModel.setWizardValue("CommandExecuted", "true");
	}
        return result;

    }

    private void setAlert(boolean preview, String bundleKey, String[] params,
	ExitStatus[] status) {
	// Set the Alert Logo and Message
	CCAlertInline alert = (CCAlertInline)getChild(CHILD_ALERT);
	CCI18N i18n = new CCI18N(getRequestContext(),
	    "com.sun.cluster.spm.resources.Resources");
	// A null status becomes an empty array, so the loops below do nothing and a non-preview alert
	// stays "info".
	if (status == null) {
	    status = new ExitStatus[0];
	}
	if (preview == false) {
	    String type =  "info";
	    // The alert type becomes "error" as soon as any status has a null or non-zero return code.
	    // For example, codes [0, 3] give "error" and codes [0, 0] give "info".
	    for (int i = 0; i < status.length; i++) {
		if (type.equals("info") &&
		    (status[i].getReturnCode() == null ||
		     status[i].getReturnCode().intValue() != 0))
		    type = "error";
	    }
	    alert.setValue(type);
	} else {
	    // A preview is always shown as a warning, whatever its return codes are.
	    alert.setValue("warning");
	}

	if (params != null) {
	    alert.setSummary(bundleKey, params);
	} else {
	    alert.setSummary(bundleKey);
	}

	// Set the details for the error
	StringBuffer buf = new StringBuffer();
	ExitStatus es = null;
	// Add Blank Line
	buf.append(
	    "<div><img src=\"/com_sun_web_ui/images/other/dot.gif\"" +
	    "width=\"10\" height=\"2\" alt=\"\"/></div>");
	// Statuses with a null return code are skipped, and "<br>" is added before every entry except
	// index 0, so a skipped first entry leaves the next one starting with a break.
	for (int i = 0; i < status.length; i++) {
	    es = status[i];
	    if (es.getReturnCode() == null) {
		continue;
	    }
	    if (i != 0)
		buf.append("<br>");
	    if (!preview) {
		buf.append(
		    "<span class=\"LblLev2Txt\">").append(
		    i18n.getMessage("action.commandInvoked.label")
		).append(" </span>");
	    }
	    // The words of each command are joined with spaces and escaped before they go into the
	    // HTML detail.
	    buf.append(
		"<span style=\"color:#333;font-family:monospace;" +
		    "font-weight:normal;\">")
		.append(
		StringUtil.escape(
		    StringUtil.join(es.getCmdExecuted(), " ")))
		.append("</span>");
	}
	// es is the last element of the array, even if its return code is null, so error strings come
	// only from that last status and only when its code is non-zero.
	if ((es != null) && (es.getReturnCode() != null) &&
	    (es.getReturnCode().intValue() != 0)) {
	    List errStrings =  es.getErrStrings();
	    if (errStrings != null) {
		// Add Blank Line
		buf.append("<div>"
		    +
		"<img src=\"/com_sun_web_ui/images/other/dot.gif\""
		+
		"width=\"10\" height=\"2\" alt=\"\"/></div>");
		buf.append(
		    "<span class=\"LblLev2Txt\">")
		    .append(i18n.getMessage("action.errorMessage.label"))
		    .append("</span>")
		    .toString();
		buf.append("<span style=\"color:#333;" +
		    "font-family:monospace;font-weight:normal;\">");
		for (int i = 0; i < errStrings.size(); i++) {
		    if (i != 0)
			buf.append("<br>");
		    buf .append(StringUtil.escape((String)errStrings.get(i)));
		}
		buf.append("</span>");
	    }
	}
	// The detail is built as HTML markup; the command words and error strings are escaped, while
	// the labels and tags are added as they are.
	alert.setDetail(buf.toString());
    }

    // Runs the add command through the device manager. When exec is
    // false the command is only previewed.
    private ExitStatus[] executeCommand(boolean exec)
	throws CommandExecutionException, IllegalArgumentException,
	IOException, Exception {
	// All inputs are read from the wizard model rather than from the fields, so the masked
	// password shown on this page does not reach the command.
	ExitStatus[] status = null;
	GenericWizardModel wizardModel =
	(GenericWizardModel)getDefaultModel();

	String filerName =
	(String)wizardModel.getWizardValue(CHILD_FILER_NAME_VALUE);
	String login  = (String)wizardModel.getWizardValue(CHILD_LOGIN_VALUE);
	String password = (String)wizardModel.getWizardValue(CHILD_PASSWD_VALUE);
	String exportList =
	(String)wizardModel.getWizardValue(CHILD_EXPORT_LIST);
	String nasType = (String)wizardModel.getWizardValue(CHILD_NAS_TYPE);
	// The export list holds one entry per line. For example, "/vol/a\n/vol/b" becomes two exports;
	// a browser ends the lines of a text area with "\r\n".
	// A null list throws NullPointerException, which reaches callers as a generic Exception.
	String exports[] = exportList.split("\r?\n");
	nasDeviceMgr = getCachedDeviceManagerMBean();
	// exec selects between a preview, which returns the planned command, and a real run, which can
	// throw CommandExecutionException carrying the exit statuses.
	status = nasDeviceMgr.addNasDevice(filerName, nasType, login,
				password, exports, exec);
	return status;
    }

    /**
     * A failed lookup throws and leaves the field null, so the next call tries the lookup again.
     */
    private NasDeviceManagerMBean getCachedDeviceManagerMBean()
	throws IOException, Exception {
	// Look up the device manager proxy once and cache it
	if (nasDeviceMgr == null)
	    nasDeviceMgr  =
	    (NasDeviceManagerMBean)MBeanModel.getMBeanProxy(
	    getRequestContext(), SpmUtil.getClusterEndpoint(),
	    NasDeviceManagerMBean.class, null);
	return nasDeviceMgr;
    }
}
