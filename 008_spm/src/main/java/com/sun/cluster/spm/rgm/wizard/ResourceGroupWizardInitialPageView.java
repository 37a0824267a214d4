/*
 * First page of the resource group wizard: it shows a name field and a mode field from its
 * property sheet, and on Next checks the name and stores both in the shared wizard model. The
 * property sheet model is built from an XML file before registerChildren runs, because
 * registerChildren registers the fields of the sheet; createChild then builds each child by name.
 * Display fills empty fields from the stored wizard values, then from the defaults. validate trims
 * the name, asks the cluster for the existing group names, and only on success writes NameValue,
 * ModeValue and CommandExecuted back to the model.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;

/**
 * First step of the resource group wizard: the name and the mode (failover
 * or scalable) of the new group.
 */
public class ResourceGroupWizardInitialPageView extends RequestHandlingViewBase
    implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "ResourceGroupWizardInitialPageView";
    public static final String STEP_TITLE = "rgm.resourcegroup.wizard.step1.title";
    public static final String STEP_TEXT = "rgm.resourcegroup.wizard.step1.name";
    public static final String STEP_INSTRUCTION = "rgm.resourcegroup.wizard.step1.instruction";
    public static final String STEP_HELP_PREFIX = "rgm.resourcegroup.wizard.step1.help";
    public static final String STEP_CANCEL_MSG = "rgm.resourcegroup.wizard.step2.cancel.msg";
    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";

    // Children
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String CHILD_NAME_VALUE = "NameValue";
    public static final String CHILD_MODE_VALUE = "ModeValue";

    /**
     * Set in the constructor and used by both registerChildren and createChild, so it must exist
     * before registerChildren is called.
     */
    private CCPropertySheetModel propertySheetModel = null;

    public ResourceGroupWizardInitialPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    public ResourceGroupWizardInitialPageView(View parent, Model model, String name) {
	super(parent, name);
	setDefaultModel(model);
	propertySheetModel = new CCPropertySheetModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/rgm/wizard/resourceGroupWizardInitialStepPropertySheet.xml");
	// Must come after the property sheet model is created, since registerChildren delegates to it.
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

    /**
     * Names other than the three fixed children go to the property sheet model. A name it does not
     * support either raises IllegalArgumentException.
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_PROPERTYSHEET)) {
	    return new CCPropertySheet(this, propertySheetModel, name);
	} else if (name.equals(CHILD_CLOSE)) {
	    return new CCHiddenField(this, name, null);
	} else if (name.equals(CHILD_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else if (propertySheetModel.isChildSupported(name)) {
	    return propertySheetModel.createChild(this, name);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public String getPageletUrl() {
	return PAGELET_URL;
    }

    /**
     * Shows the values already given, else the defaults.
     */
    public void beginComponentDisplay(DisplayEvent event)
	throws ModelControlException {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// Each of these names is both a field of the page and a key of the wizard model, so one string
	// reads both.
	String[] fields = { CHILD_NAME_VALUE, CHILD_MODE_VALUE };
	for (int i = 0; i < fields.length; i++) {
	    DisplayField field = (DisplayField) getChild(fields[i]);
	    // A field keeps what it already holds, such as text typed before a failed validation. Only
	    // a null or empty field is refilled.
	    if (field.getValue() == null ||
		field.getValue().toString().length() == 0) {
		Object value = model.getWizardValue(fields[i]);
		// A stored wizard value wins over the default. So ModeValue shows the wizard default
		// "failover" only until this step has stored a mode.
		field.setValue(value != null ? value :
		    model.getWizardDefaultValue(fields[i]));
	    }
	}
	((CCHiddenField) getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * The name is required and no group may have it yet.
     */
    public boolean validate(WizardEvent event) {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	String name = (String) ((DisplayField) getChild(CHILD_NAME_VALUE)).getValue();
	String mode = (String) ((DisplayField) getChild(CHILD_MODE_VALUE)).getValue();
	String error = null;
	// A blank or whitespace-only name, such as "   ", is refused without any call to the cluster.
	if (name == null || name.trim().length() == 0) {
	    error = "rgm.resourcegroup.wizard.step1.error.noName";
	} else {
	    try {
		// The trimmed name is compared with the ResourceGroupMBean instance names on the cluster
		// endpoint, so " rg1 " is refused when rg1 exists.
		if (MBeanModel.getInstanceNames(getRequestContext(),
		    SpmUtil.getClusterEndpoint(), ResourceGroupMBean.class, null)
		    .contains(name.trim())) {
		    error = "rgm.resourcegroup.wizard.step1.error.existing";
		}
	    } catch (IOException e) {
		// Failing to fetch the existing names also blocks the step, with a message of its own.
		error = "rgm.resourcegroup.operation.get.ioe";
	    }
	}
	if (error != null) {
	    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	    alert.setValue("error");
	    alert.setSummary("rgm.error.input.summary");
	    // The detail message receives the name as the user typed it, untrimmed.
	    alert.setDetail(error, new String[] { name });
	    return false;
	}
	// The name is stored trimmed, so the later steps and the create command see it without
	// surrounding spaces.
	model.setWizardValue(CHILD_NAME_VALUE, name.trim());
	model.setWizardValue(CHILD_MODE_VALUE, mode);
	// Passing this step again clears the executed flag, so the review page shows a fresh preview
	// and enables Finish again.
	model.setWizardValue("CommandExecuted", "false");
	return true;
    }
}
