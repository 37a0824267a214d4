package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.RequestHandlingTiledViewBase;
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
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * The <code>ResourceGroupWizardAffinitiesPageView</code> is used
 * to display the third step of the resource group wizard.
 */
public class ResourceGroupWizardAffinitiesPageView extends
    RequestHandlingViewBase implements CCWizardPage {

    public static final String STEP_NAME = "ResourceGroupWizardAffinitiesPageView";
    public static final String STEP_TITLE = "rgm.resourcegroup.wizard.step3.title";
    public static final String STEP_TEXT = "rgm.resourcegroup.wizard.step3.name";
    public static final String STEP_INSTRUCTION = "rgm.resourcegroup.wizard.step3.instruction";
    public static final String STEP_HELP_PREFIX = "rgm.resourcegroup.wizard.step3.help";
    public static final String STEP_CANCEL_MSG = "rgm.resourcegroup.wizard.step3.cancel.msg";

    public static final String PAGELET_URL =
	"/jsp/rgm/wizard/RgmWizardStep.jsp";

    // These are the name of the various children in this view
    public static final String CHILD_AFFINITIES_TILED_VIEW =
        "AffinitiesTableTiledView";
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    // This encoding the skin name string path of the XML file that defines
    // the property sheet model.
    public static final String PROPERTYSHEET_XML_FILE =
	"/jsp/rgm/wizard/resourceGroupWizardAffinitiesStepPropertySheet.xml";

    public static final String CHILD_AFFINITIES_VALUE	= "AffinitiesValue";

    // This encodes the skin name string path of the XML file that defines
    // the table model for the affinities Action Table
    private static final String TABLE_AFFINITIES_XML_FILE =
	"/jsp/rgm/wizard/resourceGroupWizardAffinitiesTable.xml";
    private static final int TABLE_AFFINITIES_NB_COLUMN    = 2;
    private static final String TABLE_AFFINITIES_I18N_HEADER_PREFIX =
	"rgm.resourcegroup.wizard.step3.table.affinities.header";
    private static final String TABLE_AFFINITIES_HEADER      = "AffinityCol";
    private static final String TABLE_AFFINITIES_FIELD_RG_NAME =
        "AffinityText0";
    private static final String TABLE_AFFINITIES_FIELD_TYPE =
        "AffinityTypeMenu";

    private CCPropertySheetModel propertySheetModel = null; // xml based model
    private CCActionTableModel affinitiesTableModel = null;
    
    /**
     * Constructor creates the ResourceGroupWizardAffinitiesPageView View
     * object
     */
    public ResourceGroupWizardAffinitiesPageView(View parent, Model model) {
	this(parent, model, STEP_NAME);
    }

    /**
     * Constructor creates the ResourceGroupWizardAffinitiesPageView View
     * object and assigns the specified name.
     */
    public ResourceGroupWizardAffinitiesPageView(View parent, Model model,
						 String name) {
	// The order matters. registerChildren() delegates to propertySheetModel, so the models must
	// exist first. populateModels() fills affinitiesTableModel, so it runs last.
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
        registerChild(CHILD_AFFINITIES_TILED_VIEW,
	    AffinitiesTableTiledView.class); // tiled view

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
	// Create Tiled View for Actiontable
	} else if (name.equals(CHILD_AFFINITIES_TILED_VIEW)) {
	    child = new AffinitiesTableTiledView(
		this, this, affinitiesTableModel, name);
	} else if (name.equals(CHILD_CLOSE)) {
	    child = new CCHiddenField(this, name, null);
	} else if (name.equals(CHILD_ALERT)) {
	    child = new CCAlertInline(this, name, null);
	} else if (propertySheetModel != null &&
		propertySheetModel.isChildSupported(name)) {
	    // create propertysheet children
	    child = propertySheetModel.createChild(this, name);
	    // The affinities table child is created by the property sheet model, but its rows come
	    // from the tiled view registered above. Without this call the table has no row view to
	    // render.
	    if (name.equals(CHILD_AFFINITIES_VALUE) ) {
		CCActionTable table =
		    (CCActionTable) child;
		table.setTiledView((ContainerView)
                getChild(CHILD_AFFINITIES_TILED_VIEW));
	    }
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
	// CHILD_AFFINITIES_VALUE
	affinitiesTableModel = new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    TABLE_AFFINITIES_XML_FILE);
	// setting up the headers
	// must be called first thing before any use of the model
	for (int i = 0; i < TABLE_AFFINITIES_NB_COLUMN; i++) {
	    // This yields header keys AffinityCol0 and AffinityCol1, mapped to the i18n keys
	    // ...header0 and ...header1. It must run before the model is handed to the property sheet.
	    affinitiesTableModel.setActionValue(
		TABLE_AFFINITIES_HEADER + i,
		TABLE_AFFINITIES_I18N_HEADER_PREFIX + i);
	}
	// The property sheet's AffinitiesValue table is backed by this model, so rows filled here are
	// what it displays.
	propertySheetModel.setModel(CHILD_AFFINITIES_VALUE, affinitiesTableModel);
    }

    /**
     * Populate the models with data
     */
    private void populateModels() {
	GenericWizardModel parentModel = (GenericWizardModel) getDefaultModel();

	// Read and parse existing data into a list
	LinkedList affOldList = new LinkedList();
	// A value saved from an earlier pass through this step wins over the wizard default. Both use
	// the format written by validate(): comma-separated tokens of type prefix plus group name,
	// e.g. "++rg1,-rg2".
	String val = (String) parentModel.getWizardValue(CHILD_AFFINITIES_VALUE);
	if (val == null)
	    val = (String) parentModel.getWizardDefaultValue(CHILD_AFFINITIES_VALUE);
	if (val != null) {
	    StringTokenizer commaTok = new StringTokenizer(val, ",");

	    int nTokens = 0;
	    while (commaTok.hasMoreTokens()) {
		affOldList.add(commaTok.nextToken());
		nTokens++;
	    }
	}

	// A failure listing the cluster's groups is discarded. The table keeps whatever rows were
	// filled before the failure.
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
                    // The first group is written without appending. Each later group appends a row
                    // first, so every group gets its own row.
                    if (affinitiesTableModel.getNumRows() != 0) {
                        //appends new empty row (increases rowmaxindex)
                        affinitiesTableModel.appendRow();
                    }
                    affinitiesTableModel.setValue(
                        TABLE_AFFINITIES_FIELD_RG_NAME, item);
                    // These are exact token matches, not prefix tests. If a group appears with
                    // several prefixes, the first match in this order wins. A group with no token
                    // gets "", meaning no affinity.
                    if (affOldList.contains("+++" + item)) {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "+++");
                    } else if (affOldList.contains("++" + item)) {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "++");
                    } else if (affOldList.contains("--" + item)) {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "--");
		    } else if (affOldList.contains("+" + item)) {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "+");
                    } else if (affOldList.contains("-" + item)) {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "-");
		    } else {
                        affinitiesTableModel.setValue(
			    TABLE_AFFINITIES_FIELD_TYPE, "");                                                
                    }
		}
	    }
	} catch (Exception e) {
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

    /**
     * Validate the content of the form.
     *
     * @param event The source wizard event.
     */
    public boolean validate(WizardEvent event) {

	GenericWizardModel parentModel = (GenericWizardModel) getDefaultModel();

        CCActionTable actionTable =
	    (CCActionTable)getChild(CHILD_AFFINITIES_VALUE);
        try {
            // Pulls the submitted table values back into the model before they are read. If this
            // fails, the values set by populateModels() are used.
            actionTable.restoreStateData();
        } catch (Exception e) { }

	// Retrieve affinities
	LinkedList rgAffList = new LinkedList();
	CCActionTableModel model = affinitiesTableModel;

	for (int i = 0; i < model.getNumRows(); i++) {
	    // getDisplayFieldValue reads the current row, so the row index must be set first.
	    model.setRowIndex(i);
	    String type = (String)getDisplayFieldValue(
		TABLE_AFFINITIES_FIELD_TYPE);
	    if (!type.equals("")) {
		// Rebuilds the token format that populateModels() parses, e.g. type "++" and group "rg1"
		// give "++rg1". Rows with an empty type are left out.
		rgAffList.add(type +
                    model.getValue(TABLE_AFFINITIES_FIELD_RG_NAME));
	    }		 
	}
	String rgAffJoin[]  = (String[])rgAffList.toArray(new String[0]);
	parentModel.setWizardValue(CHILD_AFFINITIES_VALUE,
	    StringUtil.join(rgAffJoin, ","));
	// This step never blocks the wizard.
	return true;
    }

    /**
     * Inner class that defines a TableTieldView used by the Affinities
     * PropertySheet step.
     */
    public static class AffinitiesTableTiledView
	extends RequestHandlingTiledViewBase {

	private CCActionTableModel model = null;
	private final ResourceGroupWizardAffinitiesPageView parentView;

	/**
	 * Constructor declarations
	 *
	 * @param parentView The parent page view
	 * @param parent parent view
	 * @param model table model
	 * @param name name of the child
	 */
	public AffinitiesTableTiledView(
	    ResourceGroupWizardAffinitiesPageView parentView,
	    View parent,
	    CCActionTableModel model,
	    String name) {

	    super(parent, name);

	    this.parentView = parentView;

	    this.model = null;
	    // assign primary model for this view
	    this.model = model;
	    // registerChildren() reads this.model, so the model must be assigned before this call.
	    registerChildren(); // register children - non-display-related
	    setPrimaryModel(model); // assign primary model for this view
	}

	/**
	 * This method is called to register other child views.
	 */
	protected void registerChildren() {
	    // delegate this registration to the models
	    model.registerChildren(this);
	}

	/**
	 * This method is called to instantiate the newly registed child view. 
	 */
	protected View createChild(String name) {
	    // Only names defined by the table model are accepted as children of a row.
	    if (model.isChildSupported(name)) {
		return model.createChild(this, name); // create child view
	    } else {
		throw new IllegalArgumentException("Invalid child name [" +
		    name + "]");
	    }
	}
    } // End AffinitiesTableTiledView class

}
