package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;
import javax.servlet.ServletException;

/**
 * This class is used to describe the status information for each device group
 */
public class StatusTableView extends RequestHandlingViewBase {

    // Id for this table view
    public static final String CHILD_ACTION_TABLE = "DGStatusTable"; //NOI18N
    // XML description for the table
    private static final String TABLE_XML_FILE =
	    "/jsp/devicegroup/deviceGroupStatusTable.xml"; //NOI18N
    // XML description for the table if only offline are displayed
    private static final String TABLE_ERROR_XML_FILE =
	    "/jsp/devicegroup/deviceGroupStatusErrorTable.xml"; //NOI18N

    /**
     * Column ids DGStatusColumn0 to DGStatusColumn3 get header keys with the same index, e.g.
     * DGStatusColumn2 gets devicegroup.status.table.header2. This count must match the numbered
     * columns in the table XML.
     */
    private static final int TABLE_NB_COLUMN = 4;
    // Prefix for the column header I18N
    private static final String TABLE_I18N_HEADER_PREFIX =
	    "devicegroup.status.table.header";              //NOI18N
    private static final String TABLE_I18N_HEADER_ALARM =
	    "devicegroup.status.table.header.alarm";       //NOI18N
    private static final String TABLE_I18N_HEADER_SEVERITY =
	    "devicegroup.status.table.header.severity";       //NOI18N


    // Prefix for the column header id
    private static final String TABLE_HEADER =
	    "DGStatusColumn";		      //NOI18N
    private static final String TABLE_HEADER_ALARM =
	    "DGStatusColumnAlarm";	      //NOI18N
    private static final String TABLE_HEADER_SEVERITY =
	    "DGStatusColumnSeverity";	      //NOI18N


    // Id for device group table entry
    private static final String TABLE_FIELD_DG_NAME =
	    "DGStatusText0";                      //NOI18N
    private static final String TABLE_FIELD_DG_HREF =
	    "DGStatusHref";                      //NOI18N


    // Id for status table entry
    private static final String TABLE_FIELD_STATUS_ALARM =
	    "DGStatusAlarm";                      //NOI18N
    private static final String TABLE_FIELD_STATUS_TEXT =
	    "DGStatusText1";                      //NOI18N

    // Id for type table entry
    private static final String TABLE_FIELD_TYPE =
	    "DGStatusText2";                      //NOI18N


    // Id for current primary table entry
    private static final String TABLE_FIELD_CURRENT_PRIMARY =
	    "DGStatusText3";                      //NOI18N


    // Name for the NAS type;
    private static final String NAS_TYPE = "NAS"; //NOI18N

    // Name for the multi-owner SVM type;
    private static final String OBAN_TYPE = "Multi-owner_SVM"; //NOI18N


    // If true, there are offline device groups in the table
    private boolean invalid = false;

    // Model used in this table
    private CCActionTableModel model = null;

    // Used to know if we want to display the only the offline device
    // groups
    private boolean onlyOffline = false;

    // Used to know if we want to display only the device group linked
    // to the given node
    private String nodeName = null;

    /**
     * Contruct the table view
     *
     * @param parent view parent for this table
     * @param name unique id for this table
     * @param onlyOffline If true display only the offline device group
     */
    public StatusTableView(View parent, String name, boolean onlyOffline){
	super(parent, name);
	this.onlyOffline = onlyOffline;
	// The model must be built after onlyOffline is set, because createModel picks the XML file
	// from it.
	model = createModel();
	// This must follow createModel, since registerChildren calls model.registerChildren and would
	// fail on a null model.
	registerChildren();
    }

    /**
     * Contruct the table view
     *
     * @param parent view parent for this table
     * @param name unique id for this table
     * @param nodeName Used to filter display the device group to the node with
     * the given name
     */
    public StatusTableView(View parent, String name, String nodeName){
	super(parent, name);
	this.onlyOffline = false;
	this.nodeName = nodeName;
	// This must follow the nodeName assignment and come before registerChildren, for the same
	// reasons as in the other constructor.
	model = createModel();
	registerChildren();
    }

