/*
 * Last page of the resource wizard, used both to add a resource and, when the wizard mode is
 * "edit", to change an existing one. Display relabels Next as Finish, shows the name, type and
 * group, and previews the command through run(false). validate calls run(true), stores the
 * statuses in CommandList and marks the wizard done. run gathers the system properties stored
 * under the fixed names in SYSTEM_PROPERTIES and the extension properties named in
 * ExtPropertiesNames. It then calls ResourceMBean.changeProperties in edit mode, or
 * RgmManagerMBean.addResource otherwise. The wizard value CommandExecuted blocks a second run
 * after a success.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.agent.rgm.RgmManagerMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardCache;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizard;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Last step of the resource wizard: shows the name, type and group of the
 * resource and the command that creates it with the properties the steps
 * gave (in edit mode: that changes them), and runs it on Finish.
 */
public class ResourceWizardReviewPageView extends RequestHandlingViewBase
    implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "ResourceWizardReviewPageView";
    public static final String STEP_TITLE = "rgm.resource.wizard.step5.title";
    public static final String STEP_TEXT = "rgm.resource.wizard.step5.name";
    public static final String STEP_INSTRUCTION = "rgm.resource.wizard.step5.instruction";
    public static final String STEP_HELP_PREFIX = "rgm.resource.wizard.step5.help";
    public static final String STEP_CANCEL_MSG = "rgm.resource.wizard.step1.cancel.msg";
    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";

    // Children
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    // Wizard values shown, as the steps stored them
    private static final String[] FIELDS = { "NameValue", "TypeValue",
	"GroupValue" };

    // Wizard values holding the system properties the steps set
    private static final String[] SYSTEM_PROPERTIES = { "Scalable",
	"Failover_mode", "R_description", "Resource_project_name", "Port_list",
	"Load_balancing_policy", "Network_resources_used",
	"Load_balancing_weights", "Resource_dependencies",
	"Resource_dependencies_weak", "Resource_dependencies_restart",
	"Affinity_timeout", "Cheap_probe_interval", "Thorough_probe_interval",
	"Retry_count", "Retry_interval", "BOOT_TIMEOUT", "INIT_TIMEOUT",
	"FINI_TIMEOUT", "UPDATE_TIMEOUT", "START_TIMEOUT", "STOP_TIMEOUT",
	"VALIDATE_TIMEOUT", "MONITOR_START_TIMEOUT", "MONITOR_STOP_TIMEOUT",
	"MONITOR_CHECK_TIMEOUT", "PRENET_START_TIMEOUT", "POSTNET_STOP_TIMEOUT" };

    /**
     * Built in the constructor from the XML of the review step, before registerChildren registers
     * its fields.
     */
    private CCPropertySheetModel propertySheetModel = null;

    public ResourceWizardReviewPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    public ResourceWizardReviewPageView(View parent, Model model, String name) {
	super(parent, name);
	setDefaultModel(model);
	propertySheetModel = new CCPropertySheetModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/rgm/wizard/resourceWizardReviewStepPropertySheet.xml");
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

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

    public void beginComponentDisplay(DisplayEvent event)
	throws ModelControlException {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// The Finish label is set on the Next button of the parent's CCWizard, so it applies to this
	// step only.
	CCButton b = (CCButton) ((CCWizard) getParentViewBean()
	    .getChild("Wizard")).getChild("nextButton");
	b.setDisplayLabel("wizard.button.finish");
	// In edit mode ResourceWizard stores these three as defaults read from the resource, so they
	// show unless a step stored its own value.
	for (int i = 0; i < FIELDS.length; i++) {
	    Object value = model.getWizardValue(FIELDS[i]);
	    ((DisplayField) getChild(FIELDS[i])).setValue(value != null ? value :
		model.getWizardDefaultValue(FIELDS[i]));
	}
	// Once the command has run, Finish is disabled and no new preview is made.
	if ("true".equals(model.getWizardValue("CommandExecuted"))) {
	    b.setDisabled(true);
	} else {
	    try {
		// With execute false, run returns the command that would be run without changing the
		// cluster. The command appears as a warning.
		setAlert("warning", "rgm.resource.wizard.preview",
		    run(false));
	    } catch (CommandExecutionException e) {
		// errorKey picks the add or the edit message, so the summary matches the operation tried.
		setAlert("error", errorKey(), e.getExitStatusArray());
	    } catch (Exception e) {
		setAlert("error", errorKey(), new ExitStatus[0]);
	    }
	}
	((CCHiddenField) getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * Creates or changes the resource; the commands run are kept in the wizard value
     * "CommandList" for the page that launched the wizard.
     */
    public boolean validate(WizardEvent event) {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// A second Finish after a success is refused, so the resource is not added or changed twice.
	if ("true".equals(model.getWizardValue("CommandExecuted"))) {
	    return false;
	}
	try {
	    // The statuses go into a LinkedList under CommandList, where the page that launched the
	    // wizard can read the commands run.
	    model.setWizardValue("CommandList",
		new LinkedList(Arrays.asList(run(true))));
	} catch (CommandExecutionException e) {
	    setAlert("error", errorKey(), e.getExitStatusArray());
	    // On failure CommandExecuted stays "false" and the page stays open, so Finish can be tried
	    // again.
	    return false;
	} catch (Exception e) {
	    setAlert("error", errorKey(), new ExitStatus[0]);
	    return false;
	}
	// Reached only after run(true) returned: it marks the command executed, sets the close field
	// to true and removes the cached wizard.
	model.setWizardValue("CommandExecuted", "true");
	((CCHiddenField) getChild(CHILD_CLOSE)).setValue("true");
	WizardCache.remove(event.getwizardName());
	return true;
    }

    /**
     * Edit mode holds only when the wizard value WizardMode equals "edit". A null or any other
     * value means adding.
     */
    private boolean isEditMode() {
	return "edit".equals(((GenericWizardModel) getDefaultModel())
	    .getWizardValue("WizardMode")); // NOI18N
    }

    private String errorKey() {
	return isEditMode() ? "rgm.resource.operation.edit.error"
	    : "rgm.resource.operation.add.error";
    }

    private ExitStatus[] run(boolean execute) throws Exception {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// Only the names some step stored a value for are sent, in the order of SYSTEM_PROPERTIES. A
	// name left null is skipped.
	List systemProperties = new LinkedList();
	for (int i = 0; i < SYSTEM_PROPERTIES.length; i++) {
	    Object property = model.getWizardValue(SYSTEM_PROPERTIES[i]);
	    if (property != null) {
		systemProperties.add(property);
	    }
	}
	List extProperties = new LinkedList();
	// When ExtPropertiesNames is absent the list stays empty. Unlike the system properties, a
	// listed name whose value is null is still added as a null element.
	String[] extNames = (String[]) model.getWizardValue("ExtPropertiesNames");
	for (int i = 0; extNames != null && i < extNames.length; i++) {
	    extProperties.add(model.getWizardValue(extNames[i]));
	}
	// In edit mode the resource is looked up by NameValue, and its group and type are not sent.
	if (isEditMode()) {
	    return ((ResourceMBean) MBeanModel.getMBeanProxy(getRequestContext(),
		SpmUtil.getClusterEndpoint(), ResourceMBean.class,
		value(model, "NameValue"))).changeProperties(systemProperties,
		    extProperties, execute);
	}
	// The manager MBean is fetched with a null instance name, and the new resource is placed in
	// GroupValue.
	RgmManagerMBean manager = (RgmManagerMBean) MBeanModel.getMBeanProxy(
	    getRequestContext(), SpmUtil.getClusterEndpoint(),
	    RgmManagerMBean.class, null);
	// The arguments are name, group and type, then the two property lists and the execute flag.
	return manager.addResource(value(model, "NameValue"),
	    value(model, "GroupValue"), value(model, "TypeValue"),
	    systemProperties, extProperties, execute);
    }

    /**
     * Reads the stored value first, else the default. The cast requires every value read this way
     * to be a String.
     */
    private static String value(GenericWizardModel model, String name) {
	Object value = model.getWizardValue(name);
	return (String) (value != null ? value : model.getWizardDefaultValue(name));
    }

    private void setAlert(String type, String summary, ExitStatus[] status) {
	CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	alert.setValue(type);
	alert.setSummary(summary, new String[] {
	    value((GenericWizardModel) getDefaultModel(), "NameValue") });
	StringBuffer buf = new StringBuffer();
	// Two statuses give cmd1, its error lines, then <br>cmd2 and its error lines. Each piece
	// passes through StringUtil.escape, and an empty array leaves the detail empty.
	for (int i = 0; i < status.length; i++) {
	    buf.append(i == 0 ? "" : "<br>").append(StringUtil.escape(
		StringUtil.join(status[i].getCmdExecuted(), " ")));
	    if (status[i].getErrStrings() != null) {
		for (int j = 0; j < status[i].getErrStrings().size(); j++) {
		    buf.append("<br>").append(StringUtil.escape(
			(String) status[i].getErrStrings().get(j)));
		}
	    }
	}
	alert.setDetail(buf.toString());
    }
}
