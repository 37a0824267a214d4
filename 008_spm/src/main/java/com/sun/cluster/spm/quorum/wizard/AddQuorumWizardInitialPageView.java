/*
 * First step of the add-quorum wizard, asking which kind of quorum device to add. The constructor
 * loads a property sheet model from an XML file, then registers a hidden close field, an inline
 * alert and the sheet's own children. At display time the quorum-type field is filled from the
 * wizard model. On validate, the chosen radio value is stored back under CHILD_QTYPE_VALUE, where
 * AddQuorumWizard reads it to branch to page 1 for "nas" or page 3 for "sdisk".
 * createPropertySheetModel must run before registerChildren, which dereferences
 * propertySheetModel.
 */
package com.sun.cluster.spm.quorum.wizard;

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
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * First page in add quorum wizard
 */

public class AddQuorumWizardInitialPageView
        extends RequestHandlingViewBase implements CCWizardPage {

    public static final String STEP_NAME = "AddQuorumWizardInitialPageView";
    public static final String STEP_TITLE = "quorum.addquorum.wizard.step1.title";
    public static final String STEP_TEXT = "quorum.addquorum.wizard.step1.name";
    public static final String STEP_INSTRUCTION = "quorum.addquorum.wizard.step1.instruction";
    public static final String STEP_HELP_PREFIX = "quorum.addquorum.wizard.step1.help";
    public static final String STEP_CANCEL_MSG =
	"quorum.addquorum.wizard.step1.cancel.msg";

    public static final String PAGELET_URL =
        "/jsp/quorum/wizard/QuorumWizardStep.jsp";

    public static final String CHILD_CLOSE = "CloseWizardHiddenField";

    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    public static final String PROPERTYSHEET_XML_FILE =
        "/jsp/quorum/wizard/addQuorumInitialStepPropertySheet.xml";

    // Child model keys
    public static final String CHILD_QTYPE_VALUE	= "QuorumTypeValue";
    private static final String NAME_PROPERTY = "QuorumTypeLabel";
    /**
     * Equals AddQuorumWizard.SDISK_TYPE, so when no choice has been stored the field is
     * preselected for the shared-disk branch (pages 3 and 4).
     */
    private static final String DEFAULT_TYPE	= "sdisk";
    private CCPropertySheetModel propertySheetModel = null;


    public AddQuorumWizardInitialPageView(View parent, Model model) {
        this(parent, model, STEP_NAME);
    }

    public AddQuorumWizardInitialPageView(View parent, Model model, String name) {
        super(parent, name);
        setDefaultModel(model);
        // Must precede registerChildren, which calls propertySheetModel.registerChildren and would
        // fail on the still-null model.
        createPropertySheetModel();
        registerChildren();
    }

    /**
     *  Register child component views
     */
    protected void registerChildren() {
        registerChild(CHILD_CLOSE,
	    hiddenFieldClass == null ? (hiddenFieldClass =
	    classForName("com.sun.web.ui.view.html.CCHiddenField")) :
	    hiddenFieldClass);
        registerChild(CHILD_ALERT,
	    alertInlineClass == null ? (alertInlineClass =
	    classForName("com.sun.web.ui.view.alert.CCAlertInline")) :
	    alertInlineClass);
        registerChild(CHILD_PROPERTYSHEET,
	    propertySheetClass == null ? (propertySheetClass =
	    classForName("com.sun.web.ui.view.propertysheet.CCPropertySheet")) :
	    propertySheetClass);
        // Registers the sheet's child fields, such as the QuorumTypeValue radio button, on this
        // view; createChild later builds them through the property sheet model's branch.
        propertySheetModel.registerChildren(this);
    }

    /**
     * Child view creator callback
     *
     *  @param  name Child Name
     */
    protected View createChild(String name) {
        // The three fixed children are matched by name first; any other name must be one the
        // property sheet model supports, or an IllegalArgumentException is thrown.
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
            throw new IllegalArgumentException(" AddQuorumWizardInitialPageView"
		+ " Invalid child name [" + name + "]");
        }
    }

    /**
     * Initialize the property sheet model.
     */
    private void createPropertySheetModel() {
        ServletContext sc =
            RequestManager.getRequestContext().getServletContext();
        // The XML file is resolved through the servlet context of the current request, so
        // construction needs an active JATO request.
        propertySheetModel = new CCPropertySheetModel(sc,
            PROPERTYSHEET_XML_FILE);
        ((GenericWizardModel)getDefaultModel()).setWizardDefaultValue(
            CHILD_QTYPE_VALUE, DEFAULT_TYPE);
    }

    private void populatePropertySheetModel() {
        GenericWizardModel wzm = (GenericWizardModel)getDefaultModel();
        String wizmode = (String)wzm.getWizardValue("WizardMode");
        if (wizmode == null) {
            wizmode = "add";
        }
        List childKeys = new LinkedList();

        childKeys.add(CHILD_QTYPE_VALUE);
        // Iterate through the children of propertysheetmodel and update value
        String names[] = (String [])childKeys.toArray(new String[0]);
        for (int i = 0; i < names.length; i++) {
            DisplayField df = (DisplayField)getChild(names[i]);
            // Here we potentially override what is found in xml
            String value = (String)df.getValue();
            // A non-empty field value is kept as is. An empty one takes the wizard value, e.g.
            // "nas" if stored by an earlier validate, and otherwise the default registered in
            // createPropertySheetModel, "sdisk".
            if (value == null || value.length() == 0) {
                String val = (String)wzm.getWizardValue(names[i]);
                if (val != null) {
                    df.setValue(val);
                } else {
                    df.setValue(wzm.getWizardDefaultValue(names[i]));
                }
            }
        }

    }

    /**
     * Returns the pagelet URL of this wizard step
     *
     *  @return String pagelet url
     */
    public String getPageletUrl() {
        return (PAGELET_URL);
    }

    /**
     * Begin display callback populates the
     *  property sheet values
     *
     * @param  event	DisplayEvent
     *  @exception ModelControlException
     */
    public void beginComponentDisplay(DisplayEvent event)
        throws ModelControlException {
	// Populate the model values
	populatePropertySheetModel();
	// Set close flag
        ((CCHiddenField)getChild(CHILD_CLOSE)).setValue("false");
    }

    /**
     * Validation callback method. Always returns true.
     *
     *  @param event Wizard Event
     */
    public boolean validate(WizardEvent event) {
	// update the wizard with the quorum add type
	((GenericWizardModel)getDefaultModel()).setWizardValue(
		CHILD_QTYPE_VALUE,
		(String)((CCRadioButton)getChild(
		AddQuorumWizardInitialPageView.CHILD_QTYPE_VALUE)).getValue());
	// Never rejects the page. The value stored above is what AddQuorumWizard.getNextPageId and
	// getFuturePages compare with "nas" and "sdisk" to choose the next pages.
	return true;
    }

    // Utility method to get the class of a given class name
    static Class classForName(String s) {
	try {
	    // Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so
	    // the ternaries in registerChildren need no try block.
	    return Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }

    /**
     * Filled lazily by the ternaries in registerChildren. Each class is looked up on first use and
     * the cached Class is reused by later instances.
     */
    static Class hiddenFieldClass;
    static Class alertInlineClass;
    static Class propertySheetClass;
}
