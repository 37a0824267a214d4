/*
 * Runs one step of a resource wizard where the user picks strong, weak and restart dependencies,
 * shared-address network resources, a load balancing policy, a port list and a skip flag. The
 * constructor builds a property sheet model holding four action table models. It fills them from
 * the wizard model and from the cluster's resource MBean proxies. beginComponentDisplay shows any
 * pending type-registration result and hides or disables fields based on the Scalable property,
 * the wizard mode, the resource state and each property's tunability. validate reads the posted
 * input back, checks it, and stores it in the same GenericWizardModel under string keys. On any
 * rejection it returns false with an inline alert.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.agent.rgm.property.ResourcePropertyBoolean;
import com.sun.cluster.agent.rgm.property.ResourcePropertyInteger;
import com.sun.cluster.agent.rgm.property.ResourcePropertyString;
import com.sun.cluster.agent.rgm.property.ResourcePropertyStringArray;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.rgm.ResourceUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCCheckBox;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The four table models are instance fields, so the rows built in the constructor are the same
 * rows whose selections validate later reads back.
 */
public class ResourceWizardDependenciesPageView
    extends RequestHandlingViewBase
    implements CCWizardPage {


    /**
     * Default view name, used when the two-argument constructor is called.
     */
    public static final String STEP_NAME = "ResourceWizardDependenciesPageView";
    public static final String STEP_TITLE = "rgm.resource.wizard.step2.title";
    public static final String STEP_TEXT = "rgm.resource.wizard.step2.name";
    public static final String STEP_INSTRUCTION =
        "rgm.resource.wizard.step2.instruction";
    public static final String STEP_HELP_PREFIX =
        "rgm.resource.wizard.step2.help";
    public static final String STEP_CANCEL_MSG =
        "rgm.resource.wizard.step2.cancel.msg";

    /**
     * Returned by getPageletUrl as the page fragment the wizard renders for this step.
     */
    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String PROPERTYSHEET_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardDependenciesStepPropertySheet.xml";
    /**
     * These child names are not registered directly by this class; createChild resolves them
     * through the property sheet model, so they must match fields the property sheet XML defines.
     */
    public static final String CHILD_SKIP_VALUE = "SkipValue";
    public static final String CHILD_LOAD_BALANCING_POLICY_VALUE =
        "LoadBalancingPolicyValue";
    public static final String CHILD_PORT_LIST_VALUE = "PortListValue";
    public static final String CHILD_STRONG_DEPENDENCIES_VALUE =
        "StrongDependenciesValue";
    public static final String CHILD_WEAK_DEPENDENCIES_VALUE =
        "WeakDependenciesValue";
    public static final String CHILD_RESTART_DEPENDENCIES_VALUE =
        "RestartDependenciesValue";
    public static final String CHILD_NETWORK_RESOURCES_VALUE =
        "NetworkResourcesValue";

    /**
     * Each dependency table is defined by its own XML file, loaded against the servlet context in
     * createPropertySheetModel.
     */
    private static final String TABLE_STRONG_DEPENDENCIES_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardStrongDependenciesTable.xml";
    /**
     * Number of header keys set up for this table: columns 0 and 1 get the keys header0 and
     * header1.
     */
    private static final int TABLE_STRONG_DEPENDENCIES_NB_COLUMN = 2;
    private static final String
        TABLE_STRONG_DEPENDENCIES_I18N_HEADER_PREFIX =
        "rgm.resource.wizard.step2.table.strongDependencies.header";
    private static final String TABLE_STRONG_DEPENDENCIES_HEADER =
        "StrongDependCol";

    /**
     * Column 0 (Text0) holds the resource group name and column 1 (Text1) holds the resource name;
     * validate reads only the name column back.
     */
    private static final String TABLE_STRONG_DEPENDENCIES_FIELD_GROUP =
        "StrongDependText0";
    private static final String TABLE_STRONG_DEPENDENCIES_FIELD_NAME =
        "StrongDependText1";

    private static final String TABLE_WEAK_DEPENDENCIES_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardWeakDependenciesTable.xml";
    private static final int TABLE_WEAK_DEPENDENCIES_NB_COLUMN = 2;
    private static final String
        TABLE_WEAK_DEPENDENCIES_I18N_HEADER_PREFIX =
        "rgm.resource.wizard.step2.table.weakDependencies.header";
    private static final String TABLE_WEAK_DEPENDENCIES_HEADER =
        "WeakDependCol";

    private static final String TABLE_WEAK_DEPENDENCIES_FIELD_GROUP =
        "WeakDependText0";
    private static final String TABLE_WEAK_DEPENDENCIES_FIELD_NAME =
        "WeakDependText1";

    private static final String TABLE_RESTART_DEPENDENCIES_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardRestartDependenciesTable.xml";
    private static final int TABLE_RESTART_DEPENDENCIES_NB_COLUMN = 2;
    private static final String
        TABLE_RESTART_DEPENDENCIES_I18N_HEADER_PREFIX =
        "rgm.resource.wizard.step2.table.restartDependencies.header";
    private static final String TABLE_RESTART_DEPENDENCIES_HEADER =
        "RestartDependCol";

    private static final String TABLE_RESTART_DEPENDENCIES_FIELD_GROUP =
        "RestartDependText0";
    private static final String TABLE_RESTART_DEPENDENCIES_FIELD_NAME =
        "RestartDependText1";

    /**
     * The network resources table uses the same two-column layout but only gets rows for
     * shared-address resources, so its row indexes do not line up with the three dependency
     * tables.
     */
    private static final String TABLE_NETWORK_RESOURCES_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardNetworkResourcesTable.xml";
    private static final int TABLE_NETWORK_RESOURCES_NB_COLUMN = 2;
    private static final String
        TABLE_NETWORK_RESOURCES_I18N_HEADER_PREFIX =
        "rgm.resource.wizard.step2.table.networkResources.header";
    private static final String TABLE_NETWORK_RESOURCES_HEADER =
        "NetworkRsCol";
    private static final String TABLE_NETWORK_RESOURCES_FIELD_GROUP =
        "NetworkRsText0";
    private static final String TABLE_NETWORK_RESOURCES_FIELD_NAME =
        "NetworkRsText1";

    /**
     * Property sheet element ids that are passed to setVisible and setErrorProperty to hide a
     * whole property or flag it in error, as opposed to the value children named above.
     */
    private static final String LOAD_BALANCING_POLICY_PROPERTY =
        "LoadBalancingPolicyProperty";

    private static final String PORT_LIST_PROPERTY = "PortListProperty";

    private static final String NETWORK_RESOURCES_PROPERTY_LABEL =
        "NetworkResourcesPropertyLabel";

    private static final String NETWORK_RESOURCES_PROPERTY =
        "NetworkResourcesProperty";

    /**
     * Id of the skip property row; it is hidden for scalable resources and, in edit mode, for
     * non-scalable ones too.
     */
    public static final String SKIP_PROPERTY = "SkipProperty";

    // propertysheet
    private CCPropertySheetModel propertySheetModel = null;

    // table
    private CCActionTableModel strongDependenciesTableModel = null;
    /**
     * Built once per view instance in createPropertySheetModel and shared with the property sheet
     * via setModel, so populatePropertySheetModel, beginComponentDisplay and validate all work on
     * the same row data.
     */
    private CCActionTableModel weakDependenciesTableModel = null;
    private CCActionTableModel restartDependenciesTableModel = null;
    private CCActionTableModel networkResourcesTableModel = null;

    /**
     * Lazily filled caches of Class objects. Each one is looked up through classForName on first
     * use and reused after that.
     */
    static Class hiddenFieldClass;
    static Class alertInlineClass;
    static Class propertySheetClass;
    static Class resourceMBeanClass;

    /**
     * Constructor
     */
    public ResourceWizardDependenciesPageView(View parent, Model model) {

        // Delegates with STEP_NAME as the view name.
        this(parent, model, STEP_NAME);

    }

    public ResourceWizardDependenciesPageView(
        View parent,
        Model model,
        String name
        ) {

        // Order matters here. The models must exist before registerChildren, which asks the
        // property sheet model to register its children. Population comes last because it calls
        // getChild on value fields that only exist once registration is done.
        super(parent, name);
        setDefaultModel(model);
        createPropertySheetModel();
        registerChildren();
        populatePropertySheetModel();


    }

    /**
     * Subclasses must override this method to register children.
     */
    protected void registerChildren() {
        // Each class is resolved only if its cache field is still null, and the resolved class is
        // stored in that field.
        registerChild(
            CHILD_CLOSE,
            (hiddenFieldClass != null) ? hiddenFieldClass :
            (hiddenFieldClass = ResourceWizardDependenciesPageView
             .classForName("com.sun.web.ui.view.html.CCHiddenField")));
        registerChild(
            CHILD_ALERT,
            (alertInlineClass != null) ? alertInlineClass :
            (alertInlineClass = ResourceWizardDependenciesPageView
             .classForName("com.sun.web.ui.view.alert.CCAlertInline")));
        registerChild(
            CHILD_PROPERTYSHEET,
            (propertySheetClass != null) ? propertySheetClass :
            (propertySheetClass = ResourceWizardDependenciesPageView
             .classForName("com.sun.web.ui.view.propertysheet.CCPropertySheet")));
        // Lets the sheet model register every child its XML defines, including the four table
        // children and the value fields.
        propertySheetModel.registerChildren(this);
    }


    /**
     * Subclasses must override this method to create their children
     */
    protected View createChild(String name) {
        // The three fixed children are built here. The property sheet child receives the shared
        // propertySheetModel, so the tables and fields it renders are the ones this class fills.
        if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        }

        if (name.equals(CHILD_CLOSE)) {
            return new CCHiddenField(this, name, null);
        }

        if (name.equals(CHILD_ALERT)) {
            return new CCAlertInline(this, name, null);
        }

        // Any other name is handed to the property sheet model if it supports it; an unknown name
        // raises IllegalArgumentException.
        if ((propertySheetModel != null) &&
            (propertySheetModel.isChildSupported(name))) {
            return propertySheetModel.createChild(this, name);
        } else {
            throw new IllegalArgumentException
                ("Invalid child name [" + name + "]");
        }
    }

    private void createPropertySheetModel() {

        // Every model is loaded from its XML definition using the servlet context of the current
        // request, so this view can only be built while a request is active.
        propertySheetModel = new CCPropertySheetModel(
            RequestManager.getRequestContext().getServletContext(),
            PROPERTYSHEET_XML_FILE);


        strongDependenciesTableModel = new CCActionTableModel(
            RequestManager.getRequestContext().getServletContext(),
            TABLE_STRONG_DEPENDENCIES_XML_FILE);

        weakDependenciesTableModel = new CCActionTableModel(
            RequestManager.getRequestContext().getServletContext(),
            TABLE_WEAK_DEPENDENCIES_XML_FILE);

        restartDependenciesTableModel = new CCActionTableModel(
            RequestManager.getRequestContext().getServletContext(),
            TABLE_RESTART_DEPENDENCIES_XML_FILE);

        networkResourcesTableModel = new CCActionTableModel(
            RequestManager.getRequestContext().getServletContext(),
            TABLE_NETWORK_RESOURCES_XML_FILE);

        // Set-up column I18n keys, one for each column
        for (int i = 0; i < TABLE_STRONG_DEPENDENCIES_NB_COLUMN; i++) {
            // Maps each header child to its localized key, e.g. i=0 maps StrongDependCol0 to the
            // strongDependencies header0 key, and i=1 maps StrongDependCol1 to header1.
            strongDependenciesTableModel.setActionValue(
                TABLE_STRONG_DEPENDENCIES_HEADER + i,
                TABLE_STRONG_DEPENDENCIES_I18N_HEADER_PREFIX + i);
        }

        for (int i = 0; i < TABLE_WEAK_DEPENDENCIES_NB_COLUMN; i++) {
            weakDependenciesTableModel.setActionValue(
                TABLE_WEAK_DEPENDENCIES_HEADER + i,
                TABLE_WEAK_DEPENDENCIES_I18N_HEADER_PREFIX + i);
        }

        for (int i = 0; i < TABLE_RESTART_DEPENDENCIES_NB_COLUMN; i++) {
            restartDependenciesTableModel.setActionValue(
                TABLE_RESTART_DEPENDENCIES_HEADER + i,
                TABLE_RESTART_DEPENDENCIES_I18N_HEADER_PREFIX + i);
        }

        for (int i = 0; i < TABLE_NETWORK_RESOURCES_NB_COLUMN; i++) {
            networkResourcesTableModel.setActionValue(
                TABLE_NETWORK_RESOURCES_HEADER + i,
                TABLE_NETWORK_RESOURCES_I18N_HEADER_PREFIX + i);
        }

        // set the table models in the propertysheet model
        propertySheetModel.setModel(CHILD_STRONG_DEPENDENCIES_VALUE,
            strongDependenciesTableModel);
        propertySheetModel.setModel(CHILD_WEAK_DEPENDENCIES_VALUE,
            weakDependenciesTableModel);
        propertySheetModel.setModel(CHILD_RESTART_DEPENDENCIES_VALUE,
            restartDependenciesTableModel);
        propertySheetModel.setModel(CHILD_NETWORK_RESOURCES_VALUE,
            networkResourcesTableModel);
    }

    private void populatePropertySheetModel() {

        // The default model is expected to be the wizard's GenericWizardModel. All values shared
        // with other wizard steps are read from it by string key.
        GenericWizardModel wizModel = (GenericWizardModel)getDefaultModel();

        // get all resources and their resource group
        List strongDependList = new LinkedList(); // empty list
        // The lists start empty so that the contains checks below simply select nothing when a
        // property is absent or has no value.
        List weakDependList = new LinkedList(); // empty list
        List restartDependList = new LinkedList(); // empty list
        List networkResourceList = new LinkedList(); // empty list


        // get information on initial properties
        ResourcePropertyStringArray strongDependencies =
            (ResourcePropertyStringArray)wizModel.getWizardValue("Resource_dependencies");
        // Any of these properties may be null when the resource type does not define it; each is
        // checked before use.
        ResourcePropertyStringArray weakDependencies =
            (ResourcePropertyStringArray)wizModel.getWizardValue("Resource_dependencies_weak");
        ResourcePropertyStringArray restartDependencies =
            (ResourcePropertyStringArray)wizModel.getWizardValue("Resource_dependencies_restart");
        ResourcePropertyStringArray networkResourcesUsed =
            (ResourcePropertyStringArray)wizModel.getWizardValue("Network_resources_used");

        // The current value wins, the default is the fallback, and if both are null the list stays
        // empty. Arrays.asList wraps the array only for lookups.
        if (strongDependencies != null) {
            String value[] = strongDependencies.getValue();
            if (value == null) value = strongDependencies.getDefaultValue();
            if (value != null) {
                strongDependList = Arrays.asList(value);
            }
        }
        if (weakDependencies != null) {
            String value[] = weakDependencies.getValue();
            if (value == null) value = weakDependencies.getDefaultValue();
            if (value != null) {
                weakDependList = Arrays.asList(value);
            }
        }
        if (restartDependencies != null) {
            String value[] = restartDependencies.getValue();
            if (value == null) value = restartDependencies.getDefaultValue();
            if (value != null) {
                restartDependList = Arrays.asList(value);
            }
        }
        if (networkResourcesUsed != null) {
            String value[] = networkResourcesUsed.getValue();
            if (value == null) value = networkResourcesUsed.getDefaultValue();
            if (value != null) {
                networkResourceList = Arrays.asList(value);
            }
        }

        // get resource name and group currently selected
        String resourceName = (String)wizModel.getWizardValue("NameValue");

        // Every exception in listing or reading the MBeans is caught below, so a cluster query
        // failure leaves the page usable and shows an error text in each table.
        try {

            // Fetches proxies for every resource MBean at the cluster endpoint. Each proxy gives
            // the resource name, group and type used to build the rows.
            List rMBeans =
                (List)MBeanModel.getMBeanProxies(
                RequestManager.getRequestContext(),
                SpmUtil.getClusterEndpoint(),
                (resourceMBeanClass != null) ? resourceMBeanClass :
                (resourceMBeanClass = classForName("com.sun.cluster.agent.rgm.ResourceMBean")),
                true,
                null);
            Iterator i = rMBeans.iterator();

            while (i.hasNext()) {
                ResourceMBean proxy = (ResourceMBean)i.next();

                // Names are compared exactly, so the resource under configuration is never offered
                // as a dependency of itself.
                String rName = proxy.getName();

                // we remove the current resource being configured
                if (rName.equals(resourceName)) {
                    continue;
                }

                // The first resource is written without appending; each later resource appends a
                // new row first. The three dependency tables always receive the same rows in the
                // same order.
                if (strongDependenciesTableModel.getNumRows() != 0)
                    strongDependenciesTableModel.appendRow();
                if (weakDependenciesTableModel.getNumRows() != 0)
                    weakDependenciesTableModel.appendRow();
                if (restartDependenciesTableModel.getNumRows() != 0)
                    restartDependenciesTableModel.appendRow();

                // set resource name and group in the strong table
                strongDependenciesTableModel.setValue(
                    TABLE_STRONG_DEPENDENCIES_FIELD_NAME, rName);

                // setValue writes into the model's current row, which is the row just appended, so
                // name and group land in the same row.
                strongDependenciesTableModel.setValue(
                    TABLE_STRONG_DEPENDENCIES_FIELD_GROUP,
                    proxy.getResourceGroupName());

                // there has to be a better way
                if (strongDependList.contains(rName)) {
                    // Pre-checks the row when this resource was already in the stored strong
                    // dependencies. This is how earlier choices reappear when the user comes back
                    // to the step.
                    strongDependenciesTableModel.setRowSelected(true);
                }

                // set resource name and group in the weak table
                weakDependenciesTableModel.setValue(
                    TABLE_WEAK_DEPENDENCIES_FIELD_NAME, rName);

                weakDependenciesTableModel.setValue(
                    TABLE_WEAK_DEPENDENCIES_FIELD_GROUP,
                    proxy.getResourceGroupName());

                // there has to be a better way
                if (weakDependList.contains(rName)) {
                    weakDependenciesTableModel.setRowSelected(true);
                }

                // set resource name and group in the restart table
                restartDependenciesTableModel.setValue(
                    TABLE_RESTART_DEPENDENCIES_FIELD_NAME, rName);

                restartDependenciesTableModel.setValue(
                    TABLE_RESTART_DEPENDENCIES_FIELD_GROUP,
                    proxy.getResourceGroupName());

                // there has to be a better way
                if (restartDependList.contains(rName)) {
                    restartDependenciesTableModel.setRowSelected(true);
                }

                // Decides whether the resource is a shared-address type and may be listed as a
                // network resource.
                boolean match = false;

                String rType = proxy.getType();

                // An exact match on the unversioned type name qualifies directly; a versioned name
                // must carry an integer after the colon.
                if (rType.equals("SUNW.SharedAddress")) {
                    match = true;
                } else if (rType.startsWith("SUNW.SharedAddress:")) {

                    // check version
                    String version = rType.substring(19 /* length of SUNW.SharedAddress: */);

                    // Example: type "SUNW.SharedAddress:2" leaves version "2", which parses, so
                    // match is true. Type "SUNW.SharedAddress:abc" leaves "abc", which throws, so
                    // match stays false.
                    try {
                        Integer.parseInt(version);
                        match = true;
                    } catch (NumberFormatException e) {
                        match = false;
                    }
                }

                // Only matching resources get a row here, using the same append-after-first rule
                // as the other tables.
                if (match) {

                    if (networkResourcesTableModel.getNumRows() != 0)
                        networkResourcesTableModel.appendRow();

                    // set resource name and group in the network table
                    networkResourcesTableModel.setValue(
                        TABLE_NETWORK_RESOURCES_FIELD_NAME,
                        rName);
                    networkResourcesTableModel.setValue(
                        TABLE_NETWORK_RESOURCES_FIELD_GROUP,
                        proxy.getResourceGroupName());

                    // there has to be a better way
                    if (networkResourceList.contains(rName)) {
                        networkResourcesTableModel.setRowSelected(true);
                    }

                }

            }

        } catch (Exception e) {
            // Each table gets the same error key as its empty-table message.
            strongDependenciesTableModel.setEmpty(
                "rgm.resource.wizard.step2.table.dependencies.error");
            weakDependenciesTableModel.setEmpty(
                "rgm.resource.wizard.step2.table.dependencies.error");
            restartDependenciesTableModel.setEmpty(
                "rgm.resource.wizard.step2.table.dependencies.error");
            networkResourcesTableModel.setEmpty(
                "rgm.resource.wizard.step2.table.dependencies.error");
        }

        // get current load balancing policy
        DisplayField loadBalancingPolicyValue = (DisplayField)getChild(
            CHILD_LOAD_BALANCING_POLICY_VALUE);
        // The policy is filled in only when the field holds nothing yet, so a value the field
        // already carries is not overwritten.
        String currentLoadBalancingPolicyValue = (String)loadBalancingPolicyValue.getValue();

        if (currentLoadBalancingPolicyValue == null ||
            currentLoadBalancingPolicyValue.length() == 0) {

            ResourcePropertyString loadBalancingPolicy =
                (ResourcePropertyString)wizModel.getWizardValue("Load_balancing_policy");

            if (loadBalancingPolicy != null) {

                // The stored value is used if set, otherwise the property's default.
                if (loadBalancingPolicy.getValue() != null) {
                    loadBalancingPolicyValue.setValue(
                        loadBalancingPolicy.getValue());
                } else {
                    loadBalancingPolicyValue.setValue(
                        loadBalancingPolicy.getDefaultValue());
                }

            } else {
                // this is used for default in the case the RT does not define
                // it but still the scalable model with networks resources used
                // is using it.
                loadBalancingPolicyValue.setValue("Lb_weighted");
            }

        }

        // get current port list
        DisplayField portListValue = (DisplayField)getChild(
            CHILD_PORT_LIST_VALUE);
        // Same rule as the policy: the port list field is filled only when it is empty.
        String currentPortListValue = (String)portListValue.getValue();

        if (currentPortListValue == null ||
            currentPortListValue.length() == 0) {

            ResourcePropertyStringArray portList =
                (ResourcePropertyStringArray)wizModel.getWizardValue("Port_list");
            if (portList != null) {
                if (portList.getValue() != null) {
                    // The array is shown as one comma-joined string, e.g. {"80/tcp","8080/tcp"}
                    // becomes "80/tcp,8080/tcp". validate splits it back on commas.
                    portListValue.setValue(StringUtil.join(
                        portList.getValue(),
                        ","));
                } else {
                    portListValue.setValue(StringUtil.join(
                        portList.getDefaultValue(),
                        ","));
                }
            } else {
                // An empty field here is later rejected by validate only if Port_list exists, and
                // when it is absent that property row is hidden at display time.
                portListValue.setValue("");
            }

        }

        // update the skip value
        String skipValue = (String)wizModel.getWizardValue("SkipValue");
        // A skip value stored by an earlier validate always takes precedence over the mode-based
        // default.
        if (skipValue != null) {
            ((DisplayField)getChild(CHILD_SKIP_VALUE)).setValue(skipValue);
        } else {
            // no skip value stored yet: don't skip in edit mode, skip otherwise
            String wizardMode = (String)wizModel.getWizardValue("WizardMode");
            if (wizardMode != null && wizardMode.equals("edit")) {
                ((DisplayField)getChild(CHILD_SKIP_VALUE)).setValue("false");
            } else {
                ((DisplayField)getChild(CHILD_SKIP_VALUE)).setValue("true");
            }
        }

    }

    /**
     * Part of the CCWizardPage contract: tells the wizard which fragment to include for this step.
     */
    public String getPageletUrl() {
        return PAGELET_URL;
    }

    /**
     * Runs on each rendering of the page. It only changes alert content and field visibility or
     * enabled state; it does not touch the wizard values except to clear the registration result.
     */
    public void beginComponentDisplay(DisplayEvent event)
        throws ModelControlException {

        GenericWizardModel wizModel = (GenericWizardModel)getDefaultModel();

        // get the result of resource type registration

        ExitStatus resourceTypeRegistrationResult[] = (ExitStatus[])wizModel.getWizardValue(
            "ResourceTypeRegistrationResult");
        // The registration result is present only when the previous step has just registered a
        // resource type, so the info alert appears once.
        if (resourceTypeRegistrationResult != null) {

            // get a resource I18n class
            CCI18N i18n = new CCI18N(getRequestContext(),
                "com.sun.cluster.spm.resources.Resources");

            // display mesage
            CCAlertInline alert = (CCAlertInline)getChild(CHILD_ALERT);

            // The summary is passed as a key, while the detail is built as HTML listing each
            // command that was run.
            alert.setValue(CCAlertInline.TYPE_INFO);
            alert.setSummary(
                "rgm.resource.wizard.step1.success.registration.summary");
            // format the invoked commands as the detail
            StringBuffer commandInvoked = new StringBuffer();
            // A small spacer image is placed ahead of the first command line.
            commandInvoked.append(
                "<div><img src=\"/com_sun_web_ui/images/other/dot.gif\"" +
                "width=\"10\" height=\"2\" alt=\"\"/></div>");
            for (int i = 0;
                i < resourceTypeRegistrationResult.length;
                i++) {
                ExitStatus e = resourceTypeRegistrationResult[i];
                // "<br>" goes between commands, not before the first one. For three results this
                // gives two separators.
                if (i != 0) {
                    commandInvoked.append("<br>");
                }
                commandInvoked.append("<span class=\"LblLev2Txt\">");
                commandInvoked.append(i18n.getMessage(
                    "action.commandInvoked.label"));
                commandInvoked.append(" </span>");
                commandInvoked.append(
                    "<span style=\"color:#000;font-family:monospace;" +
                    "font-weight:normal;\">");
                // Each ExitStatus's executed command arguments are joined with single spaces into
                // one displayed command line.
                commandInvoked.append(StringUtil.join(e.getCmdExecuted(), " "));
                commandInvoked.append("</span>");
            }
            alert.setDetail(commandInvoked.toString());

            // reset this value
            wizModel.setWizardValue("ResourceTypeRegistrationResult", null);

        }


        // disable UI elements based on the scalability
        Boolean currentScalable =
            ((ResourcePropertyBoolean)wizModel.getWizardValue(
                "Scalable")).getValue();
        // A resource state is read only in edit mode. In create mode it stays null, so none of the
        // tunability checks below disable anything.
        String wizardMode = (String)wizModel.getWizardValue("WizardMode");
        String resourceState = null;
        if (wizardMode != null && wizardMode.equals("edit")) {
            resourceState = (String)wizModel.getWizardValue("ResourceState");
        }

        // If the Scalable value itself is null, neither branch runs and the network, policy and
        // skip properties keep their default visibility.
        if (currentScalable != null) {

            if (!currentScalable.booleanValue()) {

                // hide pretty much everything about network resources
                propertySheetModel.setVisible(LOAD_BALANCING_POLICY_PROPERTY,
                    false);
                propertySheetModel.setVisible(
                    NETWORK_RESOURCES_PROPERTY_LABEL, false);
                propertySheetModel.setVisible(NETWORK_RESOURCES_PROPERTY,
                    false);
                // For a non-scalable resource the skip choice stays visible in create mode and is
                // hidden only when editing.
                if (wizardMode != null && wizardMode.equals("edit")) {
                    propertySheetModel.setVisible(SKIP_PROPERTY, false);
                }

            } else {

                // check if load balancing policy needs to be disabled
                ResourcePropertyString loadBalancingPolicy =
                    (ResourcePropertyString)wizModel.getWizardValue(
                        "Load_balancing_policy");
                if (loadBalancingPolicy != null) {
                    // A field is disabled when its tunable is At_creation, or When_disabled while
                    // the resource is enabled. Example: tunable When_disabled with state
                    // "disabled" stays editable.
                    String tunable = loadBalancingPolicy.getTunable().getValue();
                    if (resourceState != null) {
                        if (tunable.equals("At_creation") ||
                            (tunable.equals("When_disabled") &&
                            resourceState.equals("enabled"))) {
                            ((CCDropDownMenu)getChild(
                                CHILD_LOAD_BALANCING_POLICY_VALUE)).setDisabled(
                                true);
                        }
                    }
                } else {
                    // the resource type does not define it
                    propertySheetModel.setVisible(
                        LOAD_BALANCING_POLICY_PROPERTY, false);
                }

                // check if network resources need to be disabled
                ResourcePropertyStringArray networkResourcesUsed =
                    (ResourcePropertyStringArray)wizModel.getWizardValue(
                        "Network_resources_used");
                if (networkResourcesUsed != null) {
                    // Disabling works per row: each selection checkbox child is named by the
                    // table's checkbox prefix plus the row index, for every row the network model
                    // holds.
                    String tunable = networkResourcesUsed.getTunable().getValue();
                    if (resourceState != null) {
                        if (tunable.equals("At_creation") ||
                            (tunable.equals("When_disabled") &&
                            resourceState.equals("enabled"))) {
                            // get the CCActionTable
                            CCActionTable networkResourcesTable =
                                (CCActionTable)getChild(
                                    CHILD_NETWORK_RESOURCES_VALUE);
                            // for each row disable selection checkbox
                            for (int i = 0;
                                i < networkResourcesTableModel.getNumRows();
                                i++) {
                                ((CCCheckBox)networkResourcesTable.getChild(
                                    networkResourcesTable.CHILD_SELECTION_CHECKBOX + i)).setDisabled(
                                    true);
                            }
                        }
                    }
                } else {
                    propertySheetModel.setVisible(
                        NETWORK_RESOURCES_PROPERTY_LABEL, false);
                    propertySheetModel.setVisible(NETWORK_RESOURCES_PROPERTY,
                        false);
                }

                // Scalable resources never show the skip property.
                propertySheetModel.setVisible(SKIP_PROPERTY, false);

            }

        }

        // check if port list needs to be disabled
        ResourcePropertyStringArray portList = (ResourcePropertyStringArray)wizModel.getWizardValue(
            "Port_list");
        // The port list follows the same disable rule whatever the Scalable value.
        if (portList != null) {
            String tunable = portList.getTunable().getValue();
            if (resourceState != null) {
                if (tunable.equals("At_creation") ||
                    (tunable.equals("When_disabled") &&
                    resourceState.equals("enabled"))) {
                    ((CCTextField)getChild(CHILD_PORT_LIST_VALUE)).setDisabled(
                        true);
                }
            }
        } else {
            // When the type has no Port_list the property row is hidden, and validate skips it.
            propertySheetModel.setVisible(PORT_LIST_PROPERTY, false);
        }

    }

    /**
     * Returns true only when every edited value passes. On the first failure it sets an inline
     * alert, flags the property, and returns false so the wizard stays on this step. Values stored
     * before that failure remain in the wizard model.
     */
    public boolean validate(WizardEvent event) {

        GenericWizardModel wizModel = (GenericWizardModel)getDefaultModel();

        // get a resource I18n class
        CCI18N i18n = new CCI18N(getRequestContext(),
            "com.sun.cluster.spm.resources.Resources");

        // read the scalability and the resource state
        Boolean currentScalable =
            ((ResourcePropertyBoolean)wizModel.getWizardValue(
                "Scalable")).getValue();
        String wizardMode = (String)wizModel.getWizardValue("WizardMode");
        String resourceState = null;
        if (wizardMode != null && wizardMode.equals("edit")) {
            resourceState = (String)wizModel.getWizardValue("ResourceState");
        }

        // Network resources and load balancing are processed only for scalable resources.
        // Otherwise the skip flag is handled instead.
        if (currentScalable != null && currentScalable.booleanValue()) {

            // get the current table model
            ResourcePropertyStringArray networkResourcesUsed =
                (ResourcePropertyStringArray)wizModel.getWizardValue(
                    "Network_resources_used");
            if (networkResourcesUsed != null) {

                String tunable = networkResourcesUsed.getTunable().getValue();
                // The input is taken when creating (null state), when the property is tunable
                // Anytime, or when it is tunable When_disabled and the resource is disabled. This
                // is the opposite of the rule that disabled the field at display time.
                if (resourceState == null ||
                    tunable.equals("Anytime") ||
                    (tunable.equals("When_disabled") &&
                    resourceState.equals("disabled"))) {

                    // get the CCActionTable
                    CCActionTable networkResourcesTable = (CCActionTable)getChild(
                        CHILD_NETWORK_RESOURCES_VALUE);

                    try {
                        // Pulls the posted checkbox states into the table model. Exceptions are
                        // swallowed, so the loop below reads whatever selection the model then
                        // holds.
                        networkResourcesTable.restoreStateData();
                    } catch (Exception e) {
                    }

                    // get list of selected values
                    LinkedList networkResourceNameList = new LinkedList();
                    for (int i = 0;
                        i < networkResourcesTableModel.getNumRows();
                        i++) {
                        // The row index must be set before getValue, because getValue reads from
                        // the current row.
                        networkResourcesTableModel.setRowIndex(i);
                        if (networkResourcesTableModel.isRowSelected(i)) {
                            networkResourceNameList.add(
                                networkResourcesTableModel.getValue(
                                    TABLE_NETWORK_RESOURCES_FIELD_NAME));
                        }
                    }
                    // A scalable resource must use at least one network resource; with no row
                    // checked the step fails.
                    if (networkResourceNameList == null ||
                        networkResourceNameList.size() == 0) {
                        CCAlertInline alert = (CCAlertInline)getChild(
                            CHILD_ALERT);
                        alert.setValue(CCAlertInline.TYPE_ERROR);
                        alert.setSummary(
                            "rgm.error.input.summary");
                        alert.setDetail(
                            "rgm.resource.wizard.step2.error.noNetworkResource");
                        propertySheetModel.setErrorProperty(
                            NETWORK_RESOURCES_PROPERTY_LABEL, true);
                        return false;
                    }

                    String networkResourceNames[] =
                        (String[])(networkResourceNameList.toArray(
                            new String[0]));

                    try {
                        // The property may reject the array with IllegalArgumentException; the
                        // message shown is built from the property by ResourceUtil.
                        networkResourcesUsed.setValue(
                            networkResourceNames);
                    } catch (IllegalArgumentException a) {
                        CCAlertInline alert = (CCAlertInline)getChild(
                            CHILD_ALERT);
                        alert.setValue(CCAlertInline.TYPE_ERROR);
                        alert.setSummary(
                            "rgm.error.input.summary");
                        alert.setDetail(ResourceUtil.getPropertyErrorMsg(
                            networkResourcesUsed));
                        propertySheetModel.setErrorProperty(
                            NETWORK_RESOURCES_PROPERTY_LABEL, true);
                        return false;
                    }

                } else {
                    // When the property is not editable in the current state, any posted input is
                    // ignored and the property is reset to its default.
                    networkResourcesUsed.setValue(
                        networkResourcesUsed.getDefaultValue());
                }

                // if changed/exist update wizModel
                wizModel.setWizardValue("Network_resources_used",
                    networkResourcesUsed);

            }

            // update the load balancing policy
            ResourcePropertyString loadBalancingPolicy =
                (ResourcePropertyString)wizModel.getWizardValue(
                    "Load_balancing_policy");
            if (loadBalancingPolicy != null) {

                String tunable = loadBalancingPolicy.getTunable().getValue();
                // Same editability rule as for network resources.
                if (resourceState == null ||
                    tunable.equals("Anytime") ||
                    (tunable.equals("When_disabled") &&
                    resourceState.equals("disabled"))) {

                    // get load_balancing_value
                    String currentLoadBalancingPolicyValue = (String)((DisplayField)getChild(
                        CHILD_LOAD_BALANCING_POLICY_VALUE)).getValue();

                    // An empty policy is rejected with the generic input error detail followed by
                    // the property's localized name.
                    if (currentLoadBalancingPolicyValue == null ||
                        currentLoadBalancingPolicyValue.length() == 0) {
                        CCAlertInline alert = (CCAlertInline)getChild(
                            CHILD_ALERT);
                        String error =
                            i18n.getMessage("rgm.error.input.detail") +
                            "<BR>- " +
                            i18n.getMessage(
                                "rgm.resource.props.loadBalancingPolicy");
                        alert.setValue(CCAlertInline.TYPE_ERROR);
                        alert.setSummary(
                            "rgm.error.input.summary");
                        alert.setDetail(error);
                        propertySheetModel.setErrorProperty(
                            LOAD_BALANCING_POLICY_PROPERTY, true);
                        return false;
                    }

                    // CriticalValueChanged gives a two-pass confirmation. Absent or "false": the
                    // flag is set to "true" and saving proceeds. "true" with a changed policy: a
                    // warning is shown, the flag is set to "false" and false is returned. The next
                    // submit then proceeds. Example: stored X, user picks Y, Next shows the
                    // warning; Next again saves Y.
                    String ValueChanged = (String)wizModel.getWizardValue(
                        "CriticalValueChanged");
                    if (ValueChanged != null &&
                        ValueChanged.equals("true")) {
                        if (!loadBalancingPolicy.getValue().equals(
                            currentLoadBalancingPolicyValue)) {
                            CCAlertInline alert = (CCAlertInline)getChild(
                                CHILD_ALERT);
                            alert.setValue(CCAlertInline.TYPE_WARNING);
                            alert.setSummary(
                                "rgm.warning.change.summary");
                            alert.setDetail("rgm.warning.change.detail");
                            wizModel.setWizardValue(
                                "CriticalValueChanged",
                                "false");
                            return false;
                        }
                    } else {
                        wizModel.setWizardValue(
                            "CriticalValueChanged",
                            "true");
                    }

                    try {
                        // Network resources have already been stored at this point, so a rejection
                        // here leaves them saved while the policy is not.
                        loadBalancingPolicy.setValue(
                            currentLoadBalancingPolicyValue);
                    } catch (IllegalArgumentException a) {
                        CCAlertInline alert = (CCAlertInline)getChild(
                            CHILD_ALERT);
                        alert.setValue(CCAlertInline.TYPE_ERROR);
                        alert.setSummary(
                            "rgm.error.input.summary");
                        alert.setDetail(ResourceUtil.getPropertyErrorMsg(
                            loadBalancingPolicy));
                        propertySheetModel.setErrorProperty(
                            LOAD_BALANCING_POLICY_PROPERTY, true);
                        return false;
                    }

                } else {
                    loadBalancingPolicy.setValue(
                        loadBalancingPolicy.getDefaultValue());
                }

                // if changed/exists update wizModel
                wizModel.setWizardValue("Load_balancing_policy",
                    loadBalancingPolicy);

            }

        } else {

            // update the skip value
            String currentSkipValue = (String)((DisplayField)getChild(
                CHILD_SKIP_VALUE)).getValue();

            // The skip flag uses the same two-pass confirmation as the load balancing policy,
            // comparing against the previously stored SkipValue. The first time through there is
            // no stored value, so no warning is possible.
            String ValueChanged = (String)wizModel.getWizardValue(
                "CriticalValueChanged");
            if (ValueChanged != null && ValueChanged.equals("true")) {
                String oldSkipValue = (String)wizModel.getWizardValue(
                    "SkipValue");
                if (oldSkipValue != null) {
                    if (!oldSkipValue.equals(currentSkipValue)) {
                        CCAlertInline alert = (CCAlertInline)getChild(
                            CHILD_ALERT);
                        alert.setValue(CCAlertInline.TYPE_WARNING);
                        alert.setSummary(
                            "rgm.warning.change.summary");
                        alert.setDetail("rgm.warning.change.detail");
                        wizModel.setWizardValue(
                            "CriticalValueChanged",
                            "false");
                        return false;
                    }
                }
            } else {
                wizModel.setWizardValue(
                    "CriticalValueChanged",
                    "true");
            }

            // The flag is stored before the integer properties are reset, so other steps can read
            // it even when the port list below fails.
            wizModel.setWizardValue("SkipValue", currentSkipValue);

            // When skipping, every listed integer property present in the wizard model is reset to
            // its default, discarding any value set for it before.
            if (currentSkipValue.equals("true")) {
                // reset val to defVal for integer related values
                String integerProperties[] = {"Affinity_timeout",
                                              "Cheap_probe_interval", "Thorough_probe_interval",
                                              "Retry_count", "Retry_interval", "BOOT_TIMEOUT",
                                              "INIT_TIMEOUT", "FINI_TIMEOUT", "UPDATE_TIMEOUT",
                                              "START_TIMEOUT", "STOP_TIMEOUT", "VALIDATE_TIMEOUT",
                                              "MONITOR_START_TIMEOUT", "MONITOR_STOP_TIMEOUT",
                                              "MONITOR_CHECK_TIMEOUT", "PRENET_START_TIMEOUT",
                                              "POSTNET_STOP_TIMEOUT"};

                for (int i = 0; i < integerProperties.length; i++) {
                    ResourcePropertyInteger propInt =
                        (ResourcePropertyInteger)wizModel.getWizardValue(integerProperties[i]);
                    if (propInt != null) {
                        propInt.setValue(propInt.getDefaultValue());
                    }
                }

            }

        }

        // update the port list
        ResourcePropertyStringArray portList = (ResourcePropertyStringArray)wizModel.getWizardValue(
            "Port_list");
        if (portList != null) {

            String tunable = portList.getTunable().getValue();
            // Same editability rule as the other properties, applied whether or not the resource
            // is scalable.
            if (resourceState == null ||
                tunable.equals("Anytime") ||
                (tunable.equals("When_disabled") &&
                resourceState.equals("disabled"))) {

                // get port_list_value
                String currentPortListValue = (String)((DisplayField)getChild(
                    CHILD_PORT_LIST_VALUE)).getValue();

                if (currentPortListValue == null ||
                    currentPortListValue.length() == 0) {
                    CCAlertInline alert = (CCAlertInline)getChild(
                        CHILD_ALERT);
                    String error =
                        i18n.getMessage("rgm.error.input.detail") +
                        "<BR>- " +
                        i18n.getMessage(
                            "rgm.resource.props.portList");
                    alert.setValue(CCAlertInline.TYPE_ERROR);
                    alert.setSummary("rgm.error.input.summary");
                    alert.setDetail(error);
                    propertySheetModel.setErrorProperty(PORT_LIST_PROPERTY,
                        true);
                    return false;
                }

                // Splits on commas. StringTokenizer drops empty tokens and does not trim, so
                // "80/tcp,,8080/tcp" gives two entries and " 8080/tcp" keeps its leading space.
                StringTokenizer st = new StringTokenizer(
                    currentPortListValue, ",");
                LinkedList accumulate = new LinkedList();
                int i = 0;

                while (st.hasMoreTokens()) {
                    accumulate.add(st.nextToken());
                    i++;
                }

                String portListValues[] =
                    (String[])(accumulate.toArray(new String[0]));

                try {
                    // Any exception from setValue, not only IllegalArgumentException, is reported
                    // as a property input error.
                    portList.setValue(portListValues);
                } catch (Exception e) {
                    CCAlertInline alert = (CCAlertInline)getChild(
                        CHILD_ALERT);
                    alert.setValue(CCAlertInline.TYPE_ERROR);
                    alert.setSummary("rgm.error.input.summary");
                    alert.setDetail(ResourceUtil.getPropertyErrorMsg(
                        portList));
                    propertySheetModel.setErrorProperty(PORT_LIST_PROPERTY,
                        true);
                    return false;
                }

            } else {
                // A port list that cannot be changed in the current state is reset to its default.
                portList.setValue(portList.getDefaultValue());
            }

            // if changed/exists update wizModel
            wizModel.setWizardValue("Port_list", portList);

        }

        // update the strong dependencies list

        // get the CCActionTable
        CCActionTable strongDependenciesTable =
            (CCActionTable)getChild(CHILD_STRONG_DEPENDENCIES_VALUE);
        // get the CCActionTable
        CCActionTable weakDependenciesTable =
            (CCActionTable)getChild(CHILD_WEAK_DEPENDENCIES_VALUE);
        // get the CCActionTable
        CCActionTable restartDependenciesTable =
            (CCActionTable)getChild(CHILD_RESTART_DEPENDENCIES_VALUE);

        // Restores all three tables' posted selections. Exceptions are swallowed as for the
        // network table.
        try {
            strongDependenciesTable.restoreStateData();
            weakDependenciesTable.restoreStateData();
            restartDependenciesTable.restoreStateData();
        } catch (Exception e) {
        }

        // get list of selected values
        LinkedList strongDependenciesList = new LinkedList();
        // Collects names from checked rows in row order. For rows A, B, C with B and C checked the
        // result is ["B","C"]; with none checked it is an empty array, never null.
        for (int i = 0; i < strongDependenciesTableModel.getNumRows(); i++) {
            strongDependenciesTableModel.setRowIndex(i);
            if (strongDependenciesTableModel.isRowSelected(i)) {
                strongDependenciesList.add(
                    strongDependenciesTableModel.getValue(
                        TABLE_STRONG_DEPENDENCIES_FIELD_NAME));
            }
        }

        LinkedList weakDependenciesList = new LinkedList();
        for (int i = 0; i < weakDependenciesTableModel.getNumRows(); i++) {
            weakDependenciesTableModel.setRowIndex(i);
            if (weakDependenciesTableModel.isRowSelected(i)) {
                weakDependenciesList.add(
                    weakDependenciesTableModel.getValue(
                        TABLE_WEAK_DEPENDENCIES_FIELD_NAME));
            }
        }

        LinkedList restartDependenciesList = new LinkedList();
        for (int i = 0; i < restartDependenciesTableModel.getNumRows(); i++) {
            restartDependenciesTableModel.setRowIndex(i);
            if (restartDependenciesTableModel.isRowSelected(i)) {
                restartDependenciesList.add(
                    restartDependenciesTableModel.getValue(
                        TABLE_RESTART_DEPENDENCIES_FIELD_NAME));
            }
        }

        // set dependencies
        String sdn[] =
            (String[])(strongDependenciesList.toArray(new String[0]));
        // A missing property is created under the same key, so the dependencies are always stored,
        // even for a resource type that did not provide the property.
        ResourcePropertyStringArray sd =
            (ResourcePropertyStringArray)wizModel.getWizardValue(
                "Resource_dependencies");
        if (sd != null) {
            sd.setValue(sdn);
        } else {
            sd = new ResourcePropertyStringArray("Resource_dependencies",
                sdn);
        }
        wizModel.setWizardValue("Resource_dependencies", sd);

        String wdn[] =
            (String[])(weakDependenciesList.toArray(new String[0]));
        ResourcePropertyStringArray wd =
            (ResourcePropertyStringArray)wizModel.getWizardValue(
                "Resource_dependencies_weak");
        if (wd != null) {
            wd.setValue(wdn);
        } else {
            wd = new ResourcePropertyStringArray(
                "Resource_dependencies_weak", wdn);
        }
        wizModel.setWizardValue("Resource_dependencies_weak", wd);

        String rdn[] = (String[])(restartDependenciesList.toArray(
            new String[0]));
        ResourcePropertyStringArray rd =
            (ResourcePropertyStringArray)wizModel.getWizardValue(
                "Resource_dependencies_restart");
        if (rd != null) {
            rd.setValue(rdn);
        } else {
            rd = new ResourcePropertyStringArray(
                "Resource_dependencies_restart", rdn);
        }
        wizModel.setWizardValue("Resource_dependencies_restart", rd);

        // Reached only after every check passed and all values were written back to the wizard
        // model.
        return true;
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers can use it in expressions without a checked exception.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
