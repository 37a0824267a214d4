/*
 * Page for one resource group, built on ResourceGroupCommonViewBean, which supplies rg and rgName.
 * populateModel fills the title, the nodes field and the resources table, with one row per
 * ResourceMBean whose ResourceGroupName equals rgName. genericCreateChild builds both the add and
 * the edit resource wizard windows on one path that differs by mode. The edit window is drawn
 * inside each table row, and while resourcesTableShown is true its model is pointed at that row's
 * resource. When either wizard closes it invokes the ResourceWizardExit command child, whose
 * handler shows the commands in the wizard's "CommandList" or redisplays the page.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.ChildContentDisplayEvent;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.rgm.wizard.ResourceWizard;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardWindow;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.management.Query;
import javax.servlet.ServletException;

/**
 * Status page of one resource group: its mode, state, nodes, current
 * primaries and resources, with the button that switches its primaries, the
 * wizard that adds a resource to it and the one that edits each resource.
 */
public class ResourceGroupStatusViewBean extends ResourceGroupCommonViewBean {

    // Page Name
    public static final String PAGE_NAME = "ResourceGroupStatus"; // NOI18N

    // URL of the .jsp
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/rgm/ResourceGroupStatus.jsp"; // NOI18N

    // Children
    public static final String CHILD_NODES_VALUE = "NodesValue";
    public static final String CHILD_RESOURCES_TABLE = "ResourcesTable";
    public static final String CHILD_EDIT_RESOURCE_WIZARD = "EditResourceWizard";
    public static final String CHILD_SWITCH_BUTTON = "SwitchButton";
    public static final String CHILD_ADD_RESOURCE_WIZARD = "AddResourceWizard";
    public static final String CHILD_WIZARD_EXIT = "ResourceWizardExit";

    /**
     * Filled with one row per resource in populateModel; beginEditResourceWizardDisplay reads the
     * current row's "Text0" from it.
     */
    private CCActionTableModel resourcesModel = null;
    /**
     * Null until the edit wizard child is created; it is kept so that each row's display can
     * retarget the same window model.
     */
    private CCWizardWindowModel editWizardModel = null;
    /**
     * True only between the begin and end display events of the resources table, so the edit
     * wizard is drawn only inside table rows.
     */
    private boolean resourcesTableShown = false;

    /**
     * Constructor
     */
    public ResourceGroupStatusViewBean() throws Exception {
	super(PAGE_NAME, DEFAULT_DISPLAY_URL);
	// Created before registerChildren, because genericRegisterChildren registers this model's
	// children.
	resourcesModel = new CCActionTableModel(
	    getRequestContext().getServletContext(), "/jsp/rgm/resources.xml");
	registerChildren();
    }

