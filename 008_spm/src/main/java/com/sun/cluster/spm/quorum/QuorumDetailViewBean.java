/*
 * Shows the detail page for one quorum device and runs commands against it, using JATO view beans
 * and cluster agent MBeans. The device name is read back from a page attribute. A read-only
 * snapshot proxy fills in the name, type and status fields and the property table. The reset,
 * maintenance and remove buttons each call a live MBean proxy and forward to a command result
 * page, or to a no-element, communication or generic error page, depending on which exception is
 * caught. Child and MBean Class objects are looked up by name once and cached in static fields
 * shared by all instances.
 */
package com.sun.cluster.spm.quorum;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceManagerMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

import javax.servlet.ServletException;

public class QuorumDetailViewBean extends GenericViewBean {
	
	/**
	 * Attribute key under which the device name is stored and later read with
	 * recoverStringAttribute. It is also sent as a tree node parameter name.
	 */
	public static final String QUORUM_NAME = "QUORUM_NAME";
	public static final String PAGE_NAME = "QuorumDetail";
    public static final String DEFAULT_DISPLAY_URL =
        "/jsp/quorum/QuorumDetail.jsp";

	public static final String CHILD_RESET_BUTTON = "ResetButton";
	public static final String CHILD_MAINTENANCE_BUTTON = "MaintenanceButton";
	public static final String CHILD_REMOVE_BUTTON = "RemoveButton";
	public static final String CHILD_STATICTEXT = "StaticText";
	public static final String CHILD_NAME_LABEL = "NameLabel";
	public static final String CHILD_NAME_VALUE = "NameValue";
	public static final String CHILD_STATUS_LABEL = "StatusLabel";
	public static final String CHILD_STATUS_VALUE = "StatusValue";
	public static final String CHILD_STATUS_ALARM = "StatusAlarm";
	public static final String CHILD_TYPE_LABEL = "TypeLabel";
	public static final String CHILD_TYPE_VALUE = "TypeValue";
	public static final String CHILD_PROPERTIES_TABLE = "PropertiesTable";
	
	private static final String TABLE_PROPERTIES_XML_FILE = "/jsp/quorum/quorumInfo.xml";
	// The number of columns in TABLE_PROPERTIES_XML_FILE
	private static final int TABLE_PROPERTIES_NB_COLUMN = 2;
	/**
	 * createModel pairs each header with a message key made from this prefix and the column index,
	 * so Col0 gets quorum.properties.table.header0.
	 */
	private static final String TABLE_PROPERTIES_I18N_HEADER_PREFIX = "quorum.properties.table.header";
	private static final String TABLE_PROPERTIES_HEADER_PREFIX = "Col";
	/**
	 * Table field that holds the message key naming a property; the Text1 field on the same row
	 * holds its value.
	 */
	private static final String TABLE_PROPERTIES_FIELD_NAME = "Text0";
	private static final String TABLE_PROPERTIES_FIELD_VALUE = "Text1";

	/**
	 * Built in the constructor and filled in beginDisplay; the properties table child shares it.
	 */
	private CCActionTableModel model = null;
	/**
	 * Separator used to join node name lists, so nodes a and b show as "a, b".
	 */
	private String STRING_DELIMITER = ", ";
	/**
	 * The NAS type is matched by equality, while the SCSI signature below is matched as a prefix,
	 * so a type such as scsi3 also counts as SCSI.
	 */
	private String NAS_SIGNATURE = "netapp_nas";
	private String SCSI_SIGNATURE = "scsi";

	// Lazily loaded classes
	static Class ccButtonClass;
	/**
	 * Each cache starts null, is set by its first use through loadClass, and is reused by every
	 * later instance.
	 */
	static Class ccLabelClass;
	static Class ccStaticTextFieldClass;
	static Class ccAlarmClass;
	static Class ccActionTableClass;
	static Class quorumDeviceMBeanClass;
	static Class quorumStatusViewBeanClass;
	static Class quorumDeviceManagerMBeanClass;

	/**
	 * Constructor
	 */
	public QuorumDetailViewBean() {
		// createModel must run before registerChildren, because genericRegisterChildren calls
		// model.registerChildren and genericCreateChild passes the model to the table.
		super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
    	enableCommandResult();
    	enablePageTitle();
        createModel();
        registerChildren();
	}

