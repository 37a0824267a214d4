package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.rgm.property.ResourcePropertyBoolean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.web.ui.model.wizard.WizardInterface;

/**
 * Wizard that creates a resource in the group given by the request value
 * "GroupValue": its name and type, its dependencies, its load balancing (for
 * a scalable resource), its system properties (unless skipped), then the
 * review that creates it.
 */
public class ResourceWizard extends GenericWizard {

    public static final int WINDOW_WIDTH = 800;
    public static final int WINDOW_HEIGHT = 600;

    // Page ids
    private static final String DEPENDENCIES_PAGE = "1";
    private static final String LOAD_BALANCING_PAGE = "2";
    private static final String SYSTEM_PROPERTIES_PAGE = "3";
    private static final String REVIEW_PAGE = "4";

    public ResourceWizard(RequestContext rc) {
	super(rc);
	registerPage(ResourceWizardInitialPageView.class);
	registerPage(ResourceWizardDependenciesPageView.class);
	registerPage(ResourceWizardLoadBalancingPageView.class);
	registerPage(ResourceWizardSystemPropertiesPageView.class);
	registerPage(ResourceWizardReviewPageView.class);
	setWizardDefaultValues(rc);
    }

    public static WizardInterface create(RequestContext rc) {
	return new ResourceWizard(rc);
    }

    public String getName() {
	return "ResourceWizard"; // NOI18N
    }

    /**
     * The load balancing step is only for a scalable resource, the system
     * properties step only when the user does not skip it.
     */
    public String getNextPageId(String pageId) {
	if (pageId.equals(DEPENDENCIES_PAGE) && isScalable()) {
	    return LOAD_BALANCING_PAGE;
	}
	if (pageId.equals(DEPENDENCIES_PAGE) ||
	    pageId.equals(LOAD_BALANCING_PAGE)) {
	    return "true".equals(wizardModel.getWizardValue("SkipValue")) ?
		REVIEW_PAGE : SYSTEM_PROPERTIES_PAGE;
	}
	return super.getNextPageId(pageId);
    }

    private boolean isScalable() {
	Object scalable = wizardModel.getWizardValue("Scalable");
	return (scalable instanceof ResourcePropertyBoolean) &&
	    Boolean.TRUE.equals(((ResourcePropertyBoolean) scalable).getValue());
    }

    /**
     * Reset the wizard data and set the group of the new resource
     */
    private void setWizardDefaultValues(RequestContext rc) {
	String mode = (String) wizardModel.getWizardValue(WIZARD_MODE);
	wizardModel.clearWizardData();
	wizardModel.setWizardValue(WIZARD_MODE, mode);
	wizardModel.setWizardDefaultValue("GroupValue",
	    rc.getRequest().getParameter("GroupValue")); // NOI18N
	wizardModel.setWizardValue(COMMAND_EXECUTED, "false"); // NOI18N
    }
}
