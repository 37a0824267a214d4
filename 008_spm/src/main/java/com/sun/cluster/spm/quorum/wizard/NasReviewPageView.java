/*
 * Reuses the shared disk review page for a NAS device by handing it a different property sheet and
 * three wizard values to show. Display, preview and Finish all come from the parent. Only the
 * three getters differ: the filer is the device name, the vendor value is the device type, and the
 * volume is passed as the third argument of addQuorumDevice.
 */
package com.sun.cluster.spm.quorum.wizard;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.sun.cluster.spm.common.GenericWizardModel;

/**
 * Review page of the NAS branch of the "Add Quorum Device Wizard": shows
 * the filer and volume chosen and adds the NAS quorum device on Finish.
 */
public class NasReviewPageView extends SdiskReviewPageView {

    // Page Attributes
    public static final String STEP_NAME = "NasReviewPageView";
    public static final String STEP_TITLE = "quorum.addquorum.wizard.step3.title";
    public static final String STEP_TEXT = "quorum.addquorum.wizard.step3.name";
    public static final String STEP_INSTRUCTION =
            "quorum.addquorum.wizard.review.instruction";
    public static final String STEP_HELP_PREFIX = "quorum.addquorum.wizard.review.help";
    public static final String STEP_CANCEL_MSG = "quorum.addquorum.wizard.step1.cancel.msg";

    public NasReviewPageView(View parent, Model model) {
        this(parent, model, STEP_NAME);
    }

    public NasReviewPageView(View parent, Model model, String name) {
        // Each of the three names is copied into the property sheet child of the same name on
        // display, so nasReviewPropertySheet.xml must define children with these names.
        super(parent, model, name, "/jsp/quorum/wizard/nasReviewPropertySheet.xml",
            new String[] { "NasVendorValue", "FilerNameValue", "VolumeValue" });
    }

    protected String getDeviceName(GenericWizardModel model) {
        return (String) model.getWizardValue("FilerNameValue");
    }

    protected String getDeviceType(GenericWizardModel model) {
        return (String) model.getWizardValue("NasVendorValue");
    }

    protected String getLunID(GenericWizardModel model) {
        return (String) model.getWizardValue("VolumeValue");
    }
}