    /**
     * Register the table to the parent view
     */
    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	model.registerChildren(this);
    }

    /**
     * Construct the jato view associated to the child name
     * @param name child for wich we have to create a view
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, model, name);
	} else if (model.isChildSupported(name)) {
	    return model.createChild(this, name);
	} else {
	    throw new IllegalArgumentException
		("Invalid child name [" +   //NOI18N
		 name+"]"); //NOI18N
	}
    }

    /**
     * Event send when diplaying the table view
     * @param event jato event associated
     */
    public void beginDisplay(DisplayEvent event)
	    throws ModelControlException {
	super.beginDisplay(event);
	populateModel();
    }

    /**
     * Return the table model
     */
    private CCActionTableModel createModel() {
	Object args = null;
	CCActionTableModel model = null;
	// Only the offline listing uses the error table layout.
	if (onlyOffline == true) {
	    model = new CCActionTableModel(getRequestContext().
					   getServletContext(),
					   TABLE_ERROR_XML_FILE);
	} else {
	    model = new CCActionTableModel(getRequestContext().
					   getServletContext(),
					   TABLE_XML_FILE);
	}

	for (int i = 0; i < TABLE_NB_COLUMN; i++) {
	    model.setActionValue(TABLE_HEADER+i, TABLE_I18N_HEADER_PREFIX +
				 i );
	}
	model.setActionValue(TABLE_HEADER_ALARM, TABLE_I18N_HEADER_ALARM);
	model.setActionValue(TABLE_HEADER_SEVERITY,
			     TABLE_I18N_HEADER_SEVERITY);

	return model;
    }

    /**
     * Fill the table model with the differente device group
     */
    private void populateModel() {
	GenericViewBean  parentViewBean =
	    (GenericViewBean)getParentViewBean();
	try {
	    // Exclude the global and local disk device groups
	    QueryExp query = Query.
		not(Query.
		    or(Query.eq(Query.attr("Type"),
				Query.value(DeviceGroupUtil.GLOBAL_DISK)),
		       Query.eq(Query.attr("Type"),
				Query.value(DeviceGroupUtil.LOCAL_DISK))));

	    // The offline condition is ANDed with the type exclusion, so global and local disk groups
	    // stay hidden in both modes.
	    if (onlyOffline==true) {
		query = Query.
		    and(Query.eq(Query.attr("Online"),
				 Query.value(false)), query);
	    }
	    List mBeans = MBeanModel.getMBeanProxies
		(getRequestContext(), SpmUtil.getClusterEndpoint(),
		 DeviceGroupMBean.class, true, query);
	    for (Iterator it = mBeans.iterator(); it.hasNext();) {
		DeviceGroupMBean deviceGroup =
		    (DeviceGroupMBean) it.next();
		// The node filter runs here, after the fetch, and is active only when the node constructor
		// was used.
		if (nodeName != null) {
		    if (isLinkedToDeviceGroup(nodeName, deviceGroup) == false)
			continue;
		}
		// A row is appended only once the model already holds rows, so the first entry writes into
		// the current row.
		if (model.getNumRows() != 0)
		    model.appendRow();

		String name = deviceGroup.getName();
		String type = deviceGroup.getType();

		model.setValue(TABLE_FIELD_DG_NAME, name);
		// The value is "name:type", e.g. "dg1:SVM". handleDGStatusHrefRequest splits it on ':' and
		// uses the first two parts, so it must hold exactly one name, a colon and a type.
		model.setValue(TABLE_FIELD_DG_HREF, name +
			       ":" + type);
		if (deviceGroup.isOnline()) {
		    model.setValue(TABLE_FIELD_STATUS_ALARM,
				   new CCAlarmObject(5));
		    model.setValue(TABLE_FIELD_STATUS_TEXT,
				   "devicegroup.status.online"); //NOI18N
		} else {
		    model.setValue(TABLE_FIELD_STATUS_ALARM,
				   new CCAlarmObject(2));
		    model.setValue(TABLE_FIELD_STATUS_TEXT,
				   "devicegroup.status.offline"); //NOI18N
		    // Set only for offline rows and never cleared, so once true it stays true for this
		    // view.
		    invalid = true;
		}
		model.setValue(TABLE_FIELD_TYPE, type);
		model.setValue(TABLE_FIELD_CURRENT_PRIMARY,
			       deviceGroup.getPrimaryNodeName());
	    }

	    // NAS
	    // Create an array of refferences to the MBeans.

	    // NAS devices have no online state and no node: they are listed only in the table of all
	    // device groups, always with the online alarm and the devicegroup.empty status.
	    mBeans = (onlyOffline || nodeName != null) ? new ArrayList() :
		MBeanModel.getMBeanProxies
		(getRequestContext(), SpmUtil.getClusterEndpoint(),
		 NasDeviceMBean.class, true, null);
	    for (Iterator it = mBeans.iterator(); it.hasNext();) {
		NasDeviceMBean deviceGroup =
		    (NasDeviceMBean) it.next();

		if (model.getNumRows() != 0)
		    model.appendRow();

		String name = deviceGroup.getName();
		String type = deviceGroup.getType();

		model.setValue(TABLE_FIELD_DG_NAME, name);
		model.setValue(TABLE_FIELD_DG_HREF, name +
			       ":" + type);
		model.setValue(TABLE_FIELD_STATUS_ALARM,
			       new CCAlarmObject(5));
		model.setValue(TABLE_FIELD_STATUS_TEXT,
			       "devicegroup.empty"); //NOI18N
		model.setValue(TABLE_FIELD_TYPE, type);
		// NAS rows have no primary node, so a fixed placeholder is shown.
		model.setValue(TABLE_FIELD_CURRENT_PRIMARY, "----");
	    }
	} catch (IOException ioe) {
	    // IOException is caught before the general Exception so that communication failures reach
	    // their own error page. Reversing the two catches would send them to the generic one.
	    parentViewBean.forwardToCommunicationError(ioe);
	} catch (Exception e) {
	    parentViewBean.forwardToError(e);
	}
    }

    /**
     * Handle the user request when click on a given device
     * @param event jato event assaociated
     */
    public void handleDGStatusHrefRequest(RequestInvocationEvent event)
	    throws ServletException, IOException {

	String keyValue =
	    (String) getDisplayFieldValue (TABLE_FIELD_DG_HREF);

	// A value with no ':' leaves tmp with one element, and reading tmp[1] then throws.
	String[] tmp = keyValue.split(":"); //NOI18N
	String name = tmp[0];
	String type = tmp[1];

	// Check if the row corresponds to a NAS entry
	if (type.equals(NAS_TYPE)) {
	    // The type must match NAS_TYPE exactly to open the NAS page. Any type other than NAS or
	    // the multi-owner type falls through to the generic device group page.
	    ViewBean targetViewBean = this.getViewBean
		(NasDevicePropertiesViewBean.class);
	    targetViewBean.setPageSessionAttribute
		("nasDeviceName", //NOI18N
		 name);
	    targetViewBean.forwardTo(getRequestContext());
	} else if (type.equals(OBAN_TYPE)) {
	    ViewBean targetViewBean = this.getViewBean
		(ObanDevicePropertiesViewBean.class);
	    targetViewBean.setPageSessionAttribute
		("obanDeviceName", //NOI18N
		 name);
	    targetViewBean.forwardTo(getRequestContext());
	} else {
	    ViewBean targetViewBean = this.getViewBean
		(DeviceGroupPropertiesViewBean.class);
	    targetViewBean.setPageSessionAttribute
		("deviceGroupName", //NOI18N
		 name);
	    targetViewBean.forwardTo(getRequestContext());
	}
    }

    /**
     * Return true if there are some offline device groups to display
     */
    public boolean hasInvalid() {
	return invalid;
    }

    /**
     * Return true if the given device group is linked to the node with
     * the given name
     */
    private boolean isLinkedToDeviceGroup(String nodeName,
					  DeviceGroupMBean m) {
	String primaryNodeName = m.getPrimaryNodeName();
	// A group with no primary is never linked, even if the node is listed as a secondary or spare.
	if (primaryNodeName == null)
	    return false;
	// A multi-owner set names all its primaries, e.g. "node1,node2".
	else if (Arrays.asList(primaryNodeName.split(",")).contains(nodeName))
	    return true;
	else {
	    String[] secondaryNames = m.getSecondaryNodeNames();
	    String[] spareNames = m.getSpareNodeNames();

	    // Both arrays must be non-null, because Arrays.asList on a null array throws
	    // NullPointerException.
	    if (Arrays.asList(secondaryNames).contains(nodeName) ||
		Arrays.asList(spareNames).contains(nodeName)) {
		return true;
	    } else {
		return false;
	    }
	}
    }
}
