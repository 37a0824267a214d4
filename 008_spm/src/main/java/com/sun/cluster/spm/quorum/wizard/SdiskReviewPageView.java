/*
 * Last page of the add quorum device wizard for a shared disk, and base of the NAS variant, which
 * passes its own property sheet and field list and overrides the three protected getters. On
 * display it copies the chosen wizard values into the property sheet and relabels the wizard's
 * next button as Finish. It then calls the quorum device manager MBean with execute false and
 * shows the returned commands as a warning preview. On Finish, validate makes the same call with
 * execute true, stores the exit statuses under "CommandList" and sets the hidden close field to
 * "true". The wizard value "CommandExecuted" is the state that display and validate share: once it
 * is "true", the button is disabled and validate refuses to run again.
 */
package com.sun.cluster.spm.quorum.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceManagerMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardCache;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizard;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.LinkedList;
import java.util.List;

/**
 * Review page of the shared disk branch of the "Add Quorum Device Wizard":
 * shows the disk chosen and the command that will add it, and adds it as a
 * quorum device on Finish.
 */
public class SdiskReviewPageView extends RequestHandlingViewBase
        implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "SdiskReviewPageView";
    public static final String STEP_TITLE = "quorum.addquorum.wizard.step3.title";
    public static final String STEP_TEXT = "quorum.addquorum.wizard.step3.name";
    public static final String STEP_INSTRUCTION =
            "quorum.addquorum.wizard.review.instruction";
    public static final String STEP_HELP_PREFIX = "quorum.addquorum.wizard.review.help";
    public static final String STEP_CANCEL_MSG = "quorum.addquorum.wizard.step1.cancel.msg";
    public static final String PAGELET_URL = "/jsp/quorum/wizard/QuorumWizardStep.jsp";

    // Children
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    // Device type of a shared disk quorum device
    private static final String SDISK_DEVICE_TYPE = "scsi";

    /**
     * Built once per view from the XML file given to the constructor; it supplies the children
     * named in fields besides the three fixed ones.
     */
    private CCPropertySheetModel propertySheetModel = null;

    // Wizard values shown on the page
    private String[] fields;

    public SdiskReviewPageView(View parent, Model model) {
        this(parent, model, STEP_NAME);
    }

    public SdiskReviewPageView(View parent, Model model, String name) {
        this(parent, model, name, "/jsp/quorum/wizard/sdiskReviewPropertySheet.xml",
            new String[] { "SharedDiskValue", "SDiskMappingValue" });
    }

    /**
     * For subclasses: every entry of fields must name a child defined in propertySheetFile,
     * because beginComponentDisplay casts each one to DisplayField.
     */
    protected SdiskReviewPageView(View parent, Model model, String name,
        String propertySheetFile, String[] fields) {
        super(parent, name);
        setDefaultModel(model);
        this.fields = fields;
        propertySheetModel = new CCPropertySheetModel(
                RequestManager.getRequestContext().getServletContext(),
                propertySheetFile);
        // Must follow the creation of propertySheetModel, since registerChildren asks that model
        // to register its own children.
        registerChildren();
    }

    protected void registerChildren() {
        registerChild(CHILD_CLOSE, CCHiddenField.class);
        registerChild(CHILD_ALERT, CCAlertInline.class);
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        propertySheetModel.registerChildren(this);
    }

    /**
     * Resolves the three fixed children first, then any child the property sheet supports; any
     * other name throws.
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
     * Name of the quorum device to add
     */
    protected String getDeviceName(GenericWizardModel model) {
        return (String) model.getWizardValue("SharedDiskValue");
    }

    /**
     * Device type of the quorum device to add
     */
    protected String getDeviceType(GenericWizardModel model) {
        return SDISK_DEVICE_TYPE;
    }

    /**
     * NAS volume of the quorum device to add, null for a disk
     */
    protected String getLunID(GenericWizardModel model) {
        return null;
    }

    /**
     * Shows the values chosen and, until the device is added, the command
     * that the Finish button runs.
     */
    public void beginComponentDisplay(DisplayEvent event)
            throws ModelControlException {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        // Assumes the parent view bean has a CCWizard child named "Wizard" whose "nextButton"
        // child is the button that triggers validate.
        CCButton b = (CCButton) ((CCWizard) getParentViewBean()
                .getChild("Wizard")).getChild("nextButton");
        b.setDisplayLabel("wizard.button.finish");

        // Copies each wizard value to the display field of the same name; for the shared disk that
        // is "SharedDiskValue" and "SDiskMappingValue".
        for (int i = 0; i < fields.length; i++) {
            ((DisplayField) getChild(fields[i])).setValue(
                model.getWizardValue(fields[i]));
        }
        // After the device has been added, Finish is disabled so the add cannot run twice, and no
        // preview call is made.
        if ("true".equals(model.getWizardValue("CommandExecuted"))) {
            b.setDisabled(true);
        } else {
            try {
                // With execute false the manager returns the statuses of the command without
                // running it; setAlert turns them into the preview detail.
                setAlert("warning", "quorum.add.preview", addQuorumDevice(false));
            } catch (CommandExecutionException e) {
                // A CommandExecutionException carries the statuses of the failing command; any
                // other failure gets an empty array, so the alert shows only its summary.
                setAlert("error", "quorum.operation.add.error", e.getExitStatusArray());
            } catch (Exception e) {
                setAlert("error", "quorum.operation.add.error",
                    new ExitStatus[0]);
            }
        }
        ((CCHiddenField) getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * Adds the quorum device; the commands run are kept in the wizard value
     * "CommandList" for the page that launched the wizard.
     */
    public boolean validate(WizardEvent event) {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        // Returning false keeps the wizard on this page when the device was already added on an
        // earlier Finish.
        if ("true".equals(model.getWizardValue("CommandExecuted"))) {
            return false;
        }
        ExitStatus[] status = null;
        try {
            // With execute true the command actually runs; a failure leaves "CommandExecuted"
            // unset, so the user can retry.
            status = addQuorumDevice(true);
        } catch (CommandExecutionException e) {
            setAlert("error", "quorum.operation.add.error", e.getExitStatusArray());
            return false;
        } catch (Exception e) {
            setAlert("error", "quorum.operation.add.error", new ExitStatus[0]);
            return false;
        }
        // Copies the status array into a list, because the wizard value "CommandList" holds a
        // List.
        List cmdList = new LinkedList();
        for (int i = 0; i < status.length; i++) {
            cmdList.add(status[i]);
        }
        model.setWizardValue("CommandList", cmdList);
        // Set only after a successful add; both beginComponentDisplay and validate check this flag
        // before calling the manager.
        model.setWizardValue("CommandExecuted", "true");
        ((CCHiddenField) getChild(CHILD_CLOSE)).setValue("true");
        // Drops the cached wizard under this event's wizard name once the device is added.
        WizardCache.remove(event.getwizardName());
        return true;
    }

    private ExitStatus[] addQuorumDevice(boolean execute) throws Exception {
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();
        // A new proxy is obtained for the cluster endpoint on every call, so preview and Finish
        // each make their own round trip.
        QuorumDeviceManagerMBean manager = (QuorumDeviceManagerMBean)
            MBeanModel.getMBeanProxy(getRequestContext(),
                SpmUtil.getClusterEndpoint(), QuorumDeviceManagerMBean.class, null);
        // For a shared disk the call is (SharedDiskValue, "scsi", null); for NAS it is
        // (FilerNameValue, NasVendorValue, VolumeValue).
        return manager.addQuorumDevice(getDeviceName(model), getDeviceType(model),
            getLunID(model), execute);
    }

    /**
     * The type ("warning" or "error") becomes the alert value, and the summary key gets the device
     * name as its one argument.
     */
    private void setAlert(String type, String summary, ExitStatus[] status) {
        CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
        alert.setValue(type);
        alert.setSummary(summary, new String[] {
            getDeviceName((GenericWizardModel) getDefaultModel()) });
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < status.length; i++) {
            // Each status adds its command words joined by spaces, followed by its error strings,
            // and every piece is escaped. For example, statuses with commands [a, b] and [c] and
            // no errors give "a b", "<br>", "c".
            buf.append(i == 0 ? "" : "<br>").append(StringUtil.escape(
                StringUtil.join(status[i].getCmdExecuted(), " ")));
            // A status without an error list adds only its command line.
            if (status[i].getErrStrings() != null) {
                for (int j = 0; j < status[i].getErrStrings().size(); j++) {
                    buf.append("<br>").append(StringUtil.escape(
                        (String) status[i].getErrStrings().get(j)));
                }
            }
        }
        alert.setDetail(buf.toString());
    }
}
