package com.sun.cluster.spm.rgm;

import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.rgm.wizard.ResourceWizard;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.wizard.CCWizardWindow;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.management.Query;
import javax.servlet.ServletException;

/**
 * Status page of one resource group: its mode, state, nodes, current
 * primaries and resources, with the button that switches its primaries and
 * the wizard that adds a resource to it.
 */
public class ResourceGroupStatusViewBean extends ResourceGroupCommonViewBean {

    // Page Name
    public static final String PAGE_NAME = "ResourceGroupStatus"; // NOI18N

    // URL of the .jsp
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/rgm/ResourceGroupStatus.jsp"; // NOI18N

    // Children
    public static final String CHILD_NODES_VALUE = "NodesValue";
    public static final String CHILD_RESOURCES_VALUE = "ResourcesValue";
    public static final String CHILD_SWITCH_BUTTON = "SwitchButton";
    public static final String CHILD_ADD_RESOURCE_WIZARD = "AddResourceWizard";
    public static final String CHILD_WIZARD_EXIT = "ResourceWizardExit";

    /**
     * Constructor
     */
    public ResourceGroupStatusViewBean() throws Exception {
	super(PAGE_NAME, DEFAULT_DISPLAY_URL);
	registerChildren();
    }

    protected void genericRegisterChildren() {
	super.genericRegisterChildren();
	registerChild(CHILD_NODES_VALUE, CCStaticTextField.class);
	registerChild(CHILD_RESOURCES_VALUE, CCStaticTextField.class);
	registerChild(CHILD_SWITCH_BUTTON, CCButton.class);
	registerChild(CHILD_ADD_RESOURCE_WIZARD, CCWizardWindow.class);
	registerChild(CHILD_WIZARD_EXIT, BasicCommandField.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_NODES_VALUE) ||
	    name.equals(CHILD_RESOURCES_VALUE)) {
	    return new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_SWITCH_BUTTON)) {
	    return new CCButton(this, name, null);
	} else if (name.equals(CHILD_ADD_RESOURCE_WIZARD)) {
	    CCWizardWindowModel wizardModel = new CCWizardWindowModel();
	    wizardModel.setValue("wizWinMsthdSrc",
		"quorum.addquorum.wizard.mastheadLogo");
	    wizardModel.setValue("wizWinMsthdAlt",
		"quorum.addquorum.wizard.mastheadAlt");
	    wizardModel.setValue("wizWinBaseName",
		"com.sun.cluster.spm.resources.Resources");
	    wizardModel.setValue("wizWinBundleId", "scBundle");
	    wizardModel.setValue("wizWinTitle", "rgm.resource.wizard.title");
	    wizardModel.setValue("wizWinWidth",
		new Integer(ResourceWizard.WINDOW_WIDTH));
	    wizardModel.setValue("wizWinHeight",
		new Integer(ResourceWizard.WINDOW_HEIGHT));
	    // Command child invoked on the page when the wizard exits.
	    wizardModel.setValue("wizRefreshCmdChild",
		getQualifiedName() + "." + CHILD_WIZARD_EXIT);
	    wizardModel.setValue("wizClassName", ResourceWizard.class.getName());
	    wizardModel.setValue("wizName", GenericWizard.getWizardName(this,
		ResourceWizard.class.getName()));
	    wizardModel.setValue("WizardModelName",
		GenericWizard.getWizardModelName(this,
		    GenericWizardModel.class.getName()));
	    wizardModel.setValue("WizardTitle", "rgm.resource.wizard.title");
	    wizardModel.setValue(GenericWizard.WIZARD_MODE, "add");
	    wizardModel.setValue("GroupValue", recoverStringAttribute("rg"));
	    return new CCWizardWindow(this, wizardModel, name,
		"rgm.resource.wizard.button");
	} else if (name.equals(CHILD_WIZARD_EXIT)) {
	    return new BasicCommandField(this, name);
	}
	return super.genericCreateChild(name);
    }

    /**
     * Shows the nodes and resources of the group, and keeps its mode in the
     * HTTP session for the switch page.
     */
    protected void populateModel() throws Exception {
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage(
		"rgm.resourcegroup.status.pageTitle.title",
		new String[] { rgName }));

	getRequestContext().getRequest().getSession(true).setAttribute(
	    "rg_mode", rg.getMode());

	String nodes = StringUtil.join(rg.getNodeNames(),
	    ResourceGroupUtil.STRING_DELIMITER);
	((CCStaticTextField) getChild(CHILD_NODES_VALUE)).setValue(
	    (nodes == null || nodes.length() == 0) ? "rgm.empty" : nodes);

	List resources = MBeanModel.getMBeanProxies(getRequestContext(),
	    getClusterEndpoint(), ResourceMBean.class, true,
	    Query.eq(Query.attr("ResourceGroupName"), Query.value(rgName)));
	StringBuffer names = new StringBuffer();
	for (Iterator i = resources.iterator(); i.hasNext();) {
	    names.append(((ResourceMBean) i.next()).getName());
	    if (i.hasNext()) {
		names.append(ResourceGroupUtil.STRING_DELIMITER);
	    }
	}
	((CCStaticTextField) getChild(CHILD_RESOURCES_VALUE)).setValue(
	    (names.length() == 0) ? "rgm.empty" : names.toString());
    }

    /**
     * Shows the commands the resource wizard ran when it exits, or
     * redisplays the page when it ran none.
     */
    public void handleResourceWizardExitRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	GenericWizardModel model = GenericWizard.getGenericWizardModel(
	    GenericWizard.getWizardModelName(this,
		GenericWizardModel.class.getName()), getRequestContext());
	List commands = (List) model.getWizardValue("CommandList");
	if (commands == null) {
	    forwardTo(getRequestContext());
	    return;
	}
	forwardToCommandResult(this,
	    getCCI18N().getMessage("rgm.resource.operation.add.success"),
	    (ExitStatus[]) commands.toArray(new ExitStatus[0]));
    }

    /**
     * Opens the page that switches the primaries of the group.
     */
    public void handleSwitchButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	ViewBean switchViewBean =
	    getViewBean(ResourceGroupSwitchViewBean.class);
	initPageSessionAttributes(switchViewBean, 0);
	switchViewBean.forwardTo(getRequestContext());
    }
}