	/**
	 * Register children create each individual view
	 */
	protected void genericRegisterChildren() {
		// The three buttons share one cached Class object; only the first registration triggers
		// the lookup.
		registerChild(CHILD_RESET_BUTTON, ccButtonClass == null ?
				(ccButtonClass = loadClass("com.sun.web.ui.view.html.CCButton")) :
					ccButtonClass);
		registerChild(CHILD_REMOVE_BUTTON, ccButtonClass == null ?
				(ccButtonClass = loadClass("com.sun.web.ui.view.html.CCButton")) :
					ccButtonClass);
		registerChild(CHILD_MAINTENANCE_BUTTON, ccButtonClass == null ?
				(ccButtonClass = loadClass("com.sun.web.ui.view.html.CCButton")) :
					ccButtonClass);
		registerChild(CHILD_NAME_LABEL, ccLabelClass == null ?
				(ccLabelClass = loadClass("com.sun.web.ui.view.html.CCLabel")) :
					ccLabelClass);
		registerChild(CHILD_TYPE_LABEL, ccLabelClass == null ?
				(ccLabelClass = loadClass("com.sun.web.ui.view.html.CCLabel")) :
					ccLabelClass);		
		registerChild(CHILD_STATUS_LABEL, ccLabelClass == null ?
				(ccLabelClass = loadClass("com.sun.web.ui.view.html.CCLabel")) :
					ccLabelClass);
		registerChild(CHILD_STATICTEXT, ccStaticTextFieldClass == null ?
				(ccStaticTextFieldClass = loadClass("com.sun.web.ui.view.html.CCStaticTextField")) :
					ccStaticTextFieldClass);
		registerChild(CHILD_NAME_VALUE, ccStaticTextFieldClass == null ?
				(ccStaticTextFieldClass = loadClass("com.sun.web.ui.view.html.CCStaticTextField")) :
					ccStaticTextFieldClass);
		registerChild(CHILD_TYPE_VALUE, ccStaticTextFieldClass == null ?
				(ccStaticTextFieldClass = loadClass("com.sun.web.ui.view.html.CCStaticTextField")) :
					ccStaticTextFieldClass);
		registerChild(CHILD_STATUS_VALUE, ccStaticTextFieldClass == null ?
				(ccStaticTextFieldClass = loadClass("com.sun.web.ui.view.html.CCStaticTextField")) :
					ccStaticTextFieldClass);
		registerChild(CHILD_STATUS_ALARM, ccAlarmClass == null ?
				(ccAlarmClass = loadClass("com.sun.web.ui.view.alarm.CCAlarm")) :
					ccAlarmClass);
		registerChild(CHILD_PROPERTIES_TABLE, ccActionTableClass == null ?
				(ccActionTableClass = loadClass("com.sun.web.ui.view.table.CCActionTable")) :
					ccActionTableClass);
		// Lets the table model register its own field children, so that genericCreateChild can
		// hand those names back to the model.
		model.registerChildren(this);
	}

	/**
	 * Create individual views
	 */
	protected View genericCreateChild(String childName) {
		// Children are built on demand by name; any name not listed here and not supported by the
		// model causes an IllegalArgumentException.
		View child = null;

		if (childName.equals(CHILD_STATUS_ALARM)) {
			child = new CCAlarm(this, childName, null);
		} else if (childName.equals(CHILD_NAME_LABEL) ||
				childName.equals(CHILD_STATUS_LABEL) ||
				childName.equals(CHILD_TYPE_LABEL) ) {
			child = new CCLabel(this, childName, null);
		} else if (childName.equals(CHILD_STATICTEXT) ||
				childName.equals(CHILD_NAME_VALUE) ||
				childName.equals(CHILD_TYPE_VALUE) ||
				childName.equals(CHILD_STATUS_VALUE) ) {
			child = new CCStaticTextField(this, childName, null);
		} else if (childName.equals(CHILD_RESET_BUTTON) ||
				childName.equals(CHILD_REMOVE_BUTTON) ||
				childName.equals(CHILD_MAINTENANCE_BUTTON) ) {
			child = new CCButton(this, childName, null);
		} else if (childName.equals(CHILD_PROPERTIES_TABLE)) {
			// The table is bound to the same model instance that populateModel fills.
			child = new CCActionTable(this, model, childName);
		} else if (model.isChildSupported(childName)) {
			child = model.createChild(this, childName);
		} else {
			throw new IllegalArgumentException("Invalid child name [" + childName + "]");
		}
		return child;
	}

