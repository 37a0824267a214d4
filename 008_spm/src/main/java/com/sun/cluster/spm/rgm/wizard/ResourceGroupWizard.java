package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.web.ui.model.wizard.WizardInterface;

/**
 * Wizard that creates a resource group: its name and mode, its nodes, its
 * affinities, its dependencies, then the review that creates it.
 */
public class ResourceGroupWizard extends GenericWizard {

    public static final int WINDOW_WIDTH = 800;
    public static final int WINDOW_HEIGHT = 600;

    public ResourceGroupWizard(RequestContext rc) {
	super(rc);
	registerPage(ResourceGroupWizardInitialPageView.class);
	registerPage(ResourceGroupWizardNodesPageView.class);
	registerPage(ResourceGroupWizardAffinitiesPageView.class);
	registerPage(ResourceGroupWizardDependenciesPageView.class);
	registerPage(ResourceGroupWizardReviewPageView.class);
	setWizardDefaultValues();
    }

    public static WizardInterface create(RequestContext rc) {
	return new ResourceGroupWizard(rc);
    }

    public String getName() {
	return "ResourceGroupWizard"; // NOI18N
    }

    /**
     * Reset the wizard data and set its default values
     */
    private void setWizardDefaultValues() {
	String mode = (String) wizardModel.getWizardValue(WIZARD_MODE);
	wizardModel.clearWizardData();
	wizardModel.setWizardValue(WIZARD_MODE, mode);
	wizardModel.setWizardDefaultValue("ModeValue", "failover"); // NOI18N
	wizardModel.setWizardDefaultValue("NetworkDependentValue", "true"); // NOI18N
	wizardModel.setWizardValue(COMMAND_EXECUTED, "false"); // NOI18N
    }
}
