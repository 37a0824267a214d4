package com.sun.cluster.spm.devicegroup.wizard;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.web.ui.model.wizard.WizardInterface;

/**
 * Model of the add NAS wizard 
 */
public class AddStorageWizard extends GenericWizard {

    /** Convenuent size for the wizard pop up window */
    public static final int WINDOW_WIDTH = 800;

    /** Convenuent size for the wizard pop up window */
    public static final int WINDOW_HEIGHT = 600;

    /** Default type of the storage */
    private static final String DEFAULT_TYPE = "netapp"; //NOI18N


    /**
     * Construct the add storage wizard
     * @param rc jato request context associated
     */
    public AddStorageWizard(RequestContext rc) {
	super(rc);
	// Pages are registered in the order the wizard steps through them: initial details, export
	// details, summary.
	registerPage(InitialDetailsPageView.class);
	registerPage(ExportDetailsPageView.class);
	registerPage(SummaryPageView.class);
	// Defaults are applied last, after the pages are registered, so each new wizard starts from
	// cleared data.
	setWizardDefaultValues(rc);
    }

    /**
     * Construct the add storage wizard
     * @param rc jato request context associated
     */
    public static WizardInterface create(RequestContext rc) {
	return new AddStorageWizard(rc);
    }

    /**
     * Return the name of the wizard
     */
    public String getName() {
	return "AddStorageWizard"; //NOI18N
    }

    /**
     * Return the dynamic  description associated with the step
     * @param stepName name of the step for wich we have to display the instruction
     */
    public String getStepInstruction(String stepName) {
	// User selectable wizard step instruction string
	return super.getStepInstruction(stepName);
    }

    /**
     * Reset the wizard data and set its default values
     * @param rc jato request context associated
     */
    private void setWizardDefaultValues(RequestContext rc) {
	// Clearing comes first so that the two defaults below are the only values left in a new
	// wizard.
	wizardModel.clearWizardData();
	wizardModel.setWizardValue("NasVendorValue", DEFAULT_TYPE);
	// The flag is stored as the string "false", not as a boolean.
	wizardModel.setWizardValue("CommandExecuted", "false"); //NOI18N

    }


} // end of AddStorageWizard class
