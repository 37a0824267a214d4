/*
 * Builds a resource wizard page that shows the resource's timeout and probe settings as a table
 * inside a property sheet, and writes what the user enters back into the shared wizard model. The
 * constructor creates the property sheet and table models, registers the children, and then adds
 * one table row for each integer property present in the wizard model. On submit, validate reads
 * the posted table state, converts each row's text, and stores the result in the
 * ResourcePropertyInteger held under that row's name. The nested tiled view chooses, row by row,
 * whether the editable or the read-only value field is shown, using the same mode and tunability
 * test as validate.
 */
package com.sun.cluster.spm.rgm.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.RequestHandlingTiledViewBase;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.rgm.property.ResourcePropertyInteger;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.rgm.ResourceUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.table.CCActionTable;
import com.sun.web.ui.view.wizard.CCWizardPage;

public class ResourceWizardSystemPropertiesPageView
	extends RequestHandlingViewBase 
	implements CCWizardPage {

    /**
     * Also the view name used when the two-argument constructor is called.
     */
    public static final String STEP_NAME =
	"ResourceWizardSystemPropertiesPageView";

    // Message Strings
    public static final String STEP_TITLE = "rgm.resource.wizard.step4.title";
    public static final String STEP_TEXT = "rgm.resource.wizard.step4.name";
    public static final String STEP_INSTRUCTION =
	"rgm.resource.wizard.step4.instruction";
    public static final String STEP_HELP_PREFIX =
	"rgm.resource.wizard.step4.help";
    public static final String STEP_CANCEL_MSG =
	"rgm.resource.wizard.step4.cancel.msg";

    // Page Model URL
    public static final String PAGELET_URL =
	"/jsp/rgm/wizard/RgmWizardStep.jsp";

    // Children
    public static final String CHILD_TIMEOUTS_TILED_VIEW =
	"TimeoutsTableTiledView";
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";
    public static final String CHILD_ALERT = "Alert";
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";

    public static final String PROPERTYSHEET_XML_FILE =
	"/jsp/rgm/wizard/resourceWizardSystemPropertiesStepPropertySheet.xml";
    public static final String CHILD_TIMEOUTS_VALUE = "TimeoutsValue";
    private static final String TABLE_TIMEOUTS_XML_FILE =
	"/jsp/rgm/wizard/resourceWizardTimeoutsTable.xml";
    /**
     * Header keys are built as TimeoutsCol0..TimeoutsCol2, each mapped to the i18n prefix with the
     * same index appended.
     */
    private final static int TABLE_TIMEOUTS_NB_COLUMN = 3;
    private final static String TABLE_TIMEOUTS_I18N_HEADER_PREFIX =
	"rgm.resource.wizard.step4.table.timeouts.header";
    private final static String TABLE_TIMEOUTS_HEADER = "TimeoutsCol";
    private final static String TABLE_TIMEOUTS_FIELD_NAME = "TimeoutsName";
    private final static String TABLE_TIMEOUTS_FIELD_DESC = "TimeoutsText0";
    /**
     * The editable field and its read-only twin below always hold the same value; the tiled view
     * hides one of them for each row.
     */
    private final static String TABLE_TIMEOUTS_FIELD_VALUE = "TimeoutsText1";
    private final static String TABLE_TIMEOUTS_FIELD_VALUE_STATIC =
	"TimeoutsText1Static";
    private final static String TABLE_TIMEOUTS_FIELD_UNIT = "TimeoutsText2";
    
    /**
     * Both models are built in the constructor and shared with the property sheet child and the
     * tiled view.
     */
    private CCPropertySheetModel propertySheetModel = null;
    private CCActionTableModel timeoutsTableModel= null;
    

	/**
	 * Constructor
	 */
	public ResourceWizardSystemPropertiesPageView(
	    View parent,		    
	    Model model) {
	    this(parent, model, STEP_NAME);
	}

	/**
	 * Constructor
	 */
	public ResourceWizardSystemPropertiesPageView(
	    View parent,
	    Model model,
	    String name
	) {
	    super(parent, name);
	    setDefaultModel(model);
            
            // The models must exist before registerChildren, which asks propertySheetModel to
            // register its children, and before populatePropertySheetModel fills
            // timeoutsTableModel.
            createPropertySheetModel();
            registerChildren();
            populatePropertySheetModel();
	}

	/**
	 * Register Children
	 */
	protected void registerChildren() {
	    // Each Class object is looked up once and cached in a static field; classForName turns a
	    // missing class into NoClassDefFoundError.
	    registerChild(CHILD_CLOSE, hiddenFieldClass == null ?
			  (hiddenFieldClass = 
			   classForName(
			       "com.sun.web.ui.view.html.CCHiddenField")) :
			  hiddenFieldClass);
	    registerChild(CHILD_ALERT, alertInlineClass == null ?
			  (alertInlineClass =
			   classForName(
			       "com.sun.web.ui.view.alert.CCAlertInline")) :
			  alertInlineClass);
	    registerChild(CHILD_PROPERTYSHEET, propertySheetClass == null ?
			  (propertySheetClass =
			   classForName(
			       "com.sun.web.ui.view.propertysheet."
			       + "CCPropertySheet")) :
			  propertySheetClass);
            registerChild(CHILD_TIMEOUTS_TILED_VIEW,
			  timeoutsTableTiledViewClass == null ?
		          (timeoutsTableTiledViewClass =
			   classForName(
			       "com.sun.cluster.spm.rgm.wizard."
			       + "ResourceWizardSystemPropertiesPageView$"
			       + "TimeoutsTableTiledView")) :
			  timeoutsTableTiledViewClass);
            
            // Registers the children declared in the property sheet XML, such as TimeoutsValue,
            // which createChild later hands to the property sheet model.
            propertySheetModel.registerChildren(this);
	}

	// Child Views ******************

	/**
	 * Create Child
	 */
	protected View createChild(String name) {
	    View child = null;
	    if (name.equals(CHILD_PROPERTYSHEET)){
		child = new CCPropertySheet(this, propertySheetModel, name);
	    } else if (name.equals(CHILD_CLOSE)) {
		child = new CCHiddenField(this, name, null);
	    } else if (name.equals(CHILD_ALERT)) {
		child = new CCAlertInline(this, name, null);
	    } else if (name.equals(CHILD_TIMEOUTS_TILED_VIEW)) {
		// This page is passed both as the owning page and as the parent view.
		child = new TimeoutsTableTiledView(this, this, timeoutsTableModel,
		    (GenericWizardModel) getDefaultModel(), name);
	    } else {
	    // Names not matched above are delegated to the property sheet model; a name the model does
	    // not support raises IllegalArgumentException.
	    if ((propertySheetModel != null) && propertySheetModel.isChildSupported(name)) {
		child = propertySheetModel.createChild(this, name);
			// The timeouts table needs its tiled view attached; getChild creates that tiled view
			// the first time it is asked for.
			if(name.equals(CHILD_TIMEOUTS_VALUE)) {
				((CCActionTable)child).setTiledView((ContainerView)getChild(CHILD_TIMEOUTS_TILED_VIEW));
		    }
	    }
	    else
		throw new IllegalArgumentException("Invalid child name [" +
				      name + "]");
	    }
	    return child;
	}

	private void createPropertySheetModel() {
		propertySheetModel = new CCPropertySheetModel(
			RequestManager.getRequestContext().getServletContext(), PROPERTYSHEET_XML_FILE);
    
	    timeoutsTableModel = new CCActionTableModel(
		    RequestManager.getRequestContext().getServletContext(),
		    TABLE_TIMEOUTS_XML_FILE); 
	    // With 3 columns, TimeoutsCol0 maps to the header key ending in 0, and so on up to
	    // TimeoutsCol2.
	    for (int i = 0; i < TABLE_TIMEOUTS_NB_COLUMN; i++) {
		timeoutsTableModel.setActionValue(TABLE_TIMEOUTS_HEADER + i,
						  TABLE_TIMEOUTS_I18N_HEADER_PREFIX + i);
	    }

		// Binds the table model to the TimeoutsValue element of the property sheet, so the table
		// renders inside the sheet.
		propertySheetModel.setModel(CHILD_TIMEOUTS_VALUE, timeoutsTableModel);
	}

	private void populatePropertySheetModel() {
	    GenericWizardModel _model = (GenericWizardModel)getDefaultModel();    
	    // labels and names are parallel arrays: index i pairs a display key with a wizard-model
	    // property name, so both must keep the same order and length.
	    String labels[] = new String[] {
		"rgm.resource.props.affinityTimeout",
		"rgm.resource.props.cheapProbeInterval",
		"rgm.resource.props.thoroughProbeInterval",
		"rgm.resource.props.retryCount",
		"rgm.resource.props.retryInterval",
		"rgm.resource.props.bootTimeout",
		"rgm.resource.props.initMethodTimeout",
		"rgm.resource.props.finiMethodTimeout",
		"rgm.resource.props.updateMethodTimeout",
		"rgm.resource.props.startMethodTimeout",
		"rgm.resource.props.stopMethodTimeout",
		"rgm.resource.props.validateMethodTimeout",
		"rgm.resource.props.monitorStartMethodTimeout",
		"rgm.resource.props.monitorStopMethodTimeout",
		"rgm.resource.props.monitorCheckMethodTimeout",
		"rgm.resource.props.preStartMethodTimeout",
		"rgm.resource.props.postStopMethodTimeout"
	    };
	    String names[] = new String[] {
		"Affinity_timeout",
		"Cheap_probe_interval",
		"Thorough_probe_interval",
		"Retry_count",
		"Retry_interval",
		"BOOT_TIMEOUT",
		"INIT_TIMEOUT",
		"FINI_TIMEOUT",
		"UPDATE_TIMEOUT",
		"START_TIMEOUT",
		"STOP_TIMEOUT",
		"VALIDATE_TIMEOUT",
		"MONITOR_START_TIMEOUT",
		"MONITOR_STOP_TIMEOUT",
		"MONITOR_CHECK_TIMEOUT",
		"PRENET_START_TIMEOUT",
		"POSTNET_STOP_TIMEOUT"
	    };
	    for(int i=0; i<names.length; i++) {
		ResourcePropertyInteger timeoutProp =
		    (ResourcePropertyInteger)_model.getWizardValue(names[i]);
		// Properties missing from the wizard model are skipped, so the table can have fewer rows
		// than there are names.
		if (timeoutProp != null) {
		    // The first property found is written without appending a row; every later one appends
		    // a row first, and the setValue calls then fill that new row.
		    if(timeoutsTableModel.getNumRows() > 0) {
			timeoutsTableModel.appendRow();
		    }

		    Integer value = timeoutProp.getValue();
		    // A property with no value shows its default; if there is no default either, the cell
		    // gets null.
		    if (value == null) {
			value = timeoutProp.getDefaultValue();
		    }
		    timeoutsTableModel.setValue(
			TABLE_TIMEOUTS_FIELD_NAME, names[i]);
		    timeoutsTableModel.setValue(
			TABLE_TIMEOUTS_FIELD_DESC, labels[i]);
                    timeoutsTableModel.setValue(
			TABLE_TIMEOUTS_FIELD_VALUE, value);
                    timeoutsTableModel.setValue(
			TABLE_TIMEOUTS_FIELD_VALUE_STATIC, value);
		    // Retry_count is a count, not a time, so its unit cell is left empty; every other row
		    // gets the timeout unit key.
		    if (names[i].equals("Retry_count")) {
			timeoutsTableModel.setValue(
			    TABLE_TIMEOUTS_FIELD_UNIT, "");
		    } else {
			timeoutsTableModel.setValue(
			    TABLE_TIMEOUTS_FIELD_UNIT,
			    "rgm.resource.props.timeout.unit");
		    }
		}
	    }
	}

	// Wizard Methods ******************

	/**
	 * Get the url this wizard page child
	 */
	public String getPageletUrl() {
	    return PAGELET_URL;
	}

	/**
	 * Before Display of any child
	 */
	public void beginComponentDisplay(DisplayEvent event)
		throws ModelControlException { 
		CCI18N i18n = new CCI18N(getRequestContext(),
		    "com.sun.cluster.spm.resources.Resources");
		GenericWizardModel _model = (GenericWizardModel)getDefaultModel();
		// The table title message is formatted with the wizard value stored under NameValue as its
		// single parameter.
		String[] _params =
		    new String[] {(String)_model.getWizardValue("NameValue")};
		timeoutsTableModel.setTitle(
		    i18n.getMessage("rgm.resource.props.table.timeout.title",
		    _params));
	}
	
	public boolean validate(WizardEvent we) {
	    GenericWizardModel _model = (GenericWizardModel)getDefaultModel();    
	    String mode = (String)_model.getWizardValue("WizardMode");
	    String resourceState = (String)_model.getWizardValue("ResourceState");
	    			
	    // force to update property change in CCActionTable
	    CCActionTable ccActTable = (CCActionTable)getChild(CHILD_TIMEOUTS_VALUE);
		try {
			// Moves the posted cell values into timeoutsTableModel before the loop reads them; any
			// exception is ignored, and the loop then reads whatever the model already holds.
			ccActTable.restoreStateData();
		}
		catch(Exception e) {}
	    for (int i=0; i<timeoutsTableModel.getNumRows(); i++) {
		timeoutsTableModel.setRowIndex(i);
		String propName =
		    (String)timeoutsTableModel.getValue(
			TABLE_TIMEOUTS_FIELD_NAME);
		// Each row's name came from a property that was present in the wizard model when the table
		// was filled.
		ResourcePropertyInteger propInt =
		    (ResourcePropertyInteger)_model.getWizardValue(
			propName);

		String tunableVal = propInt.getTunable().getValue();
		try {
		    // Does it make sense to set a value which is not editable
		    // in this wizard mode
		    Integer value = null;
		    // The submitted value is used unless the mode is "edit" and the property cannot change
		    // now: At_creation, or When_disabled while the resource is not "disabled". In that
		    // case the current value is kept, or the default if none is set.
		    if (!"edit".equals(mode) ||
                        //(wiz will not change the timeout value)
                        !((tunableVal.equals("At_creation"))
                          ||(tunableVal.equals("When_disabled")
                             && !"disabled".equals(resourceState)))) {
                        //(wiz will change the timeout value)
                        value = new Integer((String)
                                            timeoutsTableModel.getValue(TABLE_TIMEOUTS_FIELD_VALUE));
                        
                    }
		    // Example: in mode "edit" with tunable "When_disabled" and state "enabled", no text is
		    // parsed, so the current value is kept. In any other mode, the posted text is always
		    // parsed.
		    if (value == null) {
			value = propInt.getValue();
		    }
		    if (value == null) {
			value = propInt.getDefaultValue();
		    }
		    propInt.setValue(value);
		} catch (IllegalArgumentException e) {
		    // new Integer on non-numeric text throws NumberFormatException, which is an
		    // IllegalArgumentException, so bad input ends up here. Rows before the failing one
		    // have already been written back.
		    CCAlertInline alert = (CCAlertInline)getChild(CHILD_ALERT);
		    alert.setValue("error");
		    alert.setSummary("rgm.error.input.summary");
		    alert.setDetail(
			ResourceUtil.getPropertyErrorMsg(propInt));
		    return false;
		}
		// Stores the updated property object back under its own name.
		_model.setWizardValue(propName, propInt);
	    }
	    // Reached only when every row converted without error.
	    return true;
	}

	// Children Classes ******************
	public static class TimeoutsTableTiledView extends RequestHandlingTiledViewBase {

		private CCActionTableModel model = null;
		private GenericWizardModel wizModel= null;
		private final ResourceWizardSystemPropertiesPageView parentPageView;

		public TimeoutsTableTiledView(
		    ResourceWizardSystemPropertiesPageView parentPageView,
		    View parent,
		    CCActionTableModel model,
		    GenericWizardModel wizModel,
		    String name) {
		    super(parent, name);
		    this.parentPageView = parentPageView;
		    this.model = model;
		    this.wizModel = wizModel;
		    // Registers the table model's cell children before the model is made primary, so
		    // createChild can resolve them.
		    registerChildren();
		    setPrimaryModel(model);
		}

		protected void registerChildren() {
		    model.registerChildren(this);
		}

		protected View createChild(String name) {
		    // Every cell name is resolved by the shared table model; unknown names throw.
		    if (model.isChildSupported(name)) {
			return model.createChild(this, name);
		    } else {
			throw new IllegalArgumentException(
			    "Invalid child name [" + name + "]");
		    }
		}

		// Shows either the editable or the read-only value field,
		// depending on the wizard mode and the property's tunability
		public boolean beginChildDisplay(ChildDisplayEvent event) {
              		    
		    try {
			// Exceptions from the base display step are ignored, so the field choice below still
			// runs.
			super.beginChildDisplay(event);
		    }
		    catch(Exception e) {}
		    String mode = (String)wizModel.getWizardValue("WizardMode");
		    String resourceState = (String)wizModel.getWizardValue("ResourceState");
		    // Outside edit mode, the read-only field is always hidden and the editable one is
		    // shown.
		    if (mode != null && mode.equals("edit")) {
			ResourcePropertyInteger propInt =
			    (ResourcePropertyInteger)wizModel.getWizardValue(
				(String)model.getValue(
				    TABLE_TIMEOUTS_FIELD_NAME));
              
			// If the row's property is absent from the wizard model, neither field is hidden.
			if (propInt != null) {
			    String tunableVal = propInt.getTunable().getValue();
                // Example: tunable "At_creation" in edit mode hides the editable field, whatever
                // the resource state. "When_disabled" does the same unless the state is
                // "disabled".
                if ((tunableVal.equals("At_creation"))
                ||(tunableVal.equals("When_disabled")
                   && !"disabled".equals(resourceState))) {
                    
					// Returning false stops this child from being rendered for the current row.
					if (event.getChildName().equals(TABLE_TIMEOUTS_FIELD_VALUE)) {
						return false;
                    }
				}
                else
                {
                    // Tunable now, so only the editable field is shown.
                    if (event.getChildName().equals(TABLE_TIMEOUTS_FIELD_VALUE_STATIC)) {
						return false;
				}
			    }

			}
		    }
		    else {
			if (event.getChildName().equals(TABLE_TIMEOUTS_FIELD_VALUE_STATIC))
				return false;
		    }

		    return true;
		}
	}
	/**
	 * Cache for the Class objects looked up in registerChildren; filled on first use.
	 */
	static private Class hiddenFieldClass;
	static private Class alertInlineClass;
	static private Class propertySheetClass;
	static private Class timeoutsTableTiledViewClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so it can be called inline
     * in registerChildren.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }   
}
