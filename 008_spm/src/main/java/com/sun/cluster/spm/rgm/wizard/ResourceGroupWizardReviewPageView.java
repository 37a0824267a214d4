/*
 * Last page of the resource group wizard. On display it relabels the Next button as Finish, shows
 * the value each step stored, and asks the RgmManagerMBean for the command in preview mode
 * (execute false), which appears as a warning alert. On Finish, validate calls the same method
 * with execute true, keeps the returned statuses in CommandList, sets CommandExecuted and the
 * close flag, and removes the wizard from WizardCache. CommandExecuted, which the first step sets
 * back to "false", keeps the group from being created twice: once it is "true", display disables
 * Finish and validate refuses.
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
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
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

/**
 * Last step of the resource group wizard: shows the values given and the
 * command that creates the group, and creates it on Finish.
 */
public class ResourceGroupWizardReviewPageView extends RequestHandlingViewBase
    implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "ResourceGroupWizardReviewPageView";
    public static final String STEP_TITLE = "rgm.resourcegroup.wizard.step5.title";
    public static final String STEP_TEXT = "rgm.resourcegroup.wizard.step5.name";
    public static final String STEP_INSTRUCTION = "rgm.resourcegroup.wizard.step5.instruction";
    public static final String STEP_HELP_PREFIX = "rgm.resourcegroup.wizard.step5.help";
    public static final String STEP_CANCEL_MSG = "rgm.resourcegroup.wizard.step2.cancel.msg";
    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";

    // Children
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    // Wizard values shown, as the steps stored them
    private static final String[] FIELDS = { "NameValue", "ModeValue",
	"PrimaryNodesValue", "DesiredPrimariesValue", "MaxPrimariesValue",
	"AffinitiesValue", "DependenciesValue", "NetworkDependentValue" };

    /**
     * Built in the constructor from the XML of the review step, before registerChildren registers
     * its fields.
     */
    private CCPropertySheetModel propertySheetModel = null;

    public ResourceGroupWizardReviewPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    public ResourceGroupWizardReviewPageView(View parent, Model model, String name) {
	super(parent, name);
	setDefaultModel(model);
	propertySheetModel = new CCPropertySheetModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/rgm/wizard/resourceGroupWizardReviewStepPropertySheet.xml");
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
	// The Next button is a child of the CCWizard named "Wizard" on the parent view bean, not of
	// this page. Relabelling it here makes it read Finish on this step only.
	CCButton b = (CCButton) ((CCWizard) getParentViewBean()
	    .getChild("Wizard")).getChild("nextButton");
	b.setDisplayLabel("wizard.button.finish");
	// Each field shows the stored value, else the default. For example, ModeValue shows "failover"
	// and NetworkDependentValue shows "true" when the user never set them.
	for (int i = 0; i < FIELDS.length; i++) {
	    Object value = model.getWizardValue(FIELDS[i]);
	    ((DisplayField) getChild(FIELDS[i])).setValue(value != null ? value :
		model.getWizardDefaultValue(FIELDS[i]));
	}
	// After a successful Finish the page can be shown again, but with Finish disabled and without
	// a new preview.
	if ("true".equals(model.getWizardValue("CommandExecuted"))) {
	    b.setDisabled(true);
	} else {
	    try {
		// With execute false the manager returns the command it would run, and setAlert turns it
		// into the alert detail. Nothing is created here.
		setAlert("warning", "rgm.resourcegroup.wizard.preview",
		    addResourceGroup(false));
	    } catch (CommandExecutionException e) {
		// A command failure lists each status's command and error lines. Any other exception, such
		// as a non-numeric DesiredPrimariesValue, shows the summary with an empty detail.
		setAlert("error", "rgm.resourcegroup.operation.add.error",
		    e.getExitStatusArray());
	    } catch (Exception e) {
		setAlert("error", "rgm.resourcegroup.operation.add.error",
		    new ExitStatus[0]);
	    }
	}
	((CCHiddenField) getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * Creates the group; the commands run are kept in the wizard value
     * "CommandList" for the page that launched the wizard.
     */
    public boolean validate(WizardEvent event) {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// Refusing a second Finish keeps the group from being added twice.
	if ("true".equals(model.getWizardValue("CommandExecuted"))) {
	    return false;
	}
	try {
	    // The returned statuses are copied into a LinkedList under CommandList, where the page
	    // that launched the wizard can read the commands run.
	    model.setWizardValue("CommandList",
		new LinkedList(Arrays.asList(addResourceGroup(true))));
	} catch (CommandExecutionException e) {
	    setAlert("error", "rgm.resourcegroup.operation.add.error",
		e.getExitStatusArray());
	    // On failure nothing is stored and CommandExecuted stays "false", so the user remains on
	    // this page and can try Finish again.
	    return false;
	} catch (Exception e) {
	    setAlert("error", "rgm.resourcegroup.operation.add.error",
		new ExitStatus[0]);
	    return false;
	}
	// Runs only after a successful call: it marks the command executed, sets the hidden close
	// field to true and drops the cached wizard by its name.
	model.setWizardValue("CommandExecuted", "true");
	((CCHiddenField) getChild(CHILD_CLOSE)).setValue("true");
	WizardCache.remove(event.getwizardName());
	return true;
    }

    private ExitStatus[] addResourceGroup(boolean execute) throws Exception {
	GenericWizardModel model = (GenericWizardModel) getDefaultModel();
	// Any mode other than "scalable", including null, is sent as FAILOVER.
	String mode = value(model, "ModeValue");
	RgmManagerMBean manager = (RgmManagerMBean) MBeanModel.getMBeanProxy(
	    getRequestContext(), SpmUtil.getClusterEndpoint(),
	    RgmManagerMBean.class, null);
	// The arguments are the name, mode, primary nodes, desired and maximum primaries,
	// dependencies, affinities, the network-dependent flag and execute. Dependencies come before
	// affinities here, the reverse of their order in FIELDS. parseInt throws NumberFormatException
	// when a count is missing or not a number, and both callers catch that as a general exception.
	return manager.addResourceGroup(value(model, "NameValue"),
	    "scalable".equals(mode) ? ResourceGroupModeEnum.SCALABLE :
		ResourceGroupModeEnum.FAILOVER,
	    list(value(model, "PrimaryNodesValue")),
	    Integer.parseInt(value(model, "DesiredPrimariesValue")),
	    Integer.parseInt(value(model, "MaxPrimariesValue")),
	    list(value(model, "DependenciesValue")),
	    list(value(model, "AffinitiesValue")),
	    "true".equals(value(model, "NetworkDependentValue")), execute);
    }

    /**
     * Reads the stored value first, else the default. The cast requires every value read this way
     * to be a String.
     */
    private static String value(GenericWizardModel model, String name) {
	Object value = model.getWizardValue(name);
	return (String) (value != null ? value : model.getWizardDefaultValue(name));
    }

    // "a,b" as {"a", "b"}; null or "" as no element
    private static String[] list(String value) {
	// For example, "n1,n2" gives {"n1", "n2"}. split keeps spaces, so "n1, n2" gives " n2" as the
	// second element.
	return (value == null || value.length() == 0) ? new String[0] :
	    value.split(",");
    }

    private void setAlert(String type, String summary, ExitStatus[] status) {
	CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	alert.setValue(type);
	// The summary message is filled with the group name.
	alert.setSummary(summary, new String[] {
	    value((GenericWizardModel) getDefaultModel(), "NameValue") });
	StringBuffer buf = new StringBuffer();
	// Two statuses give cmd1, its error lines, then <br>cmd2 and its error lines. Each piece
	// passes through StringUtil.escape and the pieces are joined with <br>. An empty array gives
	// an empty detail.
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
