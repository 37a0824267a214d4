package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * The <code>ResourceGroupWizardDependenciesPageView</code> is used
 * to display the dependencies step (Forth) of the resource group wizard.
 */
public class ResourceGroupWizardDependenciesPageView extends
    RequestHandlingViewBase implements CCWizardPage {

    public static final String STEP_NAME = "ResourceGroupWizardDependenciesPageView";
    public static final String STEP_TITLE = "rgm.resourcegroup.wizard.step4.title";
    public static final String STEP_TEXT = "rgm.resourcegroup.wizard.step4.name";
    public static final String STEP_INSTRUCTION = "rgm.resourcegroup.wizard.step4.instruction";
    public static final String STEP_HELP_PREFIX = "rgm.resourcegroup.wizard.step4.help";
    public static final String STEP_CANCEL_MSG = "rgm.resourcegroup.wizard.step4.cancel.msg";

    public static final String PAGELET_URL =
	"/jsp/rgm/wizard/RgmWizardStep.jsp";

    // These are the name of the various children in this view
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    // This encoding the skin name string path of the XML file that defines
    // the property sheet model.
    public static final String PROPERTYSHEET_XML_FILE =
	"/jsp/rgm/wizard/resourceGroupWizardDependenciesStepPropertySheet.xml";

    // Names of the property sheet children
    public static final String CHILD_DEPEND_VALUE = "DependenciesValue";
    public static final String CHILD_NETWORKS_DEPEND_VALUE = "NetworkDependentValue";

    // This encodes the skin name string path of the XML file that defines
    // the table model for the dependencies Action Table
    private static final String TABLE_DEPEND_XML_FILE =
	"/jsp/rgm/wizard/resourceGroupWizardDependenciesTable.xml";
    private static final int TABLE_DEPEND_NB_COLUMN = 1;
    private static final String TABLE_DEPEND_I18N_HEADER_PREFIX =
	"rgm.resourcegroup.wizard.step4.table.dependencies.header";
    private static final String TABLE_DEPEND_HEADER = "DependCol";
    private static final String TABLE_DEPEND_FIELD_RG_NAME = "DependText0";

    private CCPropertySheetModel propertySheetModel = null; // xml based model
    private CCActionTableModel dependenciesTableModel = null;
    
    /**
     * Constructor creates the ResourceGroupWizardDependenciesPageView View
     * object
     */
    public ResourceGroupWizardDependenciesPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    /**
     * Constructor creates the ResourceGroupWizardDependenciesPageView View
     * object and assigns the specified name.
     */
    public ResourceGroupWizardDependenciesPageView(View parent, Model model,
						 String name) {
	// Same order as the affinities step: models, then children that depend on them, then data. The
	// radio button lookup in populateModels() needs the children registered.
	super(parent, name);
        setDefaultModel(model);	
	createModels();
	registerChildren();
        populateModels();	
    }

    /**
     * Registers the children with the container.
     */
    protected void registerChildren() {
	registerChild(CHILD_CLOSE, CCHiddenField.class);
	registerChild(CHILD_ALERT, CCAlertInline.class);
	registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);

	// delegate this registration to the models
	propertySheetModel.registerChildren(this);
    }

    /**
     * Create child views.
     */
    protected View createChild(String name) {
	View child = null;
	// create propertysheet
	if (name.equals(CHILD_PROPERTYSHEET)) {
	    child = new CCPropertySheet(this, propertySheetModel, name);
	    // No tiled view used here
	} else if (name.equals(CHILD_CLOSE)) {
	    child = new CCHiddenField(this, name, null);
	} else if (name.equals(CHILD_ALERT)) {
	    child = new CCAlertInline(this, name, null);
	} else if (propertySheetModel != null &&
		propertySheetModel.isChildSupported(name)) {
	    child = propertySheetModel.createChild(this, name);
	} else {
	    throw new IllegalArgumentException("Invalid child name [" + name +
		    "]");
	}
	return child; 
    }

    /**
     * Create the models.
     */
    private void createModels() {
	propertySheetModel = new CCPropertySheetModel(
	    RequestManager.getRequestContext().getServletContext(),
	    PROPERTYSHEET_XML_FILE);

	// setupActionTableModel inside CCPropertySheet
	// CHILD_DEPEND_VALUE
	dependenciesTableModel = new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    TABLE_DEPEND_XML_FILE);
	// setting up the headers
	// must be called first thing before any use of the model
	for (int i = 0; i < TABLE_DEPEND_NB_COLUMN; i++) {
	    dependenciesTableModel.setActionValue(
		TABLE_DEPEND_HEADER + i,
		TABLE_DEPEND_I18N_HEADER_PREFIX + i);
	}
	propertySheetModel.setModel(CHILD_DEPEND_VALUE, dependenciesTableModel);
    }

    /**
     * Populate the models with data
     */
    private void populateModels() {
	GenericWizardModel parentModel = (GenericWizardModel) getDefaultModel();

	// Read and parse existing data into a list
	LinkedList depOldList = new LinkedList();
	// Saved value first, then the default. The format is plain group names separated by commas,
	// e.g. "rg1,rg2", with no type prefix.
	String val = (String) parentModel.getWizardValue(CHILD_DEPEND_VALUE);
	if (val == null)
	    val = (String) parentModel.getWizardDefaultValue(CHILD_DEPEND_VALUE);
	if (val != null) {
	    StringTokenizer commaTok = new StringTokenizer(val, ",");

	    int nTokens = 0;
	    while (commaTok.hasMoreTokens()) {
		depOldList.add(commaTok.nextToken());
		nTokens++;
	    }
	}

	try {
	    // Init table with retrieved cluster resource group list
	    String rgName = (String)parentModel.getWizardValue("NameValue");
	    Iterator i = MBeanModel.getInstanceNames(
		RequestManager.getRequestContext(),
		SpmUtil.getClusterEndpoint(),
		ResourceGroupMBean.class, null).iterator();
            while (i.hasNext()) {
		String item = (String)i.next();
		// Skip the resource group being created
		if (!item.equals(rgName)) {
                    // The first group fills the existing row. Later groups append a row first.
                    if (dependenciesTableModel.getNumRows() != 0) {
                        //appends new empty row (increases rowmaxindex)
                        dependenciesTableModel.appendRow();
                    }
                    dependenciesTableModel.setValue(
                        TABLE_DEPEND_FIELD_RG_NAME, item);
                    // Only exact name matches from the saved list are preselected.
                    if (depOldList.contains(item)) {
                        dependenciesTableModel.setRowSelected(true);
                    }
		}
	    }
	} catch (Exception e) {
	}

	// Initialize the network dependent radioButton
	CCRadioButton networkDependentRadioButton = (CCRadioButton)
	    getChild(CHILD_NETWORKS_DEPEND_VALUE);
        // The radio button is initialised only when it has no value yet. It takes the saved wizard
        // value first, then the default.
        String value =
	    (String) networkDependentRadioButton.getValue();
        if (value == null) {
	    val = (String)parentModel.getWizardValue(CHILD_NETWORKS_DEPEND_VALUE);
	    if (val != null) {
	      networkDependentRadioButton.setValue(val);
	    } else {
	      networkDependentRadioButton.setValue(
	          parentModel.getWizardDefaultValue(CHILD_NETWORKS_DEPEND_VALUE));
	    }
	}
    }

    /**
     * Return the url of the pagelet that defines this view layout
     */
    public String getPageletUrl() {
	return PAGELET_URL;
    }

    public void beginComponentDisplay(DisplayEvent event)
	throws ModelControlException {
    }

    public boolean validate(WizardEvent event) {
        // Get the step model to save data to callback
	GenericWizardModel parentModel = (GenericWizardModel) getDefaultModel();

        CCActionTable actionTable =
	    (CCActionTable)getChild(CHILD_DEPEND_VALUE);
        try {
            // Copies the submitted selections into the model before they are read. Failures are
            // ignored.
            actionTable.restoreStateData();
        } catch (Exception e) { }

	// Retrieve dependencies
	LinkedList rgDepList = new LinkedList();
	
	for (int i = 0; i < dependenciesTableModel.getNumRows(); i++) {
	    dependenciesTableModel.setRowIndex(i);
	    // Only selected rows become dependencies. Order follows the table rows.
	    if (dependenciesTableModel.isRowSelected(i)) {
                rgDepList.add(dependenciesTableModel.getValue(
                    TABLE_DEPEND_FIELD_RG_NAME));
            }
	}

	// The mode comes from an earlier step's saved value, falling back to its default.
	String mode = (String)parentModel.getWizardValue("ModeValue");
	if (mode == null)
	    mode = (String)parentModel.getWizardDefaultValue("ModeValue");
	// Check SCALABLE dependencies
	if (mode != null &&
	    mode.equals("scalable") &&
	    (rgDepList == null || rgDepList.size() == 0)) {
	    // In scalable mode at least one dependency is required. Returning false with this alert
	    // keeps the user on this step, and nothing is saved.
	    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
	    alert.setValue("error");
	    alert.setSummary("rgm.error.input.summary");
	    alert.setDetail(
		"rgm.resourcegroup.wizard.step4.error.detail.noDependency");
	    return false;
	}

	String rgDepArr[]  = (String[])rgDepList.toArray(new String[0]);
	// Stored in the same comma-separated form that populateModels() reads back.
	parentModel.setWizardValue(CHILD_DEPEND_VALUE,
	    StringUtil.join(rgDepArr, ","));
	parentModel.setWizardValue(CHILD_NETWORKS_DEPEND_VALUE,
        (String) ((CCRadioButton)getChild(CHILD_NETWORKS_DEPEND_VALUE)).
        getValue());	
	// Every successful pass through this step sets CommandExecuted to "false".
	parentModel.setWizardValue("CommandExecuted", "false");

	return true;
    }

}
