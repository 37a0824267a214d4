/*
 * Drives the first page of a wizard that adds or edits a cluster resource: a property sheet
 * collects the resource name, group, type, scalable flag, failover mode, description and project
 * name, and the results go into the shared GenericWizardModel. On every display,
 * beginComponentDisplay runs populatePropertySheetModel, which fills each empty field from the
 * wizard model's value, then its default value, then a fixed fallback. Changing the type goes
 * through handleTypeValueHrefRequest, which sets defaults taken from that type and redisplays the
 * page. validate reads "WizardMode": in edit mode it only stores failover mode, description and
 * project name, while in add mode it can register a pending resource type, checks the required
 * fields, tries the name against the RGM manager and copies the type's system and extension
 * properties into the model for later steps. MBean and component Class objects are loaded once and
 * kept in static fields.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.agent.rgm.ResourceTypeMBean;
import com.sun.cluster.agent.rgm.RgmManagerMBean;
import com.sun.cluster.agent.rgm.property.ResourceProperty;
import com.sun.cluster.agent.rgm.property.ResourcePropertyBoolean;
import com.sun.cluster.agent.rgm.property.ResourcePropertyEnum;
import com.sun.cluster.agent.rgm.property.ResourcePropertyInteger;
import com.sun.cluster.agent.rgm.property.ResourcePropertyString;
import com.sun.cluster.agent.rgm.property.ResourcePropertyStringArray;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.rgm.ResourceGroupUtil;
import com.sun.cluster.spm.rgm.ResourceUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.AttributeValueExp;
import javax.management.Query;
import javax.management.QueryExp;
import javax.servlet.ServletException;

/**
 * This class represents the first step of the Create New Resource Wizard, where the name and type
 * are entered.
 */

