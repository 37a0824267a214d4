package com.sun.cluster.spm.devicegroup.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.LinkedList;

/**
 * Page for the export details of the add a nas device wizard
 */
public class ExportDetailsPageView extends RequestHandlingViewBase implements
    CCWizardPage {

    /** Step used to represent the window */
    public static final String STEP_NAME = "ExportDetailsPageView"; //NOI18N

    /**
     * Step used to contain the linked referenced text used to open the window
     */
    public final static String STEP_TITLE =
	    "devicegroup.adddevice.wizard.step2.title"; //NOI18N
    public final static String STEP_TEXT =
	    "devicegroup.add.wizard.step2.name"; //NOI18N
    public final static String STEP_INSTRUCTION =
	    "devicegroup.add.wizard.step2.instruction"; //NOI18N

    /** Prefix used for wizard text */
    public final static String STEP_HELP_PREFIX =
	    "devicegroup.add.wizard.step2.help";  //NOI18N

    /** Key used to print confirmation messages */
    public static final String STEP_CANCEL_MSG =
	    "devicegroup.add.wizard.step2.cancel.msg";  //NOI18N

    /* Static Definitions for this Wizard */
    public static final String PAGELET_URL =
	    "/jsp/devicegroup/wizard/StorageWizardStep.jsp"; //NOI18N

    /* Definition of all childs used in this page */
    public static final String CHILD_CLOSE =
	    "CloseWizardHiddenField";     //NOI18N
    public static final String CHILD_ALERT =
	    "Alert";     //NOI18N
    public static final String CHILD_PROPERTYSHEET =
	    "PropertySheet";    //NOI18N

    // Name of the XML pour the model
    public static final String PROPERTYSHEET_XML_FILE =
	    "/jsp/devicegroup/wizard/exportDetailsPropertySheet.xml"; //NOI18N
    public static final String CHILD_EXPORT_LIST =
	    "ExportListValue"; //NOI18N

    /** Model associated with the property table */
    private CCPropertySheetModel propertySheetModel = null;

    /**
     * Construct a page model with the given model
     * @param parent view parent for this view
     * @param model which sotre all the wizard information
     */
    public ExportDetailsPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    /**
     * Construct a page model with the given model and an unique name
     * @param parent view parent for this view
     * @param model store all the wizard information
     * @param id unique id for this view
     */
    public ExportDetailsPageView(View parent, Model model, String id) {
	super(parent, id);
	// The wizard model must be set first, because populatePropertySheetModel and validate read it
	// through getDefaultModel.
	setDefaultModel(model);      // Set wizard default model
	// This must come before registerChildren, which calls propertySheetModel.registerChildren and
	// would fail on a null model.
	createPropertySheetModel(); // Create detital page props table Model
	registerChildren();
    }

    /**
     * Register the differente component for this view
     */
    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);

	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
	propertySheetModel.registerChildren(this);
    }

    /**
     * Construct the jato view associated to the child name
     * @param name child for wich we have to create a view
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_PROPERTYSHEET))
	    return new CCPropertySheet(this, propertySheetModel, name);
	else if (name.equals(CHILD_CLOSE))
	    return new CCHiddenField(this, name, null);
	else if (name.equals(CHILD_ALERT))
	    return new CCAlertInline(this, name, null);
	else if (propertySheetModel != null &&
		 propertySheetModel.isChildSupported(name))
	    return propertySheetModel.createChild(this, name);
	else {
	    throw new IllegalArgumentException
		("Invalid child name [" + 
		 name+"]");  //NOI18N
	}
    }

    /**
     * Creation of the table model
     */
    private void createPropertySheetModel() {
	propertySheetModel = new CCPropertySheetModel(RequestManager.
						      getRequestContext().
						      getServletContext(),
						      PROPERTYSHEET_XML_FILE);
    }

    /**
     * Fill the model with the given wizard value
     */
    private void populatePropertySheetModel() {
	GenericWizardModel wizardModel = (GenericWizardModel)
	    getDefaultModel();
	// The list holds only the export list field, so the loop below runs once; more field names can
	// be added to the list.
	LinkedList tmpList = new LinkedList();
	tmpList.add(CHILD_EXPORT_LIST);
	String[] valuesName = (String[])tmpList.toArray(new String[0]);

	for (int i = 0; i < valuesName.length; i++) {
	    DisplayField aField = (DisplayField)
		getChild(valuesName[i]);
	    String tmpValue = (String) aField.getValue();
	    // A value already in the field, such as one typed on an earlier display, is kept.
	    // Otherwise the stored wizard value is used, and if there is none, the wizard default.
	    if (tmpValue == null || tmpValue.length() == 0) {
		String value = (String)
		    wizardModel.getWizardValue(valuesName[i]);
		if (value != null)
		    aField.setValue(value);
		else
		    aField.setValue(wizardModel.
				    getWizardDefaultValue(valuesName[i]));
	    }
	}
    }

    /**
     * Return the jsp page asssociated with the view
     */
    public String getPageletUrl() {
	return PAGELET_URL;
    }

    /**
     * Event send when diplaying the view
     * @param event jato event associated
     */
    public void beginComponentDisplay(DisplayEvent event)
	    throws ModelControlException {
	populatePropertySheetModel();
	// Reset the close hidden field to it's default value (false)
	CCHiddenField close =
	    (CCHiddenField) getChild(CHILD_CLOSE);
	// This runs on every display, so a close request set earlier never carries over to a later
	// display.
	close.setValue("false");
    
    }


    /**
     * Callback method executed to validate the page
     * @param event wizard event associated
     */
    public boolean validate(WizardEvent event) {
	GenericWizardModel wizardModel = (GenericWizardModel)
	    getDefaultModel();
	// The field value is copied into the wizard data here, so it survives when the user moves to
	// another step.
	wizardModel.setWizardValue(CHILD_EXPORT_LIST,  (String)
				   ((DisplayField)
				    getChild(CHILD_EXPORT_LIST)).
				   getValue());

	// Leaving this page resets the flag, so after any change here the command counts as not yet
	// run.
	wizardModel.setWizardValue("CommandExecuted", "false"); //NOI18N
	// No check is made on the export list, so this page never blocks the wizard from moving on.
	return true;
    }

} // End of  ExportDetailsPageView class
