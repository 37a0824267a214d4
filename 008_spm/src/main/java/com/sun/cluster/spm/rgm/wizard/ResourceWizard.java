package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.agent.rgm.property.ResourceProperty;
import com.sun.cluster.agent.rgm.property.ResourcePropertyBoolean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.wizard.WizardInterface;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Wizard that creates a resource in the group given by the request value
 * "GroupValue": its name and type, its dependencies, its load balancing (for
 * a scalable resource), its system properties (unless skipped), then the
 * review that creates it. In edit mode it changes the properties of the
 * resource given by the request value "NameValue".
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
     * Reset the wizard data and set the group of the new resource, or in
     * edit mode the values of the resource
     */
    private void setWizardDefaultValues(RequestContext rc) {
	String mode = (String) wizardModel.getWizardValue(WIZARD_MODE);
	wizardModel.clearWizardData();
	wizardModel.setWizardValue(WIZARD_MODE, mode);
	wizardModel.setWizardDefaultValue("GroupValue",
	    rc.getRequest().getParameter("GroupValue")); // NOI18N
	wizardModel.setWizardValue(COMMAND_EXECUTED, "false"); // NOI18N
	if ("edit".equals(mode)) { // NOI18N
	    try {
		setResourceValues(rc, rc.getRequest().getParameter("NameValue"));
	    } catch (IOException e) {
		throw new UncheckedIOException(e);
	    }
	}
    }

    /**
     * The name, type, group and state of the resource, and its properties
     * under their names as the first step stores them when adding
     */
    private void setResourceValues(RequestContext rc, String name)
	throws IOException {
	ResourceMBean resource = (ResourceMBean) MBeanModel.getMBeanProxy(rc,
	    SpmUtil.getClusterEndpoint(), ResourceMBean.class, name);
	wizardModel.setWizardDefaultValue("NameValue", name); // NOI18N
	wizardModel.setWizardDefaultValue("TypeValue", resource.getType());
	wizardModel.setWizardDefaultValue("GroupValue",
	    resource.getResourceGroupName()); // NOI18N
	wizardModel.setWizardValue("ResourceState",
	    resource.isEnabled() ? "enabled" : "disabled"); // NOI18N
	for (Iterator i = resource.getSystemProperties().iterator();
	    i.hasNext();) {
	    ResourceProperty p = (ResourceProperty) i.next();
	    wizardModel.setWizardValue(p.getName(), p);
	}
	// only tunable extension properties, as when adding
	List extNames = new LinkedList();
	for (Iterator i = resource.getExtProperties().iterator(); i.hasNext();) {
	    ResourceProperty p = (ResourceProperty) i.next();
	    if (!p.getTunable().getValue().equals("None") && // NOI18N
		!p.getTunable().getValue().equals("False")) { // NOI18N
		extNames.add(p.getName());
		wizardModel.setWizardValue(p.getName(), p);
	    }
	}
	wizardModel.setWizardValue("ExtPropertiesNames",
	    extNames.toArray(new String[0])); // NOI18N
    }
}
