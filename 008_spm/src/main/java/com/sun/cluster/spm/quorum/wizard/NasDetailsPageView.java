/*
 * Wizard step in which the user picks a NAS device and a volume. The property sheet model from
 * nasDetailsPropertySheet.xml supplies the FilerNameValue drop-down and the VolumeValue field; it
 * is created before registerChildren, which asks it to register them. beginComponentDisplay offers
 * a placeholder plus every NAS device that has no quorum device of the same name, and refills
 * empty fields from the shared GenericWizardModel. validate rejects a missing device or a blank
 * volume with an alert; otherwise it stores the trimmed choices back into that model for later
 * steps.
 */
package com.sun.cluster.spm.quorum.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * NAS page of the "Add Quorum Device Wizard": the NAS device that is not yet
 * a quorum device, and its volume.
 */
public class NasDetailsPageView extends RequestHandlingViewBase
        implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "NasDetailsPageView";
    public static final String STEP_TITLE = "quorum.addquorum.wizard.nas.title";
    public static final String STEP_TEXT = "quorum.addquorum.wizard.nas.name";
    public static final String STEP_INSTRUCTION = "quorum.addquorum.wizard.nas.instruction";
    public static final String STEP_HELP_PREFIX = "quorum.addquorum.wizard.nas.help";
    public static final String STEP_CANCEL_MSG = "quorum.addquorum.wizard.step1.cancel.msg";
    public static final String PAGELET_URL = "/jsp/quorum/wizard/QuorumWizardStep.jsp";

    // Children
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String CHILD_FILER_NAME_VALUE = "FilerNameValue";
    public static final String CHILD_VOLUME_VALUE = "VolumeValue";

    private CCPropertySheetModel propertySheetModel = null;

    public NasDetailsPageView(View parent, Model model) {
        // Without an explicit name, the step is registered as STEP_NAME.
        this(parent, model, STEP_NAME);
    }

    public NasDetailsPageView(View parent, Model model, String name) {
        super(parent, name);
        // Both beginComponentDisplay and validate cast this default model to GenericWizardModel,
        // so the wizard must pass one.
        setDefaultModel(model);
        // The model must exist before registerChildren, which asks it to register its fields.
        propertySheetModel = new CCPropertySheetModel(
                RequestManager.getRequestContext().getServletContext(),
                "/jsp/quorum/wizard/nasDetailsPropertySheet.xml");
        registerChildren();
    }

    protected void registerChildren() {
        registerChild(CHILD_CLOSE, CCHiddenField.class);
        registerChild(CHILD_ALERT, CCAlertInline.class);
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        propertySheetModel.registerChildren(this);
    }

    /**
     * Names are checked in this order: the property sheet, the hidden close field, the alert, then
     * any field the sheet model supports; anything else throws.
     */
    protected View createChild(String name) {
        if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        } else if (name.equals(CHILD_CLOSE)) {
            return new CCHiddenField(this, name, null);
        } else if (name.equals(CHILD_ALERT)) {
            return new CCAlertInline(this, name, null);
        } else if (propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);
        }
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public String getPageletUrl() {
        return PAGELET_URL;
    }

    /**
     * Offers the NAS devices that are not quorum devices yet; the values
     * already chosen are shown again.
     */
    public void beginComponentDisplay(DisplayEvent event)
            throws ModelControlException {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        OptionList options = new OptionList();
        // The placeholder is the constant shared with SdiskDetailsPageView, used as both label and
        // value; validate treats it as no device chosen.
        options.add(SdiskDetailsPageView.DROPDOWNMENU_DEFAULT,
            SdiskDetailsPageView.DROPDOWNMENU_DEFAULT);
        try {
            // A NAS device is offered only if no quorum device has the same instance name. For
            // example, with NAS devices a and b and quorum device b, the options are the
            // placeholder and a.
            Set quorums = MBeanModel.getInstanceNames(getRequestContext(),
                SpmUtil.getClusterEndpoint(), QuorumDeviceMBean.class, null);
            Iterator i = MBeanModel.getInstanceNames(getRequestContext(),
                SpmUtil.getClusterEndpoint(), NasDeviceMBean.class, null).iterator();
            while (i.hasNext()) {
                String filer = (String) i.next();
                if (!quorums.contains(filer)) {
                    options.add(filer, filer);
                }
            }
        } catch (IOException ioe) {
            // If either lookup fails, the list keeps only the placeholder, or the devices added
            // before the failure, and an error alert is shown while the page still displays.
            CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
            alert.setValue("error");
            alert.setSummary("error.title");
            alert.setDetail("quorum.operation.disk.get.ioe");
        }
        ((CCDropDownMenu) getChild(CHILD_FILER_NAME_VALUE)).setOptions(options);

        // A field is filled only when it is null or empty, so a value posted back is kept.
        // Otherwise the field takes the wizard value stored by validate, or failing that the
        // default. For example, going back to this step shows the filer chosen earlier.
        String[] fields = { CHILD_FILER_NAME_VALUE, CHILD_VOLUME_VALUE };
        for (int i = 0; i < fields.length; i++) {
            DisplayField field = (DisplayField) getChild(fields[i]);
            if (field.getValue() == null || field.getValue().toString().length() == 0) {
                Object value = model.getWizardValue(fields[i]);
                field.setValue(value != null ? value :
                    model.getWizardDefaultValue(fields[i]));
            }
        }
        ((CCHiddenField) getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * A NAS device and a volume are required.
     */
    public boolean validate(WizardEvent event) {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        // Both values are read from the fields as submitted and cast to String.
        String filer = (String) ((DisplayField) getChild(CHILD_FILER_NAME_VALUE)).getValue();
        String volume = (String) ((DisplayField) getChild(CHILD_VOLUME_VALUE)).getValue();
        // Rejected when the device is null or the placeholder, or the volume is null or blank
        // after trimming, such as "  ". Returning false keeps the wizard on this step.
        if (filer == null || filer.equals(SdiskDetailsPageView.DROPDOWNMENU_DEFAULT) ||
            volume == null || volume.trim().length() == 0) {
            CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
            alert.setValue("error");
            alert.setSummary("quorum.add.error.nas.selection");
            return false;
        }
        // Values are stored under the field names, the same keys beginComponentDisplay reads when
        // the step is shown again; the volume is stored trimmed.
        model.setWizardValue(CHILD_FILER_NAME_VALUE, filer);
        model.setWizardValue(CHILD_VOLUME_VALUE, volume.trim());
        // Every successful pass through this step stores CommandExecuted as the string "false".
        model.setWizardValue("CommandExecuted", "false");
        return true;
    }
}
