/*
 * Quorum status page showing the present and possible vote totals from QuorumUtil, a
 * QuorumDeviceVoteView in status mode listing all devices, and a wizard window for adding a
 * device. The wizard model's refresh command child points at QuorumWizardExit, so when the wizard
 * exits, handleQuorumWizardExitRequest runs. It reads CommandList from the GenericWizardModel
 * found under the same name the window was given, and either shows the command results or
 * redisplays the page.
 */
package com.sun.cluster.spm.quorum;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.quorum.wizard.AddQuorumWizard;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.wizard.CCWizardWindow;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Status page of the quorum: the votes present and possible in the cluster
 * and the quorum devices, with the wizard that adds a quorum device.
 */
public class QuorumStatusViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "QuorumStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/quorum/QuorumStatus.jsp";

    // Children
    public static final String CHILD_DEVICES_VIEW = "QuorumDeviceVoteView";
    public static final String CHILD_PRESENT_VOTES = "PresentVotesValue";
    public static final String CHILD_POSSIBLE_VOTES = "PossibleVotesValue";
    public static final String CHILD_ADD_QUORUM_WIZARD = "AddQuorumWizard";
    public static final String CHILD_WIZARD_EXIT = "QuorumWizardExit";

    public QuorumStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_DEVICES_VIEW, QuorumDeviceVoteView.class);
	registerChild(CHILD_PRESENT_VOTES, CCStaticTextField.class);
	registerChild(CHILD_POSSIBLE_VOTES, CCStaticTextField.class);
	registerChild(CHILD_ADD_QUORUM_WIZARD, CCWizardWindow.class);
	registerChild(CHILD_WIZARD_EXIT, BasicCommandField.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_DEVICES_VIEW)) {
	    // false, false selects status mode, with alarm and state columns, and lists every device,
	    // not only the offline ones.
	    return new QuorumDeviceVoteView(this, name, false, false);
	} else if (name.equals(CHILD_PRESENT_VOTES) ||
	    name.equals(CHILD_POSSIBLE_VOTES)) {
	    // Both vote fields are created empty; beginDisplay fills them each time the page is shown.
	    return new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_ADD_QUORUM_WIZARD)) {
	    // The window is configured entirely through model values; the size comes from
	    // AddQuorumWizard constants and the texts are message keys.
	    CCWizardWindowModel wizardModel = new CCWizardWindowModel();
	    wizardModel.setValue("wizWinMsthdSrc",
		"quorum.addquorum.wizard.mastheadLogo");
	    wizardModel.setValue("wizWinMsthdAlt",
		"quorum.addquorum.wizard.mastheadAlt");
	    wizardModel.setValue("wizWinBaseName",
		"com.sun.cluster.spm.resources.Resources");
	    wizardModel.setValue("wizWinBundleId", "scBundle");
	    wizardModel.setValue("wizWinTitle",
		"quorum.addquorum.wizard.step1.title");
	    wizardModel.setValue("wizWinWidth",
		new Integer(AddQuorumWizard.WINDOW_WIDTH));
	    wizardModel.setValue("wizWinHeight",
		new Integer(AddQuorumWizard.WINDOW_HEIGHT));
	    // Command child invoked on the page when the wizard exits.
	    wizardModel.setValue("wizRefreshCmdChild",
		getQualifiedName() + "." + CHILD_WIZARD_EXIT);
	    // The model name comes from GenericWizard.getWizardModelName(this, GenericWizardModel
	    // class name), the same call handleQuorumWizardExitRequest uses, so the window and the
	    // exit handler reach the same model.
	    wizardModel.setValue("wizClassName", AddQuorumWizard.class.getName());
	    wizardModel.setValue("wizName", GenericWizard.getWizardName(this,
		AddQuorumWizard.class.getName()));
	    wizardModel.setValue("WizardModelName",
		GenericWizard.getWizardModelName(this,
		    GenericWizardModel.class.getName()));
	    wizardModel.setValue("WizardTitle", "quorum.addquorum.wizard.title");
	    return new CCWizardWindow(this, wizardModel, name,
		"quorum.addquorum.wizard.button");
	} else if (name.equals(CHILD_WIZARD_EXIT)) {
	    return new BasicCommandField(this, name);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Shows the votes of the nodes and quorum devices together.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage("quorum.status.pageTitle"));
	// IOException must be caught before Exception, because the reverse order would not compile. It
	// leads to the communication error page; any other failure leads to the general error page.
	try {
	    ((CCStaticTextField) getChild(CHILD_PRESENT_VOTES)).setValue(
		String.valueOf(QuorumUtil.getTotalVotes()));
	    ((CCStaticTextField) getChild(CHILD_POSSIBLE_VOTES)).setValue(
		String.valueOf(QuorumUtil.getPossibleVotes()));
	} catch (java.io.IOException e) {
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Shows the commands the wizard ran when it exits, or redisplays the page
     * when it ran none.
     */
    public void handleQuorumWizardExitRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// The model is looked up under the same name given to the wizard window, so it holds the
	// values the wizard steps stored.
	GenericWizardModel model = GenericWizard.getGenericWizardModel(
	    GenericWizard.getWizardModelName(this,
		GenericWizardModel.class.getName()), getRequestContext());
	List commands = (List) model.getWizardValue("CommandList");
	// With no CommandList, the page is redisplayed through forwardTo, and beginDisplay runs again.
	if (commands == null) {
	    forwardTo(getRequestContext());
	    return;
	}
	// Every element of the list must be an ExitStatus, or toArray throws ArrayStoreException. The
	// results are shown with the add-success message.
	forwardToCommandResult(this,
	    getCCI18N().getMessage("quorum.operation.add.success"),
	    (ExitStatus[]) commands.toArray(new ExitStatus[0]));
    }

    protected String[] getTreeNodeParameters() {
	// Selects the quorum entry of the tree.
	return new String[] { QuorumTreeNode.QUORUM };
    }
}
