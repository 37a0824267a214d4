package com.sun.cluster.spm.devicegroup.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.LinkedList;
import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;

/**
 * Wizard step that collects the filer's vendor type, name, login and password, and keeps them in
 * the wizard model so they survive moving between steps.
 */
public class InitialDetailsPageView extends RequestHandlingViewBase
    implements CCWizardPage {

    // step elements
    public static final String STEP_NAME = "InitialDetailsPageView";
    public static final String STEP_TITLE =
	"devicegroup.adddevice.wizard.step1.title";
    public static final String STEP_TEXT =
	"devicegroup.add.wizard.step1.name";
    public static final String STEP_INSTRUCTION =
	"devicegroup.add.wizard.step1.instruction";
    public static final String STEP_HELP_PREFIX =
	"devicegroup.add.wizard.step1.help";
    public static final String STEP_CANCEL_MSG =
	"devicegroup.add.wizard.step1.cancel.msg";
    public static final String PAGELET_URL =
	"/jsp/devicegroup/wizard/StorageWizardStep.jsp";
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";

    // Initial Details
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String PROPERTYSHEET_XML_FILE =
	"/jsp/devicegroup/wizard/initialDetailsPropertySheet.xml";

    public static final String CHILD_NAS_TYPE = "NasVendorValue";
    public static final String CHILD_FILER_NAME_VALUE = "FilerNameValue";
    public static final String CHILD_LOGIN_VALUE = "LoginValue";
    public static final String CHILD_PASSWD_VALUE = "PasswordValue";

    // Data Model
    private CCPropertySheetModel propertySheetModel = null;

    // Constructor with Default Model param.
    public InitialDetailsPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    // Main Constructor
    public InitialDetailsPageView(View parent, Model model, String name) {
	super(parent, name);
	setDefaultModel(model);
	// This must run before registerChildren, which calls propertySheetModel.registerChildren and
	// would fail on a null model. It also needs an active request context, because the XML is
	// loaded through the servlet context.
	createPropertySheetModel();
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

    /**
     * The fixed children are matched first. Any other name must be declared by the property sheet
     * XML, otherwise IllegalArgumentException is thrown.
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_PROPERTYSHEET))  {
	    return new CCPropertySheet(this, propertySheetModel, name);
	} else if (name.equals(CHILD_CLOSE)) {
	    return new CCHiddenField(this, name, null);
	} else if (name.equals(CHILD_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else if ((propertySheetModel != null) &&
	    propertySheetModel.isChildSupported(name)) {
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
	String propNames[] = (String[]) propList.toArray(new String[0]);
	for (int i = 0; i < propNames.length; i++) {
	    DisplayField f = (DisplayField)getChild(propNames[i]);
	    String value = (String) f.getValue();
	    // Only empty fields are filled, so a value just posted by the user wins over the wizard
	    // model, and a stored wizard value wins over the default.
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
	// The vendor type is copied back on every display because validate reads it from the wizard
	// model, not from the field.
	wizardModel.setWizardValue(CHILD_NAS_TYPE,
	    (String)((DisplayField)getChild(CHILD_NAS_TYPE)).getValue());
    }

    public String getPageletUrl() {
        return PAGELET_URL;
    }

    public void beginComponentDisplay(DisplayEvent event)
        throws ModelControlException {

	// Populate the Properties of the Filer to be added.
        populatePropertySheetModel();

	// Reset The Close Hidden Field to false.
        CCHiddenField f = (CCHiddenField)getChild(CHILD_CLOSE);
        f.setValue("false");
    }

    // Checks the values entered on this step before going to the
    // next step.
    public boolean validate(WizardEvent event) {
        GenericWizardModel wizardModel =
	(GenericWizardModel)getDefaultModel();
	
        // Retrieve the data entered by the user on this step.
	String filerName =
	((String)((DisplayField)getChild(CHILD_FILER_NAME_VALUE)).getValue());
	String nasType =  (String)wizardModel.getWizardValue(CHILD_NAS_TYPE);
	String login = ((String)((DisplayField)getChild(CHILD_LOGIN_VALUE)).getValue());

	// Resetting to "false" lets the summary step preview the command again, and run it, after the
	// user returns to this step.
	wizardModel.setWizardValue("CommandExecuted", "false");

	// If the Filer does not have a valid name or is not
	// Eligible to be added return.
	if (!isEligibleStorageDevice(filerName)) {
	    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	    alert.setValue("error");
	    alert.setSummary("error.title");
	    alert.setDetail("devicegroup.operation.name.invalid");
	    return false;
	}
	// Since username is a mandatory field, try checking before allowing
	// the user to go to the next page.
	if (login == null || login.length() == 0) {
	    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	    alert.setValue("error");
	    alert.setSummary("error.title");
	    alert.setDetail("devicegroup.operation.login.invalid");
	    return false;
	}

	// Valid stuff, Now put it in the the Wizard Model before moving on.
	wizardModel.setWizardValue(CHILD_FILER_NAME_VALUE, filerName);
	wizardModel.setWizardValue(CHILD_LOGIN_VALUE, login);
	// The password gets no emptiness check; whatever the field holds is stored.
	wizardModel.setWizardValue(CHILD_PASSWD_VALUE,
	(String)((DisplayField)getChild(
	CHILD_PASSWD_VALUE)).getValue());
        return true;
    }

    // Checks if a Filer Name is Eligible to be added.
    private boolean isEligibleStorageDevice(String filerName) {
	// Checks, if a valid filer name was sepcified and get a list of
	// nas devices registered with the agent. Check that the specified
	// device does not match one of them and it is not invalid.
	if ((filerName == null) || (filerName.length() == 0))
	    return false;
	try {
	    // This is an exact match on the Name attribute. For example, if "nas1" is already
	    // registered, the query returns one name and the device is not eligible.
	    QueryExp q = Query.eq(Query.attr("Name"),
		Query.value(filerName));
	    // Eligible only when the agent reports no NAS device with this name. Any lookup exception
	    // also yields false, so the step cannot advance while the lookup fails.
	    if  (MBeanModel.getInstanceNames(getRequestContext(),
	    SpmUtil.getClusterEndpoint(), NasDeviceMBean.class, q).size() == 0)
		return true;
	} catch (Exception e) {
	}
	return false;
    }
}
