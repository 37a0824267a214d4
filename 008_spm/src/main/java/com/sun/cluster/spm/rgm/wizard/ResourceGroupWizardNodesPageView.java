package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCAddRemoveModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.addremove.CCAddRemove;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The wizard step view bean represents a step that lets the user choose the
 * primary nodes of a resource group and, for scalable groups, the desired and
 * maximum number of primaries.
 */
public class ResourceGroupWizardNodesPageView
    extends RequestHandlingViewBase
    implements CCWizardPage {

    ///////
    // Constant
    ///////

    public static final String STEP_NAME = "ResourceGroupWizardNodesPageView";

    public static final String STEP_TITLE =
        "rgm.resourcegroup.wizard.step2.title";

    public static final String STEP_TEXT =
        "rgm.resourcegroup.wizard.step2.name";

    public static final String STEP_INSTRUCTION =
        "rgm.resourcegroup.wizard.step2.instruction";

    public static final String STEP_HELP_PREFIX =
        "rgm.resourcegroup.wizard.step2.help";

    public static final String STEP_CANCEL_MSG =
        "rgm.resourcegroup.wizard.step2.cancel.msg";

    public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";

    public static final String CHILD_CLOSE = "CloseWizardHiddenField";

    public static final String CHILD_ALERT = "Alert";

    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    public static final String PROPERTYSHEET_XML_FILE =
        "/jsp/rgm/wizard/resourceGroupWizardNodesStepPropertySheet.xml";

    // Property Sheet children
    public static final String CHILD_PRIMARIES_VALUE = "PrimaryNodesValue";

    public static final String CHILD_DESIRED_VALUE = "DesiredPrimariesValue";

    public static final String CHILD_MAX_VALUE = "MaxPrimariesValue";

    private static final String DESIRED_PROPERTY = "DesiredPrimariesProperty";

    private static final String MAX_PROPERTY = "MaxPrimariesProperty";

    private static final String DESIRED_FAILOVER_DEFAULT_VALUE = "1";

    private static final String MAX_FAILOVER_DEFAULT_VALUE = "1";

    private static final String DESIRED_SCALABLE_DEFAULT_VALUE = "2";

    private static final String MAX_SCALABLE_DEFAULT_VALUE = "2";

    ///////
    // Instance Variable
    ///////

    private CCPropertySheetModel propertySheetModel = null;

    private CCAddRemoveModel primaryNodesModel = null;

    public ResourceGroupWizardNodesPageView(View parent, Model model) {
        this(parent, model, STEP_NAME);
    }

    public ResourceGroupWizardNodesPageView(View parent, Model model,
                                            String name) {
        super(parent, name);

        setDefaultModel(model);
        // The property sheet model must exist before registerChildren runs, since that method
        // registers its children.
        createPropertySheetModel();
        registerChildren();
    }


    //--------------------------------------------------------------------------
    // This method is called by the view when it instantiates its child views.
    // In this case we are overriding it to register the subcomponents (alert,
    // hidden field and property sheet).
    //--------------------------------------------------------------------------
    protected void registerChildren() {
        registerChild(CHILD_CLOSE, CCHiddenField.class);
        registerChild(CHILD_ALERT, CCAlertInline.class);
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        propertySheetModel.registerChildren(this);
    }


    //--------------------------------------------------------------------------
    // This method is called by the view when an object of a child view should
    // be instantiated.
    // In this case we are overriding it to instantiate the subcomponents (alert,
    // hidden field, property sheet and its children).
    //--------------------------------------------------------------------------
    protected View createChild(String name) {

        if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        } else if (name.equals(CHILD_CLOSE)) {
            return new CCHiddenField(this, name, null);
        } else if (name.equals(CHILD_ALERT)) {
            return new CCAlertInline(this, name, null);
        } else if (propertySheetModel != null &&
            propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);
        } else {
            throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");
        }
    }

    private void createPropertySheetModel() {
        propertySheetModel = new CCPropertySheetModel(
            RequestManager.getRequestContext().getServletContext(),
            PROPERTYSHEET_XML_FILE);

        primaryNodesModel = new CCAddRemoveModel();
        propertySheetModel.setModel(CHILD_PRIMARIES_VALUE, primaryNodesModel);
    }


    //--------------------------------------------------------------------------
    // Fills the property sheet with the cluster nodes and the current or
    // default values of the desired/max number of primaries.
    //--------------------------------------------------------------------------
    private void populatePropertySheetModel() {
        GenericWizardModel mymodel = (GenericWizardModel) getDefaultModel();
        // If listing the nodes fails, nodeNames is set to an empty list.
        String nodeNames[] = null;
        java.util.Set nameList = null;

        try {
            nameList = MBeanModel.getInstanceNames(
                RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
                com.sun.cluster.agent.node.NodeMBean.class, null);
            // Node names come from the NodeMBean instances of the cluster endpoint.
            nodeNames = (String[]) nameList.toArray(new String[0]);
        } catch (IOException ioe) {
            // the node list is left empty
            nodeNames = new String[0];
        }

        // Step 1 - Primaries
        String primaries = (String) mymodel.getWizardValue(CHILD_PRIMARIES_VALUE);

        // If no value was entered in this run, the wizard default is used instead.
        if (primaries == null)
            primaries = (String) mymodel.getWizardDefaultValue(CHILD_PRIMARIES_VALUE);

        if (primaries != null) {
            // The primaries are stored as one comma-separated string. StringTokenizer drops empty
            // tokens, so "a,,b" yields two nodes, not three.
            StringTokenizer st = new StringTokenizer(primaries, ",");
            String selectedNodes[] = new String[st.countTokens()];
            int count = 0;

            while (st.hasMoreTokens()) {
                selectedNodes[count] = st.nextToken();
                ++count;
            }

            // figure out the remaining node list
            List selectedList = Arrays.asList(selectedNodes);
            // The available nodes are collected in a list, so selected nodes that are listed
            // twice or are no longer cluster nodes do not affect its size.
            java.util.List remainingList = new java.util.ArrayList();

            // This keeps the cluster order of the unselected nodes, so the available list is every
            // node not yet chosen as a primary.
            for (int i = 0; i < nodeNames.length; i++) {
                if (!selectedList.contains(nodeNames[i])) {
                    remainingList.add(nodeNames[i]);
                }
            }
            String[] remainingNodes =
                (String[]) remainingList.toArray(new String[0]);

            primaryNodesModel.setAvailableOptionList(
                new OptionList(remainingNodes, remainingNodes));
            primaryNodesModel.setSelectedOptionList(
                new OptionList(selectedNodes, selectedNodes));
        } else {
            primaryNodesModel.setAvailableOptionList(
                new OptionList(nodeNames, nodeNames));
        }

        // We need to change the desired/max num of primaries field
        // if the mode is failover
        primaries = (String) mymodel.getWizardValue("ModeValue");

        // The group mode is read the same way, with the stored value first and the default second.
        if (primaries == null)
            primaries = (String) mymodel.getWizardDefaultValue("ModeValue");

        // Failover groups always have exactly one desired and one maximum primary. The fields are
        // forced to 1 and disabled so they cannot be edited.
        if (primaries != null && primaries.equals("failover")) {
            // Need to set the desired and max num of primaries properly and
            // disable the fields
            CCTextField desiredField = (CCTextField) getChild(
                CHILD_DESIRED_VALUE);
            desiredField.setValue(DESIRED_FAILOVER_DEFAULT_VALUE);
            desiredField.setDisabled(
                true);

            CCTextField maxField = (CCTextField) getChild(CHILD_MAX_VALUE);
            maxField.setValue(MAX_FAILOVER_DEFAULT_VALUE);
            maxField.setDisabled(true);

            // The 1/1 values are also recorded as the wizard defaults for these two fields.
            mymodel.setWizardDefaultValue(CHILD_DESIRED_VALUE,
                DESIRED_FAILOVER_DEFAULT_VALUE);
            mymodel.setWizardDefaultValue(CHILD_MAX_VALUE,
                MAX_FAILOVER_DEFAULT_VALUE);
        } else {
            // First check the mode
            String wizardMode = (String) mymodel.getWizardValue("WizardMode");

            // Scalable defaults of 2/2 are set only when creating a group. In any other wizard
            // mode the stored defaults stay as they are.
            if ((wizardMode != null) && wizardMode.equals("add")) {
                // Set scalable mode defaults on entering the wizard
                mymodel.setWizardDefaultValue(CHILD_DESIRED_VALUE,
                    DESIRED_SCALABLE_DEFAULT_VALUE);
                mymodel.setWizardDefaultValue(CHILD_MAX_VALUE,
                    MAX_SCALABLE_DEFAULT_VALUE);
            }

            String childName[] = {
                    CHILD_DESIRED_VALUE, CHILD_MAX_VALUE
                };

            for (int i = 0; i < childName.length; i++) {
                DisplayField textField = (DisplayField) getChild(childName[i]);
                String value = (String) textField.getValue();

                // A field is filled from the model only when it is empty, so a value already
                // posted in the field is kept on redisplay. The stored wizard value wins over the
                // default.
                if ((value == null) || value.length() == 0) {
                    // get the wizard value from model
                    value = (String) mymodel.getWizardValue(childName[i]);

                    // if the value is null, get the wizard default value
                    if (value != null) {
                        textField.setValue(value);
                    } else {
                        textField.setValue(
                            mymodel.getWizardDefaultValue(childName[i]));
                    }
                }

                // if the value is not null already, we keep it as is
            }
        }
    }

    public String getPageletUrl() {
        return PAGELET_URL;
    }

    public void beginComponentDisplay(DisplayEvent event)
        throws ModelControlException {
        // The sheet is refilled on every display, so node lists and field defaults follow the
        // current mode.
        populatePropertySheetModel();
    }


    //--------------------------------------------------------------------------
    // This method verifies that all the fields in a step have appropriate values.
    // validate() returns true if every field is valid, else it shows the errors
    // in the step's alert and returns false.
    //--------------------------------------------------------------------------
    public boolean validate(WizardEvent event) {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        CCI18N i18n = new CCI18N(getRequestContext(),
                "com.sun.cluster.spm.resources.Resources");

        // All the info we need here are errors.
        String errorKey = ""; // error messages

        // Step 1: Primaries
        CCAddRemove primaryControl = (CCAddRemove) getChild(CHILD_PRIMARIES_VALUE);
        // This reads the selection as submitted through the add/remove control.
        OptionList selectedNodes = primaryNodesModel.getSelectedOptionList(primaryControl);

        // At least one primary node is required in every mode.
        if ((selectedNodes == null) || (selectedNodes.size() == 0)) {
            errorKey += i18n.getMessage(
                    "rgm.resourcegroup.wizard.step2.error.detail.invalidPrimaries");
        }

        String desiredValue = null;
        String maxValue = null;
        int desiredNum = 0;
        int maxNum = 0;

        // second, make sure the #desired/#max numbers are all valid

        // Failover mode always uses one desired and one max primary
        desiredValue = "1";
        maxValue = "1";

        String mode = (String) model.getWizardValue("ModeValue");

        // The mode falls back to the wizard default when no value was chosen.
        if (mode == null)
            mode = (String) model.getWizardDefaultValue("ModeValue");

        // Only scalable mode reads the text fields. Any other mode keeps the fixed "1"/"1"
        // assigned above, whatever the disabled fields hold.
        if (mode.equals("scalable")) {
            desiredValue = (String) ((CCTextField) getChild(CHILD_DESIRED_VALUE)).getValue();
            maxValue = (String) ((CCTextField) getChild(CHILD_MAX_VALUE)).getValue();

            if ((desiredValue != null) && (desiredValue.length() > 0)) {
                try {
                    desiredNum = Integer.parseInt(desiredValue);
                } catch (NumberFormatException nfe) {
                    desiredNum = 0;
                }
            }

            if ((maxValue != null) && (maxValue.length() > 0)) {
                try {
                    maxNum = Integer.parseInt(maxValue);
                } catch (NumberFormatException nfe) {
                    maxNum = 0;
                }
            }

            // An empty field leaves the number at 0, so it fails this check like any value below
            // 2.
            if (desiredNum < 2) {
                // "<BR>" separates messages only after the first one, so the alert detail never
                // starts with a break.
                if (errorKey.length() != 0)
                    errorKey += "<BR>";

                errorKey += i18n.getMessage(
                        "rgm.resourcegroup.wizard.step2.error.detail.invalidDesired");
                propertySheetModel.setErrorProperty(DESIRED_PROPERTY, true);
            }

            if (maxNum < 2) {
                if (errorKey.length() != 0)
                    errorKey += "<BR>";

                errorKey += i18n.getMessage(
                        "rgm.resourcegroup.wizard.step2.error.detail.invalidMax");
                propertySheetModel.setErrorProperty(MAX_PROPERTY, true);
            }

            // The maximum may not be below the desired count. Desired 3 with max 2 flags both
            // properties.
            if (maxNum < desiredNum) {
                if (errorKey.length() != 0)
                    errorKey += "<BR>";

                errorKey += i18n.getMessage(
                        "rgm.resourcegroup.wizard.step2.error.detail.mismatchNumbers");
                propertySheetModel.setErrorProperty(DESIRED_PROPERTY, true);
                propertySheetModel.setErrorProperty(MAX_PROPERTY, true);
            }
        }

        if (errorKey.length() != 0) {
            // Display the error in the step's inline alert
            CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
            // The alert shows the combined messages for all failed checks at once, and the step
            // stays on this page.
            alert.setValue("error");
            alert.setSummary("rgm.error.input.summary");
            alert.setDetail(errorKey);

            return false;
        } else {
            // Store the values, in the form of String, in the model
            String[] primaries = null;
            // The list is non-null and non-empty here, because an empty selection would have added
            // an error above.
            primaries = new String[selectedNodes.size()];

            for (int i = 0; i < selectedNodes.size(); i++) {
                primaries[i] = selectedNodes.getValue(i);
            }

            // store the primaries
            model.setWizardValue(
                CHILD_PRIMARIES_VALUE, StringUtil.join(primaries, ","));

            // store the desired and max number of primaries
            model.setWizardValue(CHILD_DESIRED_VALUE, desiredValue);
            model.setWizardValue(CHILD_MAX_VALUE, maxValue);

            return true;
        }
    }

}
