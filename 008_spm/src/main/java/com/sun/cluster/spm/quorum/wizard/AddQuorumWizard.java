package com.sun.cluster.spm.quorum.wizard;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.common.GenericWizard;
import com.sun.web.ui.model.wizard.WizardInterface;

/**
 * Page 0 picks the device type. NAS continues to pages 1 and 2, shared disk to pages 3 and 4, and
 * pages 2 and 4 finish the wizard.
 */
public class AddQuorumWizard extends GenericWizard {

    public static final int WINDOW_WIDTH = 800;
    public static final int WINDOW_HEIGHT = 600;

    // add constants
    public static final String	NAS_TYPE	= "nas";
    public static final String  	SDISK_TYPE	= "sdisk";
    private static final String 	DEFAULT_VOLUME	= "0";
    private static final String 	DEFAULT_TYPE	= "netapp_nas";
    private static final String 	DEFAULT_SELECTION	=
	SdiskDetailsPageView.DROPDOWNMENU_DEFAULT;

    /**
     * Get the name of the wizard
     * @return Name of the wizard
     */
    public String getName() {
	return "AddQuorumWizard";
    }

    /**
     * Get the id of the next page given the current page id
     * @param pageId current page id
     * @return next page id
     */
    public String getNextPageId(String pageId) {
	try {
	    // A non-numeric id throws NumberFormatException, which is caught below and gives null.
	    int pageNo = Integer.parseInt(pageId);

	    if (pageNo == 0) {
		String type = (String)wizardModel.getWizardValue(
			AddQuorumWizardInitialPageView.CHILD_QTYPE_VALUE);
		// A null type throws and gives null. Any type other than NAS or shared disk falls through
		// to the superclass.
		if (type.equals(NAS_TYPE)) {
		    return "1";
		} else if (type.equals(SDISK_TYPE)) {
		    return  "3";
		}
	    }
	    return (super.getNextPageId(pageId));
	} catch (Exception ex) {
	    // Every failure, including a bad id or a missing type, yields null instead of propagating.
	    return (null);
	}
    }

    /**
     * Get a list of future page-ids based on the specified id.
     * This list will be used by the wizard framework to add pages to the wizard.
     * For example, if the id is passed as 0 and the NAS type is selected,
     * we return a list containing page-ids 1 and 2.
     *
     * @param pageId
     * @return An array containing future page-ids
     */
    public String[] getFuturePages(String pageId) {
        // A non-numeric id keeps pageNo at 0 and is treated as the first page.
        int pageNo = 0;
	String[] pages = {"3", "4"};

        try {
            pageNo = Integer.parseInt(pageId);
        } catch (Exception e) {
        }

	if (pageNo == 0) {
	    String type = (String)wizardModel.getWizardValue(
                        AddQuorumWizardInitialPageView.CHILD_QTYPE_VALUE);
            // Anything but NAS, including no selection, yields the shared disk pages.
            if ((type != null) && type.equals(NAS_TYPE)) {
		pages = new String[]{"1", "2"};
	    } else {
		pages = new String[]{"3", "4"};
	    }
	} else if (pageNo == 1) {
	    pages = new String[]{"2"};
	} else if (pageNo == 2) {
	    // Page 2 ends the NAS branch, so it reuses the list the superclass gives after page 4, the
	    // end of the shared disk branch.
	    pages = super.getFuturePages("4");
	} else {
	    pages = super.getFuturePages(pageId);
	}
	return (pages);
    }

    /**
     * Return true if the page-id passed is a identified as the finish page
     * of the wizard.
     *
     * @return true if the page-id is the final page
     */
    public boolean isFinishPageId(String pageId) {
        // A non-numeric id stays 0 and is never a finish page.
        int pageNo = 0;

        try {
            pageNo = Integer.parseInt(pageId);
        } catch (Exception e) {
        }

        // The two review pages close their branches.
        if ((pageNo == 2) || (pageNo == 4)) {
	    return (true);
	} else {
	    return (false);
	}
    }



    /**
     * Creates a new AddQuorumWizard model with all the
     * necessary page views.
     */
    public AddQuorumWizard(RequestContext rc) {
	// Pages are registered as initial, NAS details, NAS review, disk details, disk review. Keep
	// this order in step with the ids used in the branching methods above.
	super(rc);
	/* register the initial page */
	registerPage(
		initialPageViewClass == null ?
		(initialPageViewClass = classForName(
		"com.sun.cluster.spm.quorum.wizard.AddQuorumWizardInitialPageView")) :
		initialPageViewClass);

	// NAS pages
	registerPage(
		nasDetailsPageViewClass == null ?
		(nasDetailsPageViewClass = classForName(
		"com.sun.cluster.spm.quorum.wizard.NasDetailsPageView")) :
		nasDetailsPageViewClass);

	registerPage(
		nasReviewPageViewClass == null ?
		(nasReviewPageViewClass = classForName(
			"com.sun.cluster.spm.quorum.wizard.NasReviewPageView")) :
		nasReviewPageViewClass);

	// Sdisk pages
	registerPage(
		sdiskDetailsPageViewClass == null ?
		(sdiskDetailsPageViewClass = classForName(
			"com.sun.cluster.spm.quorum.wizard.SdiskDetailsPageView")) :
		sdiskDetailsPageViewClass);


	 registerPage(
		sdiskReviewPageViewClass == null ?
		(sdiskReviewPageViewClass = classForName(
			"com.sun.cluster.spm.quorum.wizard.SdiskReviewPageView")) :
		sdiskReviewPageViewClass);

	// Runs after registration, so the defaults are in place before any page is displayed.
	setWizardDefaultValues(rc);
    }

    public static WizardInterface create(RequestContext rc) {
	return new AddQuorumWizard(rc);
    }

    /**
     * Resets the wizard's default settings.
     */
    private void setWizardDefaultValues(RequestContext rc) {
        // Clears first so that values left from an earlier run do not survive into a new wizard.
        wizardModel.clearWizardData();
        wizardModel.setWizardDefaultValue(
	"VolumeValue", DEFAULT_VOLUME);
        wizardModel.setWizardDefaultValue(
	"NasVendorValue", DEFAULT_TYPE);
        // The vendor also gets a current value, so it is present even if no page ever sets it.
        wizardModel.setWizardValue(
	"NasVendorValue", DEFAULT_TYPE);
        wizardModel.setWizardDefaultValue(
	"SharedDiskValue",
	DEFAULT_SELECTION);
	// Starts unset to "false" for every new wizard.
	wizardModel.setWizardValue(
	"CommandExecuted", "false");
    }

    // Utility method to get the class of a given class name
    static Class classForName(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }

    /**
     * Filled on first construction and reused by later wizards.
     */
    static Class initialPageViewClass;
    static Class nasDetailsPageViewClass;
    static Class nasReviewPageViewClass;
    static Class sdiskDetailsPageViewClass;
    static Class sdiskReviewPageViewClass;
}