    protected void genericRegisterChildren() {
	super.genericRegisterChildren();
	registerChild(CHILD_NODES_VALUE, CCStaticTextField.class);
	registerChild(CHILD_RESOURCES_TABLE, CCActionTable.class);
	registerChild(CHILD_SWITCH_BUTTON, CCButton.class);
	registerChild(CHILD_ADD_RESOURCE_WIZARD, CCWizardWindow.class);
	registerChild(CHILD_WIZARD_EXIT, BasicCommandField.class);
	resourcesModel.registerChildren(this);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_NODES_VALUE)) {
	    return new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_RESOURCES_TABLE)) {
	    return new CCActionTable(this, resourcesModel, name);
	} else if (name.equals(CHILD_SWITCH_BUTTON)) {
	    return new CCButton(this, name, null);
	} else if (name.equals(CHILD_ADD_RESOURCE_WIZARD) ||
	    name.equals(CHILD_EDIT_RESOURCE_WIZARD)) {
	    // Both wizards get the same masthead, bundle, size and exit command; only title, mode,
	    // button label and the later per-row name differ.
	    CCWizardWindowModel wizardModel = new CCWizardWindowModel();
	    wizardModel.setValue("wizWinMsthdSrc",
		"quorum.addquorum.wizard.mastheadLogo");
	    wizardModel.setValue("wizWinMsthdAlt",
		"quorum.addquorum.wizard.mastheadAlt");
	    wizardModel.setValue("wizWinBaseName",
		"com.sun.cluster.spm.resources.Resources");
	    wizardModel.setValue("wizWinBundleId", "scBundle");
	    boolean edit = name.equals(CHILD_EDIT_RESOURCE_WIZARD);
	    String title = edit ? "rgm.resource.wizard.edit.title"
		: "rgm.resource.wizard.title";
	    wizardModel.setValue("wizWinTitle", title);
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
	    // The exit handler looks up the wizard model under the same name to read "CommandList", so
	    // both places must derive it the same way.
	    wizardModel.setValue("WizardModelName",
		GenericWizard.getWizardModelName(this,
		    GenericWizardModel.class.getName()));
	    wizardModel.setValue("WizardTitle", title);
	    wizardModel.setValue(GenericWizard.WIZARD_MODE, edit ? "edit" : "add");
	    // Passes this page's group, read from the "rg" attribute, so the wizard starts on the
	    // group being viewed.
	    wizardModel.setValue("GroupValue", recoverStringAttribute("rg"));
	    if (edit) {
		// the resource is set for each row of the resources table
		editWizardModel = wizardModel;
	    }
	    return new CCWizardWindow(this, wizardModel, name,
		edit ? "rgm.resource.wizard.edit.button"
		    : "rgm.resource.wizard.button");
	} else if (name.equals(CHILD_WIZARD_EXIT)) {
	    return new BasicCommandField(this, name);
	} else if (resourcesModel.isChildSupported(name)) {
	    return resourcesModel.createChild(this, name);
	}
	return super.genericCreateChild(name);
    }

    public boolean beginResourcesTableDisplay(ChildDisplayEvent event) {
	resourcesTableShown = true;
	return true;
    }

    public String endResourcesTableDisplay(ChildContentDisplayEvent event) {
	resourcesTableShown = false;
	return event.getContent();
    }

    /**
     * The edit wizard is shown in the rows of the resources table only; that
     * of a row is the one of the row's resource, under a wizard name of its
     * own.
     */
    public boolean beginEditResourceWizardDisplay(ChildDisplayEvent event) {
	if (!resourcesTableShown) {
	    return false;
	}
	// Forces creation of the edit wizard child, since editWizardModel is assigned only in
	// genericCreateChild and would otherwise still be null here.
	getChild(CHILD_EDIT_RESOURCE_WIZARD);
	// "Text0" of the current row holds the resource name set in populateModel. For a resource "r1"
	// the wizard name becomes the base name plus "_r1", so each row's wizard is distinct.
	String resource = (String) resourcesModel.getValue("Text0");
	editWizardModel.setValue("NameValue", resource);
	editWizardModel.setValue("wizName", GenericWizard.getWizardName(this,
	    ResourceWizard.class.getName()) + "_" + resource);
	return true;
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

	// Creates the session if needed; "rg_mode" is left there for the switch page.
	getRequestContext().getRequest().getSession(true).setAttribute(
	    "rg_mode", rg.getMode());

	// An empty or missing node list shows the "rgm.empty" message key instead.
	String nodes = StringUtil.join(rg.getNodeNames(),
	    ResourceGroupUtil.STRING_DELIMITER);
	((CCStaticTextField) getChild(CHILD_NODES_VALUE)).setValue(
	    (nodes == null || nodes.length() == 0) ? "rgm.empty" : nodes);

	// Only resources whose ResourceGroupName attribute equals this group's name are returned.
	List resources = MBeanModel.getMBeanProxies(getRequestContext(),
	    getClusterEndpoint(), ResourceMBean.class, true,
	    Query.eq(Query.attr("ResourceGroupName"), Query.value(rgName)));
	resourcesModel.setActionValue("Col0", "rgm.resource.props.name");
	resourcesModel.setActionValue("Col1", "rgm.resource.props.type");
	// The "rgm.empty" key is what the table shows when no resource matched.
	resourcesModel.setEmpty("rgm.empty");
	for (Iterator i = resources.iterator(); i.hasNext();) {
	    ResourceMBean resource = (ResourceMBean) i.next();
	    // A row is appended before the values of each resource are written.
	    resourcesModel.appendRow();
	    resourcesModel.setValue("Text0", resource.getName());
	    resourcesModel.setValue("Text1", resource.getType());
	}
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
	// No "CommandList" means the wizard never completed an operation, so the page is simply
	// redisplayed.
	List commands = (List) model.getWizardValue("CommandList");
	if (commands == null) {
	    forwardTo(getRequestContext());
	    return;
	}
	// The success message depends on the wizard's mode: "edit" selects the edit message, and any
	// other value selects the add message.
	forwardToCommandResult(this, getCCI18N().getMessage(
	    "edit".equals(model.getWizardValue(GenericWizard.WIZARD_MODE))
		? "rgm.resource.operation.edit.success"
		: "rgm.resource.operation.add.success"),
	    (ExitStatus[]) commands.toArray(new ExitStatus[0]));
    }

    /**
     * Opens the page that switches the primaries of the group.
     */
    public void handleSwitchButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	// The switch page gets its page session attributes from this page before the request is
	// forwarded to it.
	ViewBean switchViewBean =
	    getViewBean(ResourceGroupSwitchViewBean.class);
	initPageSessionAttributes(switchViewBean, 0);
	switchViewBean.forwardTo(getRequestContext());
    }
}
