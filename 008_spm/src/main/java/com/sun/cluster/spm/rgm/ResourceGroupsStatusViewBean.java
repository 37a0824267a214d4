/*
 * Page listing every resource group through an unfiltered ResourceGroupsStatusView that shows
 * state, plus a wizard window for creating a group. The window model carries masthead, bundle and
 * size settings, the names under which the ResourceGroupWizard and its GenericWizardModel are
 * kept, and the command child to invoke when the wizard closes. The exit handler looks up that
 * model by the same name and reads "CommandList". If the list is present, the page forwards to the
 * command result view with the add success message; if it is absent, the page redisplays itself.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.rgm.wizard.ResourceGroupWizard;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.wizard.CCWizardWindow;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Status page of the resource groups, with the wizard that creates one.
 */
public class ResourceGroupsStatusViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "ResourceGroupsStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/rgm/ResourceGroupsStatus.jsp";

    // Children
    public static final String CHILD_TABLE_VIEW = "ResourceGroupsStatusView";
    public static final String CHILD_ADD_RG_WIZARD = "AddResourceGroupWizard";
    public static final String CHILD_WIZARD_EXIT = "ResourceGroupWizardExit";

    public ResourceGroupsStatusViewBean() {
	super(PAGE_NAME);
	// Display URL, page title and command result are set up before registerChildren runs.
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_TABLE_VIEW, ResourceGroupsStatusView.class);
	registerChild(CHILD_ADD_RG_WIZARD, CCWizardWindow.class);
	registerChild(CHILD_WIZARD_EXIT, BasicCommandField.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_TABLE_VIEW)) {
	    // false, false, null: the state columns are shown, groups in every state are listed, and
	    // no node filter is applied.
	    return new ResourceGroupsStatusView(this, name, false, false, null);
	} else if (name.equals(CHILD_ADD_RG_WIZARD)) {
	    CCWizardWindowModel wizardModel = new CCWizardWindowModel();
	    wizardModel.setValue("wizWinMsthdSrc",
		"quorum.addquorum.wizard.mastheadLogo");
	    wizardModel.setValue("wizWinMsthdAlt",
		"quorum.addquorum.wizard.mastheadAlt");
	    wizardModel.setValue("wizWinBaseName",
		"com.sun.cluster.spm.resources.Resources");
	    wizardModel.setValue("wizWinBundleId", "scBundle");
	    wizardModel.setValue("wizWinTitle",
		"rgm.resourcegroup.wizard.title");
	    wizardModel.setValue("wizWinWidth",
		new Integer(ResourceGroupWizard.WINDOW_WIDTH));
	    wizardModel.setValue("wizWinHeight",
		new Integer(ResourceGroupWizard.WINDOW_HEIGHT));
	    // Command child invoked on the page when the wizard exits.
	    wizardModel.setValue("wizRefreshCmdChild",
		getQualifiedName() + "." + CHILD_WIZARD_EXIT);
	    wizardModel.setValue("wizClassName",
		ResourceGroupWizard.class.getName());
	    // The wizard and model names are derived from this page, so
	    // handleResourceGroupWizardExitRequest finds the same model again.
	    wizardModel.setValue("wizName", GenericWizard.getWizardName(this,
		ResourceGroupWizard.class.getName()));
	    wizardModel.setValue("WizardModelName",
		GenericWizard.getWizardModelName(this,
		    GenericWizardModel.class.getName()));
	    wizardModel.setValue("WizardTitle", "rgm.resourcegroup.wizard.title");
	    // This wizard always runs in add mode, so the exit handler's message is the add success
	    // message.
	    wizardModel.setValue(GenericWizard.WIZARD_MODE, "add");
	    return new CCWizardWindow(this, wizardModel, name,
		"rgm.resourcegroup.wizard.button");
	} else if (name.equals(CHILD_WIZARD_EXIT)) {
	    return new BasicCommandField(this, name);
	}
	// Only the three children above are created here; any other name throws.
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage(
		"rgm.resourcegroups.pageTitle"));
    }

    /**
     * Shows the commands the wizard ran when it exits, or redisplays the page
     * when it ran none.
     */
    public void handleResourceGroupWizardExitRequest(
	RequestInvocationEvent event) throws ServletException, IOException {
	GenericWizardModel model = GenericWizard.getGenericWizardModel(
	    GenericWizard.getWizardModelName(this,
		GenericWizardModel.class.getName()), getRequestContext());
	List commands = (List) model.getWizardValue("CommandList");
	// A null list means the wizard closed without creating a group, so the page is redisplayed
	// unchanged.
	if (commands == null) {
	    forwardTo(getRequestContext());
	    return;
	}
	forwardToCommandResult(this,
	    getCCI18N().getMessage("rgm.resourcegroup.operation.add.success"),
	    (ExitStatus[]) commands.toArray(new ExitStatus[0]));
    }

    protected String[] getTreeNodeParameters() {
	return new String[] { RgmTreeNode.RG_STATUS };
    }
}
