package com.sun.cluster.spm.rgm;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.agent.rgm.ResourceGroupStatusEnum;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;

import java.io.IOException;

/**
 * This is a ViewBean base class for the Resource Group viewbeans.
 */
public abstract class ResourceGroupCommonViewBean extends GenericViewBean {

    // Names of components.
    public static final String CHILD_STATICTEXT = "StaticText";
    public static final String CHILD_NAME_LABEL = "NameLabel";
    public static final String CHILD_NAME_VALUE = "NameValue";
    public static final String CHILD_TYPE_LABEL = "TypeLabel";
    public static final String CHILD_TYPE_VALUE = "TypeValue";
    public static final String CHILD_STATUS_LABEL = "StatusLabel";
    public static final String CHILD_STATUS_VALUE = "StatusValue";
    public static final String CHILD_STATUS_ALARM = "StatusAlarm";
    public static final String CHILD_CURRPRIM_LABEL = "CurrentPrimLabel";
    public static final String CHILD_CURRPRIM_VALUE = "CurrentPrimValue";

    // Name of the resource group being refreshed.
    protected String rgName = null;

    // The MBean of the resource group being refreshed.
    protected ResourceGroupMBean rg = null;

    
    /**
     * Constructor
     *
     * @param  name  The name of the ViewBean.
     * @param  defaultURL  The default display URL for the ViewBean.
     */
    public ResourceGroupCommonViewBean(String name, String defaultURL)
	throws Exception {
	super(name);

	setDefaultDisplayURL(defaultURL);
	enableTabs("rgm.resourcegroup");
	enableCommandResult();
	enablePageTitle();
    }
    
    
    /**
     * The generic (common) portion of registering the children of this
     * ViewBean.
     *
     * Registers the labels, text fields and the status alarm; be sure
     * to call this method from the derived class.
     */
    protected void genericRegisterChildren() {

	// Register the labels, text fields and the status alarm.
	registerChild(CHILD_NAME_LABEL, CCLabel.class);
	registerChild(CHILD_TYPE_LABEL, CCLabel.class);
	registerChild(CHILD_STATUS_LABEL, CCLabel.class);
	registerChild(CHILD_CURRPRIM_LABEL, CCLabel.class);
	registerChild(CHILD_STATICTEXT, CCStaticTextField.class);
	registerChild(CHILD_NAME_VALUE, CCStaticTextField.class);
	registerChild(CHILD_TYPE_VALUE, CCStaticTextField.class);
	registerChild(CHILD_STATUS_VALUE, CCStaticTextField.class);
	registerChild(CHILD_STATUS_ALARM, CCAlarm.class);
	registerChild(CHILD_CURRPRIM_VALUE, CCStaticTextField.class);
    }