	/**
	 * Fill the value for each child
	 */
	public void beginDisplay(DisplayEvent event) throws ModelControlException {
		super.beginDisplay(event);

		// The device name comes from page state; args supplies it to both title messages and to
		// every error message below.
		String quorumName = recoverStringAttribute(QUORUM_NAME);
		String args[] = { quorumName };
		((CCPageTitle)getChild("GenericPageTitle")).getModel().setPageTitleText(getCCI18N().getMessage("quorum.properties.pageTitle.title", args));
		model.setTitle(getCCI18N().getMessage("quorum.properties.table.title", args));

		// A snapshot proxy is used only for display. The button handlers use getMBeanProxy for
		// live calls.
		try {
			//Get Quorum "snapshoot" proxy
			QuorumDeviceMBean quorum = (QuorumDeviceMBean)
			MBeanModel.getMBeanSnapshotProxy(
					getRequestContext(),
					getClusterEndpoint(),
					quorumDeviceMBeanClass == null ?
							(quorumDeviceMBeanClass = loadClass("com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
								quorumDeviceMBeanClass,
								quorumName);

			((CCStaticTextField) getChild(CHILD_NAME_VALUE)).setValue(quorum.getName());
			// Maps the raw type to a label: netapp_nas gives the NAS label, any value starting
			// with scsi gives the shared disk label, and anything else gives the unknown label.
			String typeValue = quorum.getDeviceType();
			if (typeValue.equals(NAS_SIGNATURE)) {
				typeValue = getCCI18N().getMessage("quorum.resource.props.NasLabel");
			} else if (typeValue.startsWith(SCSI_SIGNATURE)){
				typeValue = getCCI18N().getMessage("quorum.resource.props.SDiskLabel");
			} else {
				typeValue = getCCI18N().getMessage("quorum.resource.unknown");
			}
			((CCStaticTextField) getChild(CHILD_TYPE_VALUE)).setValue(typeValue);
			
			((CCStaticTextField) getChild(CHILD_STATUS_VALUE))
			.setValue(SpmUtil.getOnlineString(quorum.isOnline(), getCCI18N()));
			CCAlarm alarm = (CCAlarm)getChild(CHILD_STATUS_ALARM);

			// The alarm's severity is chosen from the same online flag that sets the status text,
			// so the two always agree.
			if (quorum.isOnline()) {
				alarm.setValue(new CCAlarmObject(5));
			} else {
				alarm.setValue(new CCAlarmObject(2));
			}

			// Runs only if every field above was set without throwing; an exception skips the
			// table and forwards to an error page.
			populateModel(quorum);
		} catch (IllegalArgumentException iae) {
			forwardToNoElementError(
					getCCI18N().getMessage("quorum.operation.get.iae", new String[] { quorumName }), iae);
		} catch (IOException ioe) {
			forwardToCommunicationError(
					getCCI18N().getMessage("quorum.operation.get.ioe", new String[] { quorumName }), ioe);
		} catch (Exception ee) {
			forwardToError(ee);
		}
	}

	/**
	 * Create the model for the table
	 */
	private void createModel() {
		// Column layout comes from the XML file, resolved through the servlet context of the
		// current request.
		model = new CCActionTableModel(
				getRequestContext().getServletContext(),
				TABLE_PROPERTIES_XML_FILE);

		// Runs for i = 0 and 1, mapping Col0 and Col1 to their header message keys.
		for (int i = 0; i < TABLE_PROPERTIES_NB_COLUMN; i++) {
			model.setActionValue(
					TABLE_PROPERTIES_HEADER_PREFIX + new Integer(i).toString(),
					TABLE_PROPERTIES_I18N_HEADER_PREFIX + new Integer(i).toString());
		}
	}

	/**
	 * Helper function to populate the current model of the table
	 */
	private void populateModel(QuorumDeviceMBean quorum) {
		String keys[], values[], quorumType;
		String hostsEnabled, hostsDisabled, possibleVotes, currentVotes;
		
		// The type is read again here, so the row set chosen below matches the label picked in
		// beginDisplay.
		quorumType = quorum.getDeviceType();
        hostsEnabled = StringUtil.join(quorum.getEnabledNodeNames(), STRING_DELIMITER);
        hostsDisabled = StringUtil.join(quorum.getDisabledNodeNames(), STRING_DELIMITER);
        possibleVotes = Integer.toString(quorum.getPossibleVotes());
        currentVotes = Integer.toString(quorum.getCurrentVotes());
        
        // Each branch builds parallel arrays of equal length, where keys[i] labels values[i]. SCSI
        // gives 6 rows, NAS gives 8, and any other type gives 5.
        if (quorumType.startsWith(SCSI_SIGNATURE)) {
			keys = new String[] {
					"quorum.properties.possibleVotes",
					"quorum.properties.presentVotes",
					"quorum.properties.enabled",
					"quorum.properties.hostsEnabled",
					"quorum.properties.hostsDisabled",
					"quorum.properties.accessMode"
			};

			// An empty joined node list is replaced by the quorum.empty key, so an empty list of
			// enabled nodes shows that key rather than a blank cell.
			values = new String[] {
                    possibleVotes,
					currentVotes,
					quorum.isEnabled()? "yesLabel" : "noLabel",
					hostsEnabled.equals("")?"quorum.empty":hostsEnabled,
					hostsDisabled.equals("")?"quorum.empty":hostsDisabled,
					quorum.getAccessMode()
			};
		} else if (quorumType.equals(NAS_SIGNATURE)) {
			keys = new String[] {
					"quorum.properties.filername",
					"quorum.properties.volume",
					"quorum.properties.nas_vendor",
                    "quorum.properties.possibleVotes",
                    "quorum.properties.presentVotes",
                    "quorum.properties.enabled",
					"quorum.properties.hostsEnabled",
					"quorum.properties.hostsDisabled"
			};
			// The volume row is filled from getLunID, and the vendor row shows the raw device type
			// string.
			values = new String[] {
					quorum.getFilerName(),
					quorum.getLunID(),
					quorumType,
					possibleVotes,
					currentVotes,
                    quorum.isEnabled()? "yesLabel" : "noLabel",
					hostsEnabled.equals("")?"quorum.empty":hostsEnabled,
					hostsDisabled.equals("")?"quorum.empty":hostsDisabled
			};
		} else {
			// default case
			keys = new String[] {
                    "quorum.properties.possibleVotes",
                    "quorum.properties.presentVotes",
                    "quorum.properties.enabled",
					"quorum.properties.hostsEnabled",
					"quorum.properties.hostsDisabled"
			};
			values = new String[] {
                    possibleVotes,
                    currentVotes,
                    quorum.isEnabled()? "yesLabel" : "noLabel",
					hostsEnabled.equals("")?"quorum.empty":hostsEnabled,
					hostsDisabled.equals("")?"quorum.empty":hostsDisabled
			};
		}

		// appendRow is skipped only while the model has no rows. The first pair goes into the
		// model's current row and each later pair into a newly appended row, so 5 keys give 5
		// rows.
		for (int i = 0; i < keys.length; i++) {
			if (model.getNumRows() != 0) {
				model.appendRow();
			}

			model.setValue(TABLE_PROPERTIES_FIELD_NAME, keys[i]);
			model.setValue(TABLE_PROPERTIES_FIELD_VALUE, values[i]);
		}
	}

	/**
	 * The handler for the child CHILD_RESET_BUTTON button
	 */
	public void handleResetButtonRequest (RequestInvocationEvent event)
	throws ServletException, IOException {
		// The live proxy runs reset on the cluster, and the returned exit statuses are shown on
		// this same page under the success message.
		String quorumName = recoverStringAttribute(QUORUM_NAME);
		ExitStatus status[] = null;
		String args[] = { quorumName };

		try {
			//Get Quorum proxy
			QuorumDeviceMBean quorum = (QuorumDeviceMBean)
			MBeanModel.getMBeanProxy(
					getRequestContext(),
					getClusterEndpoint(),
					quorumDeviceMBeanClass == null ?
							(quorumDeviceMBeanClass = loadClass("com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
								quorumDeviceMBeanClass,
							quorumName
			);

			status = quorum.reset();
			forwardToCommandResult(
					this,
					getCCI18N().getMessage("quorum.operation.reset.success", args),
					status);
		} catch (CommandExecutionException cee) {
			forwardToCommandResult(
					this,
					getCCI18N().getMessage("quorum.operation.reset.cee", args),
					cee);
		} catch (IllegalArgumentException iae) {
			forwardToNoElementError(
					getCCI18N().getMessage("quorum.operation.reset.iae", args), iae);
		} catch (IOException ioe) {
			forwardToCommunicationError(
					getCCI18N().getMessage("quorum.operation.reset.ioe", args), ioe);
		} catch (Exception ee) {
			forwardToError(ee);
		}
	}

	/**
	 * The handler for the child CHILD_MAINTENANCE_BUTTON button
	 */
	public void handleMaintenanceButtonRequest(RequestInvocationEvent event)
			throws ServletException, IOException {
		// Follows the same flow as reset, but calls putInMaintenanceMode.
		String quorumName = recoverStringAttribute(QUORUM_NAME);
		ExitStatus status[] = null;
		String args[] = { quorumName };

		try {
			//Get Quorum proxy
			QuorumDeviceMBean quorum = (QuorumDeviceMBean)
					MBeanModel.getMBeanProxy(
							getRequestContext(),
							getClusterEndpoint(),
							quorumDeviceMBeanClass == null ?
									(quorumDeviceMBeanClass = loadClass("com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
										quorumDeviceMBeanClass,
							quorumName);

			status = quorum.putInMaintenanceMode();
			forwardToCommandResult(
					this,
					getCCI18N().getMessage("quorum.operation.maintenance.success", args),
					status);
		} catch (CommandExecutionException cee) {
			forwardToCommandResult(
					this,
					getCCI18N().getMessage("quorum.operation.maintenance.cee", args),
					cee);
		} catch (IllegalArgumentException iae) {
			forwardToNoElementError(
					getCCI18N().getMessage("quorum.operation.maintenance.iae", args), iae);
		} catch (IOException ioe) {
			forwardToCommunicationError(
					getCCI18N().getMessage("quorum.operation.maintenance.ioe", args), ioe);
		} catch (Exception ee) {
			forwardToError(ee);
		}
	}
	
	/**
	 * The handler for the child CHILD_REMOVE_BUTTON button
	 */
	public void handleRemoveButtonRequest(RequestInvocationEvent event)
			throws ServletException, IOException {
		String quorumName = recoverStringAttribute(QUORUM_NAME);
		ExitStatus status[] = null;
		String args[] = { quorumName };
        // The status list view bean is resolved before the try block. After a successful remove
        // the result is shown on that list page instead of this detail page, while failures stay
        // here.
        GenericViewBean quorumList = (GenericViewBean) 
        getViewBean(quorumStatusViewBeanClass == null ? (quorumStatusViewBeanClass = loadClass("com.sun.cluster.spm.quorum.QuorumStatusViewBean")) : quorumStatusViewBeanClass);
		try {
			//Get Quorum proxy
			QuorumDeviceManagerMBean quorumManager = (QuorumDeviceManagerMBean)
					MBeanModel.getMBeanProxy(
							getRequestContext(),
							getClusterEndpoint(),
							quorumDeviceManagerMBeanClass == null ?
									(quorumDeviceManagerMBeanClass = loadClass("com.sun.cluster.agent.quorumdevice.QuorumDeviceManagerMBean")) :
										quorumDeviceManagerMBeanClass,
							null);
			status = quorumManager.removeQuorumDevice(quorumName);
			forwardToCommandResult(
					quorumList,
					getCCI18N().getMessage("quorum.operation.remove.success", args),
					status);
		} catch (CommandExecutionException cee) {
			forwardToCommandResult(
					this,
					getCCI18N().getMessage("quorum.operation.remove.cee", args),
					cee);
		} catch (IllegalArgumentException iae) {
			forwardToNoElementError(
					getCCI18N().getMessage("quorum.operation.remove.iae", args), iae);
		} catch (IOException ioe) {
			forwardToCommunicationError(
					getCCI18N().getMessage("quorum.operation.remove.ioe", args), ioe);
		} catch (Exception ee) {
			forwardToError(ee);
		}
	}
	

	// Return the TreeNode name and the extra parameters for that node.
	protected String[] getTreeNodeParameters() {
		// Returns the tree node id, then the attribute key and the current device name as a
		// name/value pair, so the tree can select this device's node.
		return new String[] {
				QuorumTreeNode.QUORUM_DETAIL,
				QUORUM_NAME,
				recoverStringAttribute(QUORUM_NAME)
		};
	}
    
    // Function to load external classes
    static Class loadClass(String className) {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so this
        // call can sit inside the ternary expressions that fill the static class caches.
        try {
            return  Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
