/*
 * Shows and edits a resource's load-balancing weights as one wizard step, with a table of nodes,
 * their share of the total and their weight, plus a skip option. The constructor builds the
 * property sheet and the table model, registers the children and then fills the table from the
 * wizard model's "Load_balancing_weights" entries, each of the form "weight@node". The calculate
 * button reads the submitted weights back and recomputes the percentages and total. validate turns
 * the table rows back into "weight@node" strings and stores them and the skip choice in the wizard
 * model. The table model is shared by the property sheet, the tiled view and all these methods,
 * and its last row always holds the totals.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingTiledViewBase;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.property.ResourcePropertyInteger;
import com.sun.cluster.agent.rgm.property.ResourcePropertyStringArray;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.rgm.ResourceUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;

import javax.servlet.ServletException;

public class ResourceWizardLoadBalancingPageView extends RequestHandlingViewBase implements CCWizardPage {

	// JATO Names and Constants
	public static final String STEP_NAME = "ResourceWizardLoadBalancingPageView";
	public static final String STEP_TITLE = "rgm.resource.wizard.step3.title";
	public static final String STEP_TEXT = "rgm.resource.wizard.step3.name";
	public static final String STEP_INSTRUCTION = "rgm.resource.wizard.step3.instruction";
	public static final String STEP_HELP_PREFIX = "rgm.resource.wizard.step3.help";
	public static final String STEP_CANCEL_MSG = "rgm.resource.wizard.step3.cancel.msg";

	// to get page that handle this step
	public static final String PAGELET_URL = "/jsp/rgm/wizard/RgmWizardStep.jsp";

	// Table
	public static final String CHILD_LOAD_BALANCING_TILED_VIEW = "LoadBalancingTableTiledView";

	// Hidden fields
	public static final String CHILD_CLOSE = "CloseWizardHiddenField";

	// Alert fields
	public static final String CHILD_ALERT = "Alert";

	// propertySheet attributes
	public static final String CHILD_PROPERTYSHEET = "PropertySheet";
	/**
	 * Layout of the property sheet; it holds the skip field and the "LoadBalancingValue" action
	 * table.
	 */
	public static final String PROPERTYSHEET_XML_FILE = "/jsp/rgm/wizard/resourceWizardLoadBalancingStepPropertySheet.xml";

	// actionTable
	public static final String CHILD_LOAD_BALANCING_VALUE = "LoadBalancingValue";
	private static final String TABLE_LOAD_BALANCING_XML_FILE = "/jsp/rgm/wizard/resourceWizardLoadBalancingTable.xml";
	
	
	// sub actionTable
	private static final int TABLE_LOAD_BALANCING_NB_COLUMN = 3;
	private static final String TABLE_LOAD_BALANCING_I18N_HEADER_PREFIX = "rgm.resource.wizard.step3.table.loadBalancing.header";
	private static final String TABLE_LOAD_BALANCING_HEADER = "LoadCol";
	/**
	 * By use in this class, "LoadText0" holds the node name, "LoadText1" the percentage shown and
	 * "LoadText2" the editable weight.
	 */
	private static final String TABLE_LOAD_BALANCING_FIELD_NODE = "LoadText0";
	private static final String TABLE_LOAD_BALANCING_FIELD_NODE_ID = "NodeId";
	private static final String TABLE_LOAD_BALANCING_FIELD_CURRENT = "LoadText1";
	private static final String TABLE_LOAD_BALANCING_FIELD_NEW = "LoadText2";

	// Model for the page
	private CCPropertySheetModel propertySheetModel = null;
	/**
	 * Nested in the property sheet under "LoadBalancingValue" and given to the tiled view. Node
	 * rows come first; the final row holds the totals, so every loop over nodes stops one row
	 * before the end.
	 */
	private CCActionTableModel loadBalancingTableModel = null;

	//--------------------------------------------------------------------------------
	public ResourceWizardLoadBalancingPageView(View parent, Model model) {
		this(parent, model, STEP_NAME);
	}

	//--------------------------------------------------------------------------------
	public ResourceWizardLoadBalancingPageView(View parent, Model model, String name) {
		// The steps must run in this order. registerChildren needs both models to exist, and
		// populatePropertySheetModel looks up the "SkipValue" child, so the children must be
		// registered first.
		super(parent, name);
		setDefaultModel(model);

		// Create the property sheet and table models
		createPropertySheetModel();

		// Register the children
		registerChildren();

		// Populate the propertySheet with data
		populatePropertySheetModel();
	}

	//--------------------------------------------------------------------------------
	// register children
	//--------------------------------------------------------------------------------
	protected void registerChildren() {
		registerChild(CHILD_CLOSE, CCHiddenField.class);
		registerChild(CHILD_ALERT, CCAlertInline.class);
		registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
		registerChild(CHILD_LOAD_BALANCING_TILED_VIEW, LoadBalancingTableTiledView.class);
		// Also registers every field named in the property sheet XML, including "SkipValue" and
		// "LoadBalancingValue", so getChild can build them through createChild.
		propertySheetModel.registerChildren(this);
	}

	//--------------------------------------------------------------------------------
	// create child
	//--------------------------------------------------------------------------------
	protected View createChild(String name) {
		// propertySheet
		if (name.equals(CHILD_PROPERTYSHEET)) {
			CCPropertySheet propertySheet = new CCPropertySheet(this, propertySheetModel, name);
			return propertySheet;
		}

		// Close hidden field
		else if (name.equals(CHILD_CLOSE)) {
			return new CCHiddenField(this, name, null);
		}

		// Alert field
		else if (name.equals(CHILD_ALERT)) {
			return new CCAlertInline(this, name, null);
		}

                // Load balancing weight table
		else if (name.equals(CHILD_LOAD_BALANCING_TILED_VIEW)) {
			// The page is passed twice: once as the parent page, and once as the container that
			// the tiled view's base class is attached to.
			return new LoadBalancingTableTiledView(this, this, loadBalancingTableModel, name);
		}
                
                // modify view to adapt load balancing tiled view :
                // - get loadBalancingTableCreated
                // - set in the load balancing value action table ...
		else if (propertySheetModel != null && propertySheetModel.isChildSupported(name)) {
                    View child = propertySheetModel.createChild(this, name);
                    if (name.equals(CHILD_LOAD_BALANCING_VALUE)) {
                        ((CCActionTable) child).setTiledView((ContainerView) getChild(CHILD_LOAD_BALANCING_TILED_VIEW));
                    }
                    return child;
		}

		// child name not identified
		else {
			throw new IllegalArgumentException("Invalid child name [" + name + "]");
		}
	}

	//--------------------------------------------------------------------------------
	// create PropertySheet model
	//--------------------------------------------------------------------------------
	private void createPropertySheetModel() {
		propertySheetModel = new CCPropertySheetModel(
                                        RequestManager.getRequestContext().getServletContext(),
                                        PROPERTYSHEET_XML_FILE);
                
		loadBalancingTableModel = new CCActionTableModel(
                                        RequestManager.getRequestContext().getServletContext(),
                                        TABLE_LOAD_BALANCING_XML_FILE);

                // Sets "LoadCol0" to "rgm.resource.wizard.step3.table.loadBalancing.header0", and
                // so on, one key for each of the three columns.
                for (int i=0 ; i<TABLE_LOAD_BALANCING_NB_COLUMN ; i++) {
                    loadBalancingTableModel.setActionValue(TABLE_LOAD_BALANCING_HEADER+i, 
                                                           TABLE_LOAD_BALANCING_I18N_HEADER_PREFIX+i);
                }
                
		// Binds the table model to the property sheet's "LoadBalancingValue" field, so the action
		// table built from the sheet shows these rows.
		propertySheetModel.setModel(CHILD_LOAD_BALANCING_VALUE,
                                            loadBalancingTableModel);
	}

        /**
         * The weight of an entry "weight@node", which must hold the "@", else substring throws.
         * A weight that is no number, such as one the cluster refused, counts as 0.
         */
        private static int weightOf(String entry) {
            try {
                // For example, "3@nodeA" gives 3, and "x@nodeA" gives 0.
                return Integer.parseInt(entry.substring(0, entry.indexOf("@")));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        //--------------------------------------------------------------------------------
	// populate PropertySheet model
	//--------------------------------------------------------------------------------
        private void populatePropertySheetModel() {
            // get view bean model
            GenericWizardModel wizardModel = (GenericWizardModel)getDefaultModel();
            
            // retrieve the value
            ResourcePropertyStringArray wizardProperty =
                    (ResourcePropertyStringArray)wizardModel.getWizardValue("Load_balancing_weights");

            // Takes the stored value first and falls back to the property's default value. A
            // missing property leaves the array null.
            String[] loadBalancingWeights = null;
            if (wizardProperty != null) {
                loadBalancingWeights = wizardProperty.getValue();
                if (loadBalancingWeights == null) {
                    loadBalancingWeights = wizardProperty.getDefaultValue();
                }
            }
            // if the value is empty, get weight of all available
            if ((loadBalancingWeights == null) ||
                (loadBalancingWeights.length == 0) ||
                ((loadBalancingWeights.length == 1) &&
                 ((loadBalancingWeights[0] == null) ||
                  (loadBalancingWeights[0].length() == 0)))) {

                // The list counts as empty when it is null, has no entries, or has only a null or
                // empty string. In that case each node of the selected resource group gets weight
                // 1, so three nodes a, b and c become "1@a", "1@b" and "1@c".
                String resourceGroupName = (String)wizardModel.getWizardDefaultValue("GroupValue");
                if (resourceGroupName != null) {
                    try {
                        // retrieve the resource group proxy
                        ResourceGroupMBean rgHelper =
                                (ResourceGroupMBean)MBeanModel.getMBeanProxy(
                                        RequestManager.getRequestContext(),
                                        SpmUtil.getClusterEndpoint(),
                                        ResourceGroupMBean.class,
                                        resourceGroupName);
                    
                        // retrive nodes avilable
                        String[] nodeList = rgHelper.getNodeNames();
                        // The MBean lookup is inside a try. If it fails, the exception is
                        // swallowed and loadBalancingWeights stays null, so the code below ends up
                        // with an empty array and only the totals row.
                        loadBalancingWeights = new String[nodeList.length];
                        for (int i=0 ; i<nodeList.length ; i++) {
                            loadBalancingWeights[i] = new String("1@"+nodeList[i]);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            
            // calculate total weight; no group to read the nodes from leaves no weight
            int totalWeight = 0;
            // Replaces null with an empty array so that both loops below run zero times instead of
            // failing.
            if (loadBalancingWeights == null) {
                loadBalancingWeights = new String[0];
            }
            // The total is needed before any row is written, because each row's percentage divides
            // by it.
            for (int i=0 ; i<loadBalancingWeights.length ; i++) {
                totalWeight+=weightOf(loadBalancingWeights[i]);
            }
            // populate the table
            for (int i=0 ; i<loadBalancingWeights.length ; i++) {
                // The node name is everything after the first "@". For "2@nodeB" the separator is
                // at index 1 and nodeId is "nodeB".
                int seperator = loadBalancingWeights[i].indexOf("@");
                int weight = weightOf(loadBalancingWeights[i]);
                String nodeId = loadBalancingWeights[i].substring(seperator+1, loadBalancingWeights[i].length());
                // No row is appended while the model reports zero rows; the first entry's values
                // are then set on the current row. Later entries each get a fresh row.
                if (loadBalancingTableModel.getNumRows() != 0) {
                    loadBalancingTableModel.appendRow();
                }
                loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NODE,nodeId);
                loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NEW, String.valueOf(weight));
                // Uses integer division and guards against a zero total. For weights 3 and 1, the
                // total is 4 and the rows show 75 % and 25 %. For three weights of 1, each row
                // shows 33 %, while the totals row still shows "100 %".
                int percentWeigth = (totalWeight != 0) ? (weight*100)/totalWeight : 0;
                loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_CURRENT,new String(percentWeigth+" %"));
            }
            
            // adding the net line for the totals
            if (loadBalancingTableModel.getNumRows() != 0) {
                // Adds the totals row after the node rows. With no nodes it fills the initial row
                // instead, so the table is never left without a totals row.
                loadBalancingTableModel.appendRow();
            }
            
            loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NODE,"Totals");
            loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_CURRENT, "100 %");
            // The totals row stores an Integer, while node rows store Strings. This is why the
            // loops that cast to String stop before the last row.
            loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NEW, new Integer(totalWeight));

            // A skip value already in the wizard model wins. Otherwise the box defaults to "false"
            // in edit mode and to "true" when creating.
            String skipValue = (String)wizardModel.getWizardValue("SkipValue");
            if (skipValue != null) {
                DisplayField field = (DisplayField)getChild("SkipValue");
                field.setValue(skipValue);
            } else {
                String wizardMode = (String)wizardModel.getWizardValue("WizardMode");
                if ((wizardMode != null) && wizardMode.equals("edit")) {
                    DisplayField field = (DisplayField)getChild("SkipValue");
                    field.setValue("false");
                } else {
                    DisplayField field = (DisplayField)getChild("SkipValue");
                    field.setValue("true");
                }
            }
        }
            
        //--------------------------------------------------------------------------------
	// handle buttons events
	//--------------------------------------------------------------------------------
        public void handleCalculateButtonRequest (RequestInvocationEvent event)
            throws ServletException, IOException {

            // Fetched through createChild, so the table is already attached to the tiled view over
            // the shared model.
            CCActionTable calculateTable = (CCActionTable)getChild(CHILD_LOAD_BALANCING_VALUE);
            
            try {
                // Copies the submitted cell values into the table model. Any failure is ignored,
                // and the rows then keep their previous values.
                calculateTable.restoreStateData();
            } catch (Exception ex) {
            }
            int totalWeight = 0;
            // The first pass totals the weights and writes "0" back into any blank or unparsable
            // cell. This means the second pass's Integer.parseInt only ever sees a numeric string.
            // For example, "2", "" and "x" become 2, "0" and "0", with a total of 2.
            for (int i=0 ; i<(loadBalancingTableModel.getNumRows()-1) ; i++) {
                loadBalancingTableModel.setRowIndex(i);
                String weightStr = (String) loadBalancingTableModel.getValue(TABLE_LOAD_BALANCING_FIELD_NEW);
                // An empty or non-numeric weight is written back as "0", so the next loop can
                // parse every node row.
                if ((weightStr == null) || (weightStr.length() == 0)) {
                    weightStr = "0";
                    loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NEW, weightStr);
                }
                
                int weight;
                try {
                    weight = Integer.parseInt(weightStr);
                } catch (NumberFormatException e) {
                    weight = 0;
                    loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NEW, "0");
                }
                totalWeight+=weight;
            }
            // The second pass sets each node's percentage from the finished total. For the example
            // above, the rows show 100 %, 0 % and 0 %. A total of 0 shows 0 % everywhere.
            for (int i=0 ; i<(loadBalancingTableModel.getNumRows()-1) ; i++) {
                loadBalancingTableModel.setRowIndex(i);
                String weightStr = (String) loadBalancingTableModel.getValue(TABLE_LOAD_BALANCING_FIELD_NEW);
                int percentWeigth = (totalWeight != 0) ? (Integer.parseInt(weightStr)*100)/totalWeight : 0;
                loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_CURRENT,new String(percentWeigth+" %"));
            }
            
            // Moves to the totals row and writes the new total as an Integer, matching
            // populatePropertySheetModel.
            loadBalancingTableModel.setRowIndex(loadBalancingTableModel.getNumRows()-1);
            loadBalancingTableModel.setValue(TABLE_LOAD_BALANCING_FIELD_NEW,new Integer(totalWeight));

            // refresh 
            getParentViewBean().forwardTo(RequestManager.getRequestContext());
        }

	/**
	 * Get pagelet URL for specifying
	 * 
	 * @return pagelet URL for specifying
	 */
	public String getPageletUrl() {
		return PAGELET_URL;
	}

	/**
	 * Hide the skip property in edit mode
	 * 
	 * @param event
	 *            display event
	 */
	public void beginComponentDisplay(DisplayEvent event) throws ModelControlException {
		GenericWizardModel wizardModel = (GenericWizardModel)getDefaultModel();
		String wizardMode = (String)wizardModel.getWizardValue("WizardMode");
		// Only edit mode hides the skip property; in any other mode, or with no mode set, it stays
		// visible.
		if ((wizardMode != null) && wizardMode.equals("edit")) {
			propertySheetModel.setVisible("SkipProperty", false);
		}
	}

	/**
	 * Store the load balancing weights and the skip value in the wizard model
	 */
	public boolean validate(WizardEvent event) {
		GenericWizardModel wizardModel = (GenericWizardModel)getDefaultModel();

                CCActionTable calculateTable = (CCActionTable)getChild(CHILD_LOAD_BALANCING_VALUE);
            
                try {
                    // Restores the submitted cell values into the model, as the calculate handler
                    // does. A failure is ignored.
                    calculateTable.restoreStateData();
                } catch (Exception ex) {
                }
            
                // One entry per node row; the totals row is left out. A blank weight is written as
                // "0", so a blank weight next to nodeB gives "0@nodeB".
                String[] loadBalancingWeights = new String[loadBalancingTableModel.getNumRows()-1];
                for (int i=0 ; i<(loadBalancingTableModel.getNumRows()-1) ; i++) {
                    loadBalancingTableModel.setRowIndex(i);
                    String weightStr = (String) loadBalancingTableModel.getValue(TABLE_LOAD_BALANCING_FIELD_NEW);
                    if ((weightStr == null) || (weightStr.length() == 0)) {
                        weightStr = "0";
                    }
                    loadBalancingWeights[i] =
                            new String(weightStr+"@"+
                                       (String)loadBalancingTableModel.getValue(TABLE_LOAD_BALANCING_FIELD_NODE));
                }

                ResourcePropertyStringArray property = (ResourcePropertyStringArray)wizardModel.getWizardValue("Load_balancing_weights");

                // setValue or the constructor may throw IllegalArgumentException for weights the
                // property rejects. The error alert is then shown, and returning false keeps the
                // wizard on this page.
                try {
                    if (property != null) {
                        property.setValue(loadBalancingWeights);
                    } else {
                        property = new ResourcePropertyStringArray("Load_balancing_weights", loadBalancingWeights);
                    }
                } catch (IllegalArgumentException e) {
                    // display error message
                    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
                    alert.setValue("error"); 
                    alert.setSummary("rgm.error.input.summary"); 
                    alert.setDetail(ResourceUtil.getPropertyErrorMsg(property));
                    return false; 
                }
                wizardModel.setWizardValue("Load_balancing_weights", property);

                // store default values only if skip option has been checked
                String skip = (String)((DisplayField)getChild("SkipValue")).getValue();

                // display warning message if critical value is changed by user for the first time
                String criticalValueChanged = (String)wizardModel.getWizardValue("CriticalValueChanged");
                // The first time this runs, the flag is unset, so it is only set to "true". On a
                // later pass, a skip choice that differs from the stored one shows a warning once,
                // sets the flag to "false" and keeps the page. The next submit takes the else
                // branch, sets the flag back to "true" and goes on to save.
                if ((criticalValueChanged != null) && criticalValueChanged.equals("true")) {
                    // re-display the page if skip value has been modified
                    String previousSkipValue = (String)wizardModel.getWizardValue("SkipValue");
                    if ((previousSkipValue != null) && !previousSkipValue.equals(skip)) {
                        // display warning message
                        CCAlertInline alert = (CCAlertInline)getChild(CHILD_ALERT);
                        alert.setValue("warning");
                        alert.setSummary("rgm.warning.change.summary");
                        alert.setDetail("rgm.warning.change.detail");

                        // reset value
                        wizardModel.setWizardValue("CriticalValueChanged", "false");

                        // force display
                        return false;
                    }
                } else {
                    wizardModel.setWizardValue("CriticalValueChanged", "true");
                }

                // The skip choice is stored only after the comparison above, because that
                // comparison needs the previous value.
                wizardModel.setWizardValue("SkipValue", skip);
                // When skip is "true", each listed integer property that is present in the wizard
                // model is reset to its default value. Properties that are absent are left alone.
                if (skip.equals("true")) {
                    // set default values on critical value
                    String[] criticalProperties = {"Affinity_timeout", "Cheap_probe_interval", "Thorough_probe_interval", "Retry_count",
                                         "Retry_interval", "BOOT_TIMEOUT", "INIT_TIMEOUT", "FINI_TIMEOUT", "UPDATE_TIMEOUT",
                                         "START_TIMEOUT", "STOP_TIMEOUT", "VALIDATE_TIMEOUT", "MONITOR_START_TIMEOUT",
                                         "MONITOR_STOP_TIMEOUT", "MONITOR_CHECK_TIMEOUT",
                                         "PRENET_START_TIMEOUT", "POSTNET_STOP_TIMEOUT"};
                    for (int i = 0; i < criticalProperties.length; i++) {
                        ResourcePropertyInteger limitProperty = (ResourcePropertyInteger)wizardModel.getWizardValue(criticalProperties[i]);
                        if (limitProperty != null) {
                            limitProperty.setValue(limitProperty.getDefaultValue());
                        }
                    }
                    return true;
                }

		return true;
	}

	/**
	 * Renders the load-balancing rows, with one tile per row of the shared table model.
	 */
	public static class LoadBalancingTableTiledView extends RequestHandlingTiledViewBase {
		private CCActionTableModel model = null;
		private final ResourceWizardLoadBalancingPageView parentPage;

		public LoadBalancingTableTiledView(ResourceWizardLoadBalancingPageView parent, View grandParent,
				CCActionTableModel model, String name) {
			// The base view is attached to the container passed as the second argument. The first
			// argument is only kept in a field.
			super(grandParent, name);
			parentPage = parent;
			this.model = model;
			// The model field must be assigned before this call, because registerChildren asks the
			// model for its child names.
			registerChildren();
			setPrimaryModel(model);
		}

		protected void registerChildren() {
			model.registerChildren(this);
		}

		protected View createChild(String name) {
			// Only the child names that the table model declares can be built here; any other name
			// throws.
			if (model.isChildSupported(name)) {
				return model.createChild(this, name);
			} else {
				throw new IllegalArgumentException("Invalid child name [" + name + "]");
			}
		}
	}
}