    /**
     * The generic (common) portion of instantiating the children of
     * this ViewBean.
     *
     * @param  name  Name of the child to instantiate.
     * @return  A View for the given name passed in to this method.
     * @throws  IllegalArgumentException if 'name' doesn't match any existing
     * children names.
     */
    protected View genericCreateChild(String name) {

	// The children are labels and text fields, except for the
	// status alarm icon.

	if (name.equals(CHILD_STATUS_ALARM)) {
	    // The alarm is created with a null model; its value is set directly in beginDisplay from
	    // the group's overall status.
	    return new CCAlarm(this, name, null);
	} else if (name.equals(CHILD_NAME_LABEL) ||
		name.equals(CHILD_TYPE_LABEL) ||
		name.equals(CHILD_STATUS_LABEL) ||
		name.equals(CHILD_CURRPRIM_LABEL)) {

	    return new CCLabel(this, name, null);
	} else if (name.equals(CHILD_STATICTEXT) ||
		name.equals(CHILD_NAME_VALUE) ||
		name.equals(CHILD_TYPE_VALUE) ||
		name.equals(CHILD_STATUS_VALUE) ||
		name.equals(CHILD_CURRPRIM_VALUE)) {
	    return new CCStaticTextField(this, name, null);
	} else {
	    // Only the names registered in genericRegisterChildren are accepted here. A derived class
	    // must resolve its own child names before delegating to this method.
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
    }


    /**
     * beginDisplay method which is called by the JATO framework before
     * display is initiated.
     *
     * This method populates the children with the information acquired
     * from the MBean.
     *
     *  <p> NOTE: populateModel() is called from this method.
     *
     * @param  event  The display event.
     * @throws  ModelControlException if the model can't be initialized.
     */
    public void beginDisplay(DisplayEvent event) 
	throws ModelControlException {
	
	super.beginDisplay(event);

	// Initialize some pagesession attributes, if they
	// haven't been (ie first time through).
	initPageSessionAttributes(this, 0);

	// rgName must be resolved by now: it keys the MBean proxy lookup, and a lookup that raises
	// IllegalArgumentException is reported as a missing element below.
	try {
	    // Grab the resource group object from its proxy.
	    rg = (ResourceGroupMBean)
		MBeanModel.getMBeanSnapshotProxy(getRequestContext(),
		    getClusterEndpoint(), ResourceGroupMBean.class, rgName);

	    // Change the currentprimaries label depending on the
	    // mode.
	    CCStaticTextField tf = 
		(CCStaticTextField)getChild(CHILD_CURRPRIM_LABEL);

	    // Only scalable groups get this label key; groups in other modes keep the label's default
	    // text.
	    if (rg.getMode().equals(ResourceGroupModeEnum.SCALABLE)) {
		tf.setValue("rgm.resourcegroup.label.currentPrimaries");
	    }
		
	    // Set the children values.
	    ((CCStaticTextField)getChild(CHILD_NAME_VALUE)).setValue(rgName);

	    String typeString = ResourceGroupUtil.getModeString(
		rg.getMode(), getCCI18N());

	    ((CCStaticTextField)getChild(CHILD_TYPE_VALUE)).setValue(
		typeString);

	    ResourceGroupStatusEnum status = rg.getOverallStatus();

	    ((CCAlarm)getChild(CHILD_STATUS_ALARM)).setValue(
		ResourceGroupUtil.getAlarmObject(status));

	    ((CCStaticTextField)getChild(CHILD_STATUS_VALUE)).setValue(
		ResourceGroupUtil.getStatusString(status, getCCI18N()));

            String result[] = rg.getCurrentPrimaries();
	
            // The "rgm.empty" key is shown when no node is currently primary; a null array and an
            // empty array are handled the same way.
            String val = "rgm.empty";

	    if ((result != null) && (result.length != 0)) {
                
		// Nodes are joined with ResourceGroupUtil.STRING_DELIMITER, so {"n1", "n2"} becomes "n1",
		// then the delimiter, then "n2".
		val = StringUtil.join(result, ResourceGroupUtil.STRING_DELIMITER); 
	    }

	    ((CCStaticTextField)getChild(CHILD_CURRPRIM_VALUE)).setValue(val);	

	    // Called last, after rg and the common fields are set, so derived models can use rg. Its
	    // exceptions go through the same catch blocks.
	    populateModel();

	} catch (IllegalArgumentException iae) {
	    // The catch order matters: IllegalArgumentException and IOException must stay ahead of the
	    // general Exception catch, or their specific messages are never used.
	    forwardToNoElementError(
		getCCI18N().getMessage("rgm.resourcegroup.operation.get.iae",
		    new String[] { rgName }), iae);
	} catch (IOException ioe) {
	    forwardToCommunicationError(
		getCCI18N().getMessage("rgm.resourcegroup.operation.get.ioe",
		    new String[] { rgName }), ioe);
	} catch (Exception other) {
	    // Anything else, including failures from populateModel, goes to the generic error page.
	    forwardToError(other);
	}
    }


    /**
     * Abstract population model method that must be defined in derived
     * class.
     *
     * This is method is called from the beginDisplay() method to populate the
     * derived class' models with all the data that is acquired from the MBean.
     */
    protected abstract void populateModel() throws Exception;


    /**
     * A method that initializes the page session attributes.
     * This method should be called when the page is first accessed.
     *
     * @param  viewbean  The viewbean for which to set the attributes.
     * @param  retry  Not used.
     */
    public void initPageSessionAttributes(ViewBean viewbean, int retry) {

	// A name that is already set is kept. The "rg" attribute is read only when rgName is still
	// null.
	if (rgName == null) {
	    rgName = recoverStringAttribute("rg");
	}

	// If no "rg" attribute can be recovered, nothing is stored and rgName stays null.
	if (rgName != null) {
	    // The name is stored under "rg" both in the HTTP session, which is created if absent, and
	    // in the page session.
	    getRequestContext().getRequest(
		).getSession(true).setAttribute("rg", rgName);
	    viewbean.setPageSessionAttribute("rg", rgName);
	}
    }


    /**
     * Returns a string array representing the RGM tree node parameters
     * necessary to highlight a given tree node's name.
     *
     * @return the string array of tree node parameters to eventually be passed
     * as the RGM tree label
     */
    protected String[] getTreeNodeParameters() {

	// The order is node type, parameter key, then group name. The name is read again from the "rg"
	// attribute, not from rgName.
	return new String[] {
	    RgmTreeNode.RG_DETAIL,
	    "rg",
	    recoverStringAttribute("rg")
	};
    }
}