public class ResourceWizardInitialPageView extends RequestHandlingViewBase
        implements CCWizardPage {

    // Wizard Step Specific Values

    public static final String STEP_NAME = "ResourceWizardInitialPageView"; // NOI18N
    /**
     * Resource keys for this step's title, step-list name, instruction text, help prefix and
     * cancel message; they hold keys, not display text.
     */
    public static final String STEP_TITLE = "rgm.resource.wizard.step1.title"; // NOI18N
    public static final String STEP_TEXT = "rgm.resource.wizard.step1.name"; // NOI18N
    public static final String STEP_INSTRUCTION =
        "rgm.resource.wizard.step1.instruction"; // NOI18N
    public static final String STEP_HELP_PREFIX =
        "rgm.resource.wizard.step1.help"; // NOI18N
    public static final String STEP_CANCEL_MSG =
        "rgm.resource.wizard.step1.cancel.msg"; // NOI18N
    /**
     * Returned unchanged by getPageletUrl, so the wizard frame renders this step through that JSP.
     */
    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp"; // NOI18N

    // Child view names
    public static final String CHILD_CLOSE = "CloseWizardHiddenField"; // NOI18N
    /**
     * One inline alert shows every error and warning on this page: input errors, type lookup
     * failures, unregistered types and registration results.
     */
    public static final String CHILD_ALERT = "Alert"; // NOI18N
    /**
     * JATO routes a request on this href to handleTypeValueHrefRequest, by the
     * handle<ChildName>Request convention; the page uses it to refresh defaults when the type
     * changes.
     */
    public static final String CHILD_TYPE_VALUE_HREF = "TypeValueHref"; // NOI18N

    // Property Sheet Values

    public static final String CHILD_PROPERTYSHEET = "PropertySheet"; // NOI18N
    /**
     * Layout that createPropertySheetModel loads; the field names below must match the child names
     * declared in it, or createChild throws for them.
     */
    public static final String PROPERTYSHEET_XML_FILE =
        "/jsp/rgm/wizard/resourceWizardInitialStepPropertySheet.xml"; // NOI18N
    /**
     * These field names double as wizard-model keys for name, group and type, so a value stored
     * under CHILD_NAME_VALUE in validate is read back under the same key in
     * populatePropertySheetModel.
     */
    public static final String CHILD_NAME_VALUE = "NameValue"; // NOI18N
    public static final String CHILD_GROUP_VALUE = "GroupValue"; // NOI18N
    public static final String CHILD_TYPE_VALUE = "TypeValue"; // NOI18N
    public static final String CHILD_SCALABLE_VALUE = "ScalableValue"; // NOI18N
    public static final String CHILD_FAILOVER_MODE_VALUE =
        "FailoverModeValue"; // NOI18N
    public static final String CHILD_DESCRIPTION_VALUE =
        "DescriptionValue"; // NOI18N
    public static final String CHILD_PROJECT_NAME_VALUE =
        "ProjectNameValue"; // NOI18N

    // Data (Model) related values.

    public static final String CHILD_EXT_NAMES =
             "ExtPropertiesNames"; // NOI18N
    /**
     * Model key for a type name waiting for registration. validate stores it when the chosen type
     * is unregistered and reads and clears it on the next validate.
     */
    public static final String RT_TO_REGISTER =
             "ResourceTypeToRegister"; // NOI18N
    /**
     * Model key under which validate stores the ExitStatus array returned by the type
     * registration.
     */
    public static final String RT_REGISTRATION_RESULT =
             "ResourceTypeRegistrationResult"; // NOI18N
    /**
     * Model key that validate sets to "disabled" once the name has been accepted in add mode.
     */
    public static final String RESOURCE_STATE =
             "ResourceState"; // NOI18N

    // private members
    private static final String NAME_PROPERTY = "NameProperty"; // NOI18N
    /**
     * Property ids, together with NAME_PROPERTY, that validate passes to setErrorProperty to mark
     * a field in error.
     */
    private static final String TYPE_PROPERTY = "TypeProperty"; // NOI18N
    /**
     * Read-only field that shows the selected type's description, or nothing while the placeholder
     * is selected.
     */
    private static final String TYPE_HELP = "TypeHelp"; // NOI18N
    /**
     * Property hidden by populatePropertySheetModel when ResourceGroupUtil reports no project name
     * support.
     */
    private static final String PROJECT_NAME_PROPERTY = "ProjectNameProperty"; // NOI18N

    /**
     * Built once by the constructor and shared by registerChildren, createChild and the error
     * flags set in validate.
     */
    private CCPropertySheetModel propertySheetModel = null;
    /**
     * Created lazily by populatePropertySheetModel and kept for later redisplays of this instance;
     * validate uses its own local proxy instead.
     */
    private RgmManagerMBean rgm = null;

    /**
     * Creates the view under the step name.
     */
    public ResourceWizardInitialPageView(View parent, Model model) {
        // Delegates with STEP_NAME as the view name, so the wizard finds this page under its step
        // name.
        this(parent, model, STEP_NAME);

    }

    public ResourceWizardInitialPageView(View parent, Model model,
            String name) {

        super(parent, name);

        setDefaultModel(model);

        // Must run before registerChildren, which hands the property sheet's own fields to this
        // model; reversing the order would fail on a null model.
        createPropertySheetModel();

        registerChildren();

    }

    /**
     * Register child views (that are not part of the propertySheetModel).
     */
    protected void registerChildren() {

        // register child views
        // Property Sheet Child Views get registered through the
        // PropertySheetModel
        registerChild(CHILD_CLOSE,
            ccHiddenFieldClass != null ? ccHiddenFieldClass : (ccHiddenFieldClass = loadClass( "com.sun.web.ui.view.html.CCHiddenField"))
        ); // NOI18N
        // Each child class is taken from a static cache, and loadClass fills the cache on first
        // use; the ternary keeps later calls from loading it again.
        registerChild(CHILD_ALERT,
            ccAlertInlineClass != null ? ccAlertInlineClass
                                       : (ccAlertInlineClass = loadClass( "com.sun.web.ui.view.alert.CCAlertInline")));// NOI18N
        registerChild(CHILD_PROPERTYSHEET,
            ccPropertySheetClass != null ? ccPropertySheetClass
                                         : (ccPropertySheetClass = loadClass( "com.sun.web.ui.view.propertysheet.CCPropertySheet")));// NOI18N
        registerChild(CHILD_TYPE_VALUE_HREF,
            ccHrefClass != null ? ccHrefClass
                                : (ccHrefClass = loadClass( "com.sun.web.ui.view.html.CCHref"))); // NOI18N
        // Fields named in the property sheet XML are registered by the model itself; createChild
        // later builds them through the same model.
        propertySheetModel.registerChildren(this);

    }

    /**
     * Create this view's child components
     */
    protected View createChild(String name) {
        // Property Sheet Child Views get created through the
        // PropertySheetModel
        if (name.equals(CHILD_PROPERTYSHEET)) {
            // The sheet view gets the same model that registered its fields, so the fields it
            // renders are the ones createChild builds below.
            return new CCPropertySheet(this, propertySheetModel, name);
        }
        if (name.equals(CHILD_CLOSE)) {
            return new CCHiddenField(this, name, null); // NOI18N
        }
        if (name.equals(CHILD_ALERT)) {
            return new CCAlertInline(this, name, null); // NOI18N
        }
        if (name.equals(CHILD_TYPE_VALUE_HREF)) {
            return new CCHref(this, name, null); // NOI18N
        }
        // These fields get created by the property sheet model
        if (propertySheetModel != null &&
                propertySheetModel.isChildSupported(name)) {
            // Any name not handled above is built by the property sheet model if the XML declares
            // it, for example NameValue or TypeValue.
            return propertySheetModel.createChild(this, name);
        }

        // Reached only for a name neither registered here nor declared in the XML.
        throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");

    }

    /**
     * create the property sheet model, which describes the property sheet components.
     */
    private void createPropertySheetModel() {

        // Reads the XML through the servlet context of the current request, so a view can only be
        // built while a JATO request context is active.
        propertySheetModel =
            new CCPropertySheetModel(
                RequestManager.getRequestContext().getServletContext(),
                PROPERTYSHEET_XML_FILE);

    }

    /*
     * populate the property sheet model. This gets called whenever the page is
     * redisplayed.
     */
    private void populatePropertySheetModel() {

        // The default model must be a GenericWizardModel; getWizardValue reads values stored in
        // earlier passes, getWizardDefaultValue the values the wizard was opened with.
        GenericWizardModel model = (GenericWizardModel)getDefaultModel();
        String mode = (String)model.getWizardValue("WizardMode"); // NOI18N

        // A missing mode counts as add mode, the same rule beginComponentDisplay and validate use.
        if (mode == null)
            mode = "add"; // NOI18N

        if (mode.equals("add")) { // NOI18N
            // populate the type menu with the resource types of the cluster.
            CCDropDownMenu dd = null;
            OptionList ol = new OptionList();
            // Placeholder option whose value "ignoreMe" stands for no type chosen; the help text
            // is cleared for it and validate rejects it as a missing type.
            ol.add(new CCOption("rgm.empty", "ignoreMe", false));

            // in a scalable group only non-failover types are enabled
            try {
                // The target group comes from the wizard's default values, so the menu is built
                // for the group the wizard was opened on.
                String rgName =
                    (String)model.getWizardDefaultValue(CHILD_GROUP_VALUE);
                ResourceGroupMBean rgMBean =
                    (ResourceGroupMBean)MBeanModel.getMBeanSnapshotProxy(
                            RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
                            resourceGroupMBeanClass != null ? resourceGroupMBeanClass
                                                            : (resourceGroupMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceGroupMBean")), rgName);

                Set<String> scalableTypes = null;

                // For a scalable group, scalableTypes holds the types whose Failover attribute is
                // false; for any other mode it stays null and no type is filtered.
                if (rgMBean.getMode().equals(
                            ResourceGroupModeEnum.SCALABLE)) {
                    QueryExp query =
                        Query.eq(
                            new AttributeValueExp("Failover"), // NOI18N
                            Query.value(false));
                    scalableTypes =
                        MBeanModel.getInstanceNames(RequestManager.getRequestContext(),
                            SpmUtil.getClusterEndpoint(),
                            resourceTypeMBeanClass != null ? resourceTypeMBeanClass
                                                           : (resourceTypeMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceTypeMBean")), query);
                }

                // Build the list of resource types based on
                // installed resource types.
                Set<String> types =
                    MBeanModel.getInstanceNames(RequestManager.getRequestContext(),
                        SpmUtil.getClusterEndpoint(),
                        resourceTypeMBeanClass != null ? resourceTypeMBeanClass
                                                       : (resourceTypeMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceTypeMBean")), null); // get all
                // Each type gets an option; the boolean argument is true only when a scalable
                // group's filter excludes it. Example: in a scalable group with failover type A
                // and non-failover type B, scalableTypes is {B}, so A gets true and B false.
                for (String t : types) {
                    if (scalableTypes == null || scalableTypes.contains(t))
                        ol.add(new CCOption(t, t, false));
                    else
                        ol.add(new CCOption(t, t, true));
                }
            } catch (IOException e) {
                // An IOException from either lookup adds a single error option with value "error"
                // after the placeholder; options added before the failure are kept.
                ol.add(new CCOption("Unable to retrieve types", "error",
                        true));
            }
            dd = (CCDropDownMenu)getChild(CHILD_TYPE_VALUE);
            dd.setOptions(ol);

            // The selection is chosen in order: the value just posted, the type stored in the
            // wizard model, and finally the "ignoreMe" placeholder.
            String type = (String)dd.getValue();

            if ((type == null) || (type.length() == 0)) {
                type = (String)model.getWizardValue(CHILD_TYPE_VALUE);
                if ((type == null) || (type.length() == 0)) {
                    type = "ignoreMe";
                }
            }

            dd.setValue(type);
        } else { // edit mode. Only one option.
            // In edit mode the menu offers just the current type, so the disabled menu still shows
            // it.
            CCDropDownMenu dd = (CCDropDownMenu)getChild(CHILD_TYPE_VALUE);
            String type = (String)dd.getValue();

            if ((type == null) || (type.length() == 0)) {
                type = (String)model.getWizardValue(CHILD_TYPE_VALUE);
                // Only null falls through to the default value here, so an empty type stored in
                // the model is kept as the selection.
                if (type == null) {
                    type =
                        (String)model.getWizardDefaultValue(
                                CHILD_TYPE_VALUE);
                }
            }
            OptionList ol = new OptionList(new String[] { type },
                    new String[] { type });
            dd.setOptions(ol);
            dd.setValue(type);
        }

        // typeHelp
        String type =
            (String)((CCDropDownMenu)getChild(CHILD_TYPE_VALUE)).getValue();

        // Any exception while looking up the description is caught and ignored, and the help field
        // keeps its earlier value.
        if (type.equals("ignoreMe")) {
            ((DisplayField)getChild(TYPE_HELP)).setValue("");
        } else {

            try {
                ResourceTypeMBean rt =
                    (ResourceTypeMBean)MBeanModel.getMBeanProxy(
                            RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
                            resourceTypeMBeanClass != null ? resourceTypeMBeanClass
                                                           : (resourceTypeMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceTypeMBean")), type, false);
                ((DisplayField)getChild(TYPE_HELP)).setValue(rt.getDescription());

            } catch (Exception e) {
            }
        }

        // if any fields are null, set their values from either
        // the wizard model, or from the model's default values

        String[] stringFieldNames =
            new String[] { CHILD_NAME_VALUE, CHILD_GROUP_VALUE };

        // Name and group follow the same order: posted value, then wizard-model value, then the
        // wizard's default value, which may also be null.
        for (int i = 0; i < stringFieldNames.length; i++) {
            DisplayField f = (DisplayField)getChild(stringFieldNames[i]);
            String s = (String)f.getValue();

            if ((s == null) || (s.length() == 0)) {
                s = (String)model.getWizardValue(stringFieldNames[i]);

                if (s != null) {
                    f.setValue(s);
                } else {
                    s = (String)model.getWizardDefaultValue(stringFieldNames[i]);
                    f.setValue(s);
                }
            }
        }

        // scalable
        DisplayField f = (DisplayField)getChild(CHILD_SCALABLE_VALUE);
        String s = (String)f.getValue();

        // The scalable radio button takes the stored "Scalable" property's value, then its default
        // value, and with no property at all "true".
        if ((s == null) || (s.length() == 0)) {
            ResourcePropertyBoolean p =
                (ResourcePropertyBoolean)model.getWizardValue(
                         "Scalable"); // NOI18N
            if (p != null) {

                if (p.getValue() != null) {
                    f.setValue(p.getValue().toString());
                } else {
                    f.setValue(p.getDefaultValue().toString());
                }

            } else {
                f.setValue("true"); // NOI18N
            }
        }

        // Failover mode
        f = (DisplayField)getChild(CHILD_FAILOVER_MODE_VALUE);
        s = (String)f.getValue();

        // Same fallback order for failover mode, ending at "NONE" when no "Failover_mode" property
        // is stored yet.
        if ((s == null) || (s.length() == 0)) {
            ResourcePropertyEnum p =
                (ResourcePropertyEnum)model.getWizardValue(
                        "Failover_mode"); // NOI18N

            if (p != null) {

                if (p.getValue() != null) {
                    f.setValue(p.getValue());
                } else {
                    f.setValue(p.getDefaultValue());
                }

            } else {
                f.setValue("NONE"); // NOI18N
            }
        }

        // description
        f = (DisplayField)getChild(CHILD_DESCRIPTION_VALUE);
        s = (String)f.getValue();

        // The description falls back to an empty string when the model holds no "R_description"
        // property.
        if ((s == null) || (s.length() == 0)) {
            ResourcePropertyString p =
                (ResourcePropertyString)model.getWizardValue(
                        "R_description"); // NOI18N
            if (p != null) {

                if (p.getValue() != null) {
                    f.setValue(p.getValue());
                } else {
                    f.setValue(p.getDefaultValue());
                }

            } else {
                f.setValue(""); // NOI18N
            }
        }

        // Project name.
        if (ResourceGroupUtil.isProjectNameSupported()) {
            CCDropDownMenu dd = null;

            try {

                // The proxy is fetched on the first display only and reused on later redisplays of
                // this view instance.
                if (rgm == null) {

                    rgm =
                        (RgmManagerMBean)MBeanModel.getMBeanProxy(
                                getRequestContext(),
                                SpmUtil.getClusterEndpoint(),
                                rgmManagerMBeanClass != null ? rgmManagerMBeanClass
                                                             : (rgmManagerMBeanClass = loadClass( "com.sun.cluster.agent.rgm.RgmManagerMBean")),
                                null);

                }

                OptionList options = new OptionList();

                // Blank first option with an empty value, so the project may be left unset.
                options.add(new CCOption("rgm.empty", "")); // NOI18N

                // The double cast turns the raw set returned by getProjectNames into a Set of
                // String; the entries are assumed to be strings.
                Set<String> projectNames = (Set<String>)(Set)rgm.getProjectNames();

                for (String s1 : projectNames) {
                    options.add(new CCOption(s1, s1));
                }

                dd = (CCDropDownMenu)getChild(CHILD_PROJECT_NAME_VALUE);
                dd.setOptions(options);
            } catch (Exception e) {

                // On any failure the page shows an input error and returns before the project
                // selection is restored, leaving the menu without options set by this pass.
                CCAlertInline a = (CCAlertInline)getChild(CHILD_ALERT);

                a.setValue("error"); // NOI18N
                a.setSummary("rgm.error.input.summary");
                propertySheetModel.setErrorProperty(NAME_PROPERTY, true);

                return;

            }

            // With no posted project, the selection comes from the stored "Resource_project_name"
            // property's value, then its default value, then the empty option.
            String pname = (String)dd.getValue();

            if ((pname == null) || (pname.length() == 0)) {
                ResourcePropertyString p =
                    (ResourcePropertyString)model.getWizardValue(
                            "Resource_project_name"); // NOI18N
                if (p != null) {

                    if (p.getValue() != null) {
                        dd.setValue(p.getValue());
                    } else {
                        dd.setValue(p.getDefaultValue());
                    }

                } else {
                    dd.setValue(""); // NOI18N
                }
            }
        } else {
            propertySheetModel.setVisible(PROJECT_NAME_PROPERTY, false);
        }



    }

    /**
     * @exclude method invoked when the type menu option changes
     */
    public void handleTypeValueHrefRequest(RequestInvocationEvent event)
            throws ServletException, IOException {
        // Runs when the type menu changes; it overwrites the scalable, failover mode, help,
        // description and project fields with values taken from the newly selected type.
        String type =
            (String)((CCDropDownMenu)getChild(CHILD_TYPE_VALUE)).getValue();

        // For the placeholder, the type-dependent fields go back to the same fallbacks
        // populatePropertySheetModel uses.
        if (type.equals("ignoreMe")) {
            ((DisplayField)getChild(CHILD_SCALABLE_VALUE)).setValue("true"); // NOI18N
            ((DisplayField)getChild(CHILD_FAILOVER_MODE_VALUE)).setValue("NONE"); // NOI18N
            ((DisplayField)getChild(TYPE_HELP)).setValue("");
        } else {

            try {
                ResourceTypeMBean rt =
                    (ResourceTypeMBean)MBeanModel.getMBeanProxy(
                            RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
                            resourceTypeMBeanClass != null ? resourceTypeMBeanClass
                                                           : (resourceTypeMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceTypeMBean")), type, false);
                ((DisplayField)getChild(TYPE_HELP)).setValue(rt.getDescription());

                // The scalable flag is "true" unless the type reports isFailover, so a failover
                // type starts as non-scalable.
                String s = "true"; // NOI18N

                if (rt.isFailover()) {
                    s = "false"; // NOI18N
                }

                ((DisplayField)getChild(CHILD_SCALABLE_VALUE)).setValue(s);

                // The failover mode default is taken from the type's own "Failover_mode" system
                // property, or "NONE" when the type defines none.
                List<ResourceProperty> properties = rt.getSystemProperties();
                ResourcePropertyEnum fm =
                    (ResourcePropertyEnum)ResourceUtil.getProperty(properties,
                        "Failover_mode"); // NOI18N

                if (fm != null)
                    ((DisplayField)getChild(CHILD_FAILOVER_MODE_VALUE)).setValue(fm.getDefaultValue());
                else
                    ((DisplayField)getChild(CHILD_FAILOVER_MODE_VALUE)).setValue("NONE");

                // set default description.
                String description = null;
                String failOverModeString = null;

                // Builds the default description from the scalable flag and the type. Example:
                // failover type SUNW.LogicalHostname gives "Failover network resource for
                // SUNW.LogicalHostname"; a non-failover type X gives "Scalable data service
                // resource for X".
                if (s.equals("true")) { // NOI18N
                    failOverModeString = (new String("Scalable ")); // NOI18N
                } else {
                    failOverModeString = (new String("Failover ")); // NOI18N
                }

                if (type.equals("SUNW.LogicalHostname") || // NOI18N
                        type.equals("SUNW.SharedAddress")) { // NOI18N
                    failOverModeString += ("network ");
                } else {
                    failOverModeString += ("data service ");
                }

                failOverModeString += ("resource for " + type);
                description = failOverModeString;
                ((DisplayField)getChild(CHILD_DESCRIPTION_VALUE)).setValue(
                    description);

                // set default project name.
                if (ResourceGroupUtil.isProjectNameSupported()) {
                    // The project field gets the type's default "Resource_project_name" value, and
                    // only when the cluster supports project names and the type has that property.
                    ResourcePropertyString rps =
                        (ResourcePropertyString)ResourceUtil.getProperty(
                                rt.getSystemProperties(),
                                "Resource_project_name"); // NOI18N

                    if (rps != null)
                        ((DisplayField)getChild(CHILD_PROJECT_NAME_VALUE)).setValue(
                            (String)rps.getDefaultValue());
                }
            } catch (Exception e) {
                // Any failure prints the stack trace and shows a type error; fields set before the
                // failure keep their new values.
                e.printStackTrace();

                CCAlertInline a = (CCAlertInline)getChild(CHILD_ALERT);
                a.setValue("error"); // NOI18N
                a.setSummary("error.title");
                a.setDetail(
                    "rgm.resource.wizard.error.type", // NOI18N
                    new String[] { type });
            }
        }

        // Forwarding redisplays the page, which runs populatePropertySheetModel again; because the
        // fields set here are no longer empty, it keeps them instead of reloading stored values.
        getParentViewBean().forwardTo(getRequestContext());

    }

    // CCWizardPage implementation ---
    public String getPageletUrl() {
        return PAGELET_URL;
    }

    /**
     * The sheet is filled first so the edit-mode disabling below acts on fields that already hold
     * their values.
     */
    public void beginComponentDisplay(DisplayEvent event) throws ModelControlException {
        populatePropertySheetModel();

        // The mode is read again here; after the edit check, the close hidden field is reset to
        // "false" on every display.
        GenericWizardModel model = (GenericWizardModel)getDefaultModel();
        String mode = (String)model.getWizardValue("WizardMode"); // NOI18N

        if (mode == null) {
            mode = "add"; // NOI18N
        }

        // in edit mode the name, type and scalable fields can't be changed
        // add mode is the default

        if (mode.equals("edit")) { // NOI18N
            ((CCTextField)getChild(CHILD_NAME_VALUE)).setDisabled(true);
            ((CCDropDownMenu)getChild(CHILD_TYPE_VALUE)).setDisabled(true);
            ((CCRadioButton)getChild(CHILD_SCALABLE_VALUE)).setDisabled(true);
        }

        ((CCHiddenField)getChild(CHILD_CLOSE)).setValue(Boolean.FALSE.toString());
    }

    // Checks the entered values and stores them in the wizard model
    public boolean validate(WizardEvent event) {

        GenericWizardModel model = (GenericWizardModel)getDefaultModel();
        // When no mode is stored, validate takes the add branch, as the display code does.
        String mode = (String)model.getWizardValue("WizardMode"); // NOI18N

        if (mode == null) {
            mode = "add"; // NOI18N
        }

        // Read before the mode branch because both branches store these three values.
        String failoverMode =
            (String)((CCDropDownMenu)getChild(CHILD_FAILOVER_MODE_VALUE)).getValue();
        String description =
            (String)((CCTextField)getChild(CHILD_DESCRIPTION_VALUE)).getValue();
        String projectName =
            (String)((CCDropDownMenu)getChild(CHILD_PROJECT_NAME_VALUE)).getValue();

        // In edit mode the name and type come from the wizard's default values, since their fields
        // are disabled and cannot change.
        if (!mode.equals("add")) { // NOI18N
            // Note: edit mode doesn't register types. So, no need to check
            // for unregistered resources in edit mode.
            model.setWizardValue(CHILD_NAME_VALUE,
                    model.getWizardDefaultValue(CHILD_NAME_VALUE));
            model.setWizardValue(CHILD_TYPE_VALUE,
                    model.getWizardDefaultValue(CHILD_TYPE_VALUE));

            // An existing stored property is updated in place; otherwise a new enum property is
            // built with the modes NONE, SOFT and HARD and the chosen value.
            ResourcePropertyEnum failoverModeProperty =
                (ResourcePropertyEnum)model.getWizardValue(
                        "Failover_mode"); // NOI18N
            List<String> modes = new LinkedList<String>();

            modes.add("NONE"); // NOI18N
            modes.add("SOFT"); // NOI18N
            modes.add("HARD"); // NOI18N

            if (failoverModeProperty == null) {
                failoverModeProperty =
                    new ResourcePropertyEnum("Failover_mode", // NOI18N
                        false, false, null, null, modes, null, failoverMode);
            } else {
                failoverModeProperty.setValue(failoverMode);
            }

            model.setWizardValue("Failover_mode", // NOI18N
                failoverModeProperty);

            ResourcePropertyString descriptionProperty =
                (ResourcePropertyString)model.getWizardValue(
                        "R_description"); // NOI18N

            // Description and project name follow the same rule: update the stored property or
            // create one holding the field's value.
            if (descriptionProperty == null) {
                descriptionProperty =
                    new ResourcePropertyString("R_description", // NOI18N
                        description);
            } else {
                descriptionProperty.setValue(description);
            }

            model.setWizardValue("R_description", // NOI18N
                descriptionProperty);

            if (ResourceGroupUtil.isProjectNameSupported()) {
                ResourcePropertyString projectNameProperty =
                    (ResourcePropertyString)model.getWizardValue(
                            "Resource_project_name"); // NOI18N

                if (projectNameProperty == null) {
                    projectNameProperty =
                        new ResourcePropertyString(
                            "Resource_project_name", projectName); // NOI18N
                } else {
                    projectNameProperty.setValue(projectName);
                }

                model.setWizardValue("Resource_project_name", // NOI18N
                    projectNameProperty);
            }

            // Edit mode performs no checks and always lets the wizard move on.
            return true;
        } else {
            // Message source used to build the localized detail text for missing required fields.
            CCI18N i18n = new CCI18N(getRequestContext(),
                    "com.sun.cluster.spm.resources.Resources"); // NOI18N
            String name =
                (String)((CCTextField)getChild(CHILD_NAME_VALUE)).getValue();
            String type =
                (String)((CCDropDownMenu)getChild(CHILD_TYPE_VALUE)).getValue();
            String scalable =
                (String)((CCRadioButton)getChild(CHILD_SCALABLE_VALUE)).getValue();

            // register on-the-fly when registration was requested for
            // the type that is selected now.
            String resourceTypeToRegister =
                (String)model.getWizardValue(RT_TO_REGISTER);
            // Registration runs only on the validate after an unregistered-type warning, and only
            // while the same type is still selected. Example: choosing unregistered T stores T and
            // returns false; pressing next again with T selected registers T here.
            if (resourceTypeToRegister != null &&
                resourceTypeToRegister.equals(type)) {
                ExitStatus[] result = null;
                try {
                    result =
                        ((RgmManagerMBean)MBeanModel.getMBeanProxy(
                            getRequestContext(),
                            SpmUtil.getClusterEndpoint(),
                            rgmManagerMBeanClass != null ? rgmManagerMBeanClass
                                                         : (rgmManagerMBeanClass = loadClass( "com.sun.cluster.agent.rgm.RgmManagerMBean")),
                                null))
                            .registerResourceType(resourceTypeToRegister);

                    // The registration result is stored, the pending type cleared, and each exit
                    // status appended to "CommandList", which is created on first use.
                    model.setWizardValue(RT_REGISTRATION_RESULT,
                            result);
                    model.setWizardValue(RT_TO_REGISTER, null);

                    List<ExitStatus> commandList =
                        (List<ExitStatus>)model.getWizardValue(
                                "CommandList"); // NOI18N

                    if (commandList == null)
                        commandList = new LinkedList<ExitStatus>();

                    for (int i=0; i < result.length; i++)
                        commandList.add(result[i]);

                    model.setWizardValue("CommandList", // NOI18N
                        commandList);
                } catch (CommandExecutionException e) {
                    // After any of these alerts validation continues with the checks below, which
                    // can replace the alert.
                    setAlert("rgm.resource.wizard.step1.error.registration.summary", // NOI18N
                        new String[] { resourceTypeToRegister },
                        e.getExitStatusArray());

                } catch (IllegalArgumentException ie) {
                    // result is still null when registerResourceType threw, and setAlert treats
                    // null as an empty list of commands.
                    setAlert("action.error.executed.summary", null, // NOI18N
                        result);

                } catch (IOException io) {
                    setAlert("rgm.resource.wizard.step1.error.registration.summary", // NOI18N
                        new String[] { resourceTypeToRegister }, result);

                } catch (Exception e) {
                    setAlert("action.error.executed.summary", null, // NOI18N
                        result);

                }

            } else {

                // the selected type is not the one pending registration,
                // so drop the pending registration.
                model.setWizardValue(RT_TO_REGISTER,
                        null);
            }

            // check the required fields

            int invalidField = 0;
            // The detail text gains one "<BR>- label" line per missing field. Example: with name
            // and type both empty it ends with the name label line and then the type label line,
            // and both properties are flagged.
            String s = i18n.getMessage("rgm.error.input.detail"); // NOI18N

            if ((name == null) || (name.length() == 0)) {
                invalidField = 1;
                s += "<BR>- " + i18n.getMessage("rgm.resource.props.name"); // NOI18N
                propertySheetModel.setErrorProperty(NAME_PROPERTY, true);
            }

            // The placeholder "ignoreMe" counts as a missing type, as does a null or empty value.
            if ((type == null) || (type.length() == 0) ||
                    type.equals("ignoreMe")) { // NOI18N
                invalidField = 1;
                s += "<BR>- " + i18n.getMessage("rgm.resource.props.type"); // NOI18N
                propertySheetModel.setErrorProperty(TYPE_PROPERTY, true);
            }

            // Any missing field stops validation here with one combined alert, before the name or
            // type is sent to the cluster.
            if (invalidField != 0) {

                CCAlertInline a = (CCAlertInline)getChild(CHILD_ALERT);

                a.setValue("error"); // NOI18N
                a.setSummary("rgm.error.input.summary");
                a.setDetail(s);

                return false;
            }

            // This local proxy hides the rgm field; the field is used only by the display code.
            RgmManagerMBean rgm = null;

            // Check if the specified resource name already exists

            try {

                rgm =
                    (RgmManagerMBean)MBeanModel.getMBeanProxy(
                            getRequestContext(), SpmUtil.getClusterEndpoint(),
                            rgmManagerMBeanClass != null ? rgmManagerMBeanClass
                                                         : (rgmManagerMBeanClass = loadClass( "com.sun.cluster.agent.rgm.RgmManagerMBean")),
                            null);
                // Any exception from this call is reported as the name already existing and flags
                // the name field.
                rgm.addResource(name, null, type, null, null, false);
            } catch (Exception e) {

                CCAlertInline a = (CCAlertInline)getChild(CHILD_ALERT);

                a.setValue("error"); // NOI18N
                a.setSummary("rgm.error.input.summary");
                a.setDetail(
                    "rgm.resource.wizard.step1.error.existing.detail", // NOI18N
                    new String[] { name });
                propertySheetModel.setErrorProperty(NAME_PROPERTY, true);

                return false;
            }

            // add this name and type to the wizard model
            model.setWizardValue(CHILD_NAME_VALUE, name);
            model.setWizardValue(CHILD_TYPE_VALUE, type);
            // add the state of the new resource ("disabled")
            model.setWizardValue(RESOURCE_STATE,
                "disabled"); // NOI18N

            // A snapshot of the selected type supplies its registration state, failover flag and
            // property lists.
            try {
                ResourceTypeMBean rt =
                    (ResourceTypeMBean)MBeanModel.getMBeanSnapshotProxy(
                            RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
                            resourceTypeMBeanClass != null ? resourceTypeMBeanClass
                                                           : (resourceTypeMBeanClass = loadClass( "com.sun.cluster.agent.rgm.ResourceTypeMBean")), type);
                // An unregistered type stops this pass with a warning; storing RT_TO_REGISTER
                // makes the next validate register it.
                if (!rt.isRegistered()) {// unregistered. do on the fly registration
                    CCAlertInline a =
                        (CCAlertInline)getChild(CHILD_ALERT);

                    a.setValue("warning"); // NOI18N
                    a.setSummary(
                        "rgm.resource.wizard.step1.error.unregistered.summary"); // NOI18N
                    a.setDetail(
                        "rgm.resource.wizard.step1.error.unregistered.detail", // NOI18N
                        new String[] { type });

                    // store the resource type name, so that the next
                    // validation registers it on the fly.
                    model.setWizardValue(RT_TO_REGISTER,
                        type);

                    return false;
                } else if (rt.isFailover() && scalable.equals("true")) { // NOI18N
                    // A failover type cannot be created as scalable; the user must change the
                    // scalable choice or the type.
                    CCAlertInline a =
                        (CCAlertInline)getChild(CHILD_ALERT);

                    a.setValue("error"); // NOI18N
                    a.setSummary("rgm.error.input.summary");
                    a.setDetail(
                        "rgm.resource.wizard.step1.error.notScalableType", // NOI18N
                        new String[] { type });

                    return false;
                } else { // setting default values

                    // The type's system and extension properties become the starting values for
                    // the wizard's later steps.
                    List<ResourceProperty> properties =
                        rt.getSystemProperties();
                    List<ResourceProperty> extProperties =
                        rt.getExtProperties();

                    // Scalable, failover mode and description reuse the type's property objects
                    // when the type defines them and set the values entered on this page into
                    // them.
                    ResourcePropertyBoolean rppb =
                        (ResourcePropertyBoolean)ResourceUtil.getProperty(
                            properties, "Scalable"); // NOI18N

                    if (rppb == null) {
                        rppb =
                            new ResourcePropertyBoolean(
                                    "Scalable", // NOI18N
                                    Boolean.valueOf(scalable));
                    } else {
                        rppb.setValue(Boolean.valueOf(scalable));
                    }

                    model.setWizardValue("Scalable", rppb); // NOI18N

                    // Failover mode
                    ResourcePropertyEnum rppe =
                        (ResourcePropertyEnum)ResourceUtil.getProperty(
                            properties, "Failover_mode"); // NOI18N
                    List<String> modes = new LinkedList<String>();

                    modes.add("NONE"); // NOI18N
                    modes.add("SOFT"); // NOI18N
                    modes.add("HARD"); // NOI18N

                    if (rppe == null) {
                        rppe =
                            new ResourcePropertyEnum(
                                "Failover_mode", false, // NOI18N
                                false, null, null, modes, null, failoverMode);
                    } else {
                        rppe.setValue(failoverMode);
                    }

                    model.setWizardValue("Failover_mode", rppe); // NOI18N

                    // Description
                    ResourcePropertyString rpps =
                        (ResourcePropertyString)ResourceUtil.getProperty(
                            properties, "R_description"); // NOI18N

                    if (rpps == null) {
                        rpps =
                            new ResourcePropertyString(
                                    "R_description", description); // NOI18N
                    } else {
                        rpps.setValue(description);
                    }

                    model.setWizardValue("R_description", rpps); // NOI18N

                    // Project name. Retrieve only if cluster supports it.
                    if (ResourceGroupUtil.isProjectNameSupported()) {
                        rpps =
                            (ResourcePropertyString)ResourceUtil.getProperty(
                                properties,
                                "Resource_project_name"); // NOI18N

                        if (rpps == null) {
                            rpps =
                                new ResourcePropertyString(
                                    "Resource_project_name", projectName); // NOI18N
                        } else {
                            rpps.setValue(projectName);
                        }

                        model.setWizardValue("Resource_project_name", // NOI18N
                            rpps);
                    }

                    // Port_list is stored as the type defines it, or as null when the type has no
                    // such property.
                    model.setWizardValue("Port_list", // NOI18N
                        (ResourcePropertyStringArray)ResourceUtil.getProperty(
                            properties, "Port_list")); // NOI18N

                    // Load balancing properties only for scalable resources
                    if (scalable.equals("true")) { // NOI18N
                        // The three load balancing properties are stored only when the resource is
                        // scalable; for a failover resource those model keys are left unchanged.
                        model.setWizardValue("Load_balancing_policy", // NOI18N
                            (ResourcePropertyString)ResourceUtil.getProperty(
                                properties, "Load_balancing_policy")); // NOI18N
                        model.setWizardValue("Network_resources_used", // NOI18N
                            (ResourcePropertyStringArray)ResourceUtil.getProperty(
                                properties, "Network_resources_used")); // NOI18N
                        model.setWizardValue("Load_balancing_weights", // NOI18N
                            (ResourcePropertyStringArray)ResourceUtil.getProperty(
                                properties, "Load_balancing_weights")); // NOI18N
                    }

                    // Integer properties copied from the type; a name the type does not define is
                    // stored as null.
                    String [] propNames = new String [] {
                        "Affinity_timeout", // NOI18N
                        "Cheap_probe_interval", // NOI18N
                        "Thorough_probe_interval", // NOI18N
                        "Retry_count", // NOI18N
                        "Retry_interval", // NOI18N
                        "BOOT_TIMEOUT", // NOI18N
                        "INIT_TIMEOUT", // NOI18N
                        "FINI_TIMEOUT", // NOI18N
                        "UPDATE_TIMEOUT", // NOI18N
                        "START_TIMEOUT", // NOI18N
                        "STOP_TIMEOUT", // NOI18N
                        "VALIDATE_TIMEOUT", // NOI18N
                        "MONITOR_START_TIMEOUT", // NOI18N
                        "MONITOR_STOP_TIMEOUT", // NOI18N
                        "MONITOR_CHECK_TIMEOUT", // NOI18N
                        "PRENET_START_TIMEOUT", // NOI18N
                        "POSTNET_STOP_TIMEOUT" }; // NOI18N

                    for (int i=0; i < propNames.length; i++) {
                        ResourcePropertyInteger rppi = null;
                        rppi = (ResourcePropertyInteger)ResourceUtil.getProperty(properties, propNames[i]);
                        model.setWizardValue(propNames[i], rppi);
                    }

                    // Extension properties
                    if (extProperties != null && extProperties.size() > 0) {
                        // Collects the names of the tunable extension properties so later steps
                        // know which extension properties to show.
                        List <String> extNames = new LinkedList <String>();
                        for (ResourceProperty r : extProperties) {

                            // Properties whose tunable value is "None" or "False" are skipped; any
                            // other tunable value includes the property.
                            if (!r.getTunable().getValue().equals("None") && // NOI18N
                                    !r.getTunable().getValue().equals("False")) { // NOI18N
                                extNames.add(r.getName());
                                // if it's LogicalHostname or SharedAddress type,
                                // force HostnameList property to be required.

                                if ((type.equals("SUNW.LogicalHostname") || // NOI18N
                                        type.equals("SUNW.SharedAddress")) && // NOI18N
                                        r.getName().equals("HostnameList")) { // NOI18N
                                    // For these two network types the HostnameList property is
                                    // marked required before it is stored.
                                    r.setRequired(true);
                                }

                                // Each included property is stored under its own name, so a later
                                // step can read it back by that name.
                                model.setWizardValue(r.getName(), r);
                            }
                        }

                        // The empty array only fixes the element type, so toArray returns a String
                        // array.
                        String[] ss = {};
                        model.setWizardValue(CHILD_EXT_NAMES,
                            extNames.toArray(ss));
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the type's properties shows a type error and stops the
                // wizard on this page.
                CCAlertInline a = (CCAlertInline)getChild(CHILD_ALERT);

                a.setValue("error"); // NOI18N
                a.setSummary("error.title");
                a.setDetail("rgm.resource.wizard.error.type", // NOI18N
                    new String[] { type });

                return false;
            }
        }

        // Reached when add mode has stored all values; edit mode returns earlier.
        return true;
    }

    /**
     * Fills the alert from command results: the level is "info" unless any command has a null or
     * nonzero return code, and the detail lists every command that was run.
     */
    private void setAlert(String summary, String[] summaryArgs,
            ExitStatus[] commands) {

        CCAlertInline alert = (CCAlertInline)getChild(CHILD_ALERT);
        CCI18N i18n = new CCI18N(getRequestContext(),
                "com.sun.cluster.spm.resources.Resources"); // NOI18N

        String level = "info"; // NOI18N

        // A failed call may have left no exit status to show.
        if (commands == null) {
            // An empty array lets both loops below run zero times, so a failed call with no
            // results still gives an "info" alert with the summary.
            commands = new ExitStatus[0];
        }

        // Once any command fails the level stays "error". Example: return codes 0 then 2 give
        // "error"; a single code 0 gives "info".
        for (int i = 0; i < commands.length; i++)
            if (level.equals("info") && // NOI18N
                    ((commands[i].getReturnCode() == null) ||
                    (commands[i].getReturnCode().intValue() != 0))) { // NOI18N
                level = "error"; // NOI18N
            }

        alert.setValue(level);

        // Summary arguments are used only when given, so the same method serves summaries with and
        // without placeholders.
        if (summaryArgs != null)
            alert.setSummary(summary, summaryArgs);
        else
            alert.setSummary(summary);

        StringBuffer b = new StringBuffer();
        ExitStatus status = null;

        // A small spacer image set above the command list in the detail text.
        b.append(
            "<div>" + // NOI18N
            "<img src=\"/com_sun_web_ui/images/other/dot.gif\"" + // NOI18N
            "width=\"10\" height=\"2\" alt=\"\"/>" + // NOI18N
            "</div>"); // NOI18N

        // Each command with a return code adds a label and its command line joined with spaces; a
        // "<br>" goes before every entry except index 0.
        for (int i = 0; i < commands.length; i++) {
            status = commands[i];

            if (status.getReturnCode() != null) {

                if (i != 0) {
                    b.append("<br>"); // NOI18N
                }

                b.append("<span class=\"LblLev2Txt\">"); // NOI18N
                b.append(
                    i18n.getMessage("action.commandInvoked.label")); // NOI18N
                b.append(" </span>"); // NOI18N
                b.append(
                    "<span style=\"color:#333;font-family:monospace;font-weight:normal;\">"); // NOI18N
                b.append(StringUtil.join(status.getCmdExecuted(), " ")); // NOI18N
                b.append("</span>"); // NOI18N
            }
        }

        // After the loop status is the last command, so error strings are shown only for the last
        // command, and only when its return code is nonzero.
        if ((status != null) && (status.getReturnCode() != null) &&
                (status.getReturnCode().intValue() != 0)) {
            List errStrings = status.getErrStrings();

            if (errStrings != null) {
                b.append(
                    "<div>" + // NOI18N
                    "<img src=\"/com_sun_web_ui/images/other/dot.gif\"" + // NOI18N
                    "width=\"10\" height=\"2\" alt=\"\"/>" + // NOI18N
                    "</div>"); // NOI18N
                b.append(
                    "<span class=\"LblLev2Txt\">" + // NOI18N
                    i18n.getMessage("action.errorMessage.label") + // NOI18N
                    "</span>" + // NOI18N
                    "<br>"); // NOI18N

                b.append(
                    "<span style=\"color:#333;font-family:monospace;font-weight:normal;\">"); // NOI18N

                // Error lines are separated by "<br>" and appended as they are, inside one
                // monospace span.
                for (int i = 0; i < errStrings.size(); i++) {

                    if (i != 0) {
                        b.append("<br>"); // NOI18N
                    }

                    b.append((String)errStrings.get(i));
                }

                b.append("</span>");
            }
        }

        // The assembled HTML becomes the alert's detail text.
        alert.setDetail(b.toString());
    }

    /**
     * Loads a class by name; a missing class becomes a NoClassDefFoundError.
     *
     * @param  className
     *
     * @return  Class
     */
    static Class loadClass(String className) {

        // Wraps Class.forName so the cached-class expressions can call it inside an expression
        // without handling a checked exception.
        Class c = null;

        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }

        return c;

    }
    /**
     * Class caches shared by all instances of this view; each starts null and is set by its first
     * loadClass call.
     */
    static Class ccHiddenFieldClass;
    static Class ccAlertInlineClass;
    static Class ccPropertySheetClass;
    static Class ccHrefClass;
    static Class resourceGroupMBeanClass;
    static Class resourceTypeMBeanClass;
    static Class rgmManagerMBeanClass;

} // end of ResourceWizardInitialPageView class
