package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

/**
 * This class represents the property page for the Oban device. This page
 * displays a list of all the properties associated with the Oban device.
 */
public class ObanDevicePropertiesViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "ObanDeviceProperties"; // NOI18N

    // URL of the .jsp
    public static final String DISPLAY_URL =
        "/jsp/devicegroup/ObanDeviceProperties.jsp"; // NOI18N

    // Children
    public static final String DG_PROPERTIES_STATICTEXT = "StaticText"; // NOI18N

    // General
    public static final String DG_PROPERTIES_NAME = "DGName"; // NOI18N
    /**
     * The names of these children must match the ones used in the JSP.
     */
    public static final String DG_PROPERTIES_TYPE = "DGType"; // NOI18N
    public static final String DG_PROPERTIES_STATUS_ALARM = "DGStatusAlarm"; // NOI18N
    public static final String DG_PROPERTIES_STATUS_TEXT = "DGStatusText"; // NOI18N
    public static final String DG_PROPERTIES_TABLE = "DGPropertiesTable"; // NOI18N

    // Table Information
    private static final String TABLE_PROPERTIES_XML_FILE =
        "/jsp/devicegroup/deviceGroupPropertiesTable.xml"; // NOI18N
    /**
     * The table has two columns, property name and value. The header loop and the two field names
     * below rely on this count.
     */
    private static final int TABLE_PROPERTIES_NB_COLUMN = 2;
    private static final String TABLE_PROPERTIES_I18N_HEADER_PREFIX =
        "devicegroup.properties.table.header"; // NOI18N
    private static final String TABLE_PROPERTIES_HEADER_PREFIX =
        "DGPropertyColumn"; // NOI18N
    /**
     * The name and value fields follow the column indexes 0 and 1.
     */
    private static final String TABLE_PROPERTIES_FIELD_NAME =
        "DGPropertyText0"; // NOI18N
    private static final String TABLE_PROPERTIES_FIELD_VALUE =
        "DGPropertyText1"; // NOI18N

    /**
     * Defines the Table model
     */
    private CCActionTableModel model = null;

    /**
     * The underlying disk set
     */
    private DeviceGroupMBean dg = null;

    /**
     * Constructor
     */
    public ObanDevicePropertiesViewBean() {

        super(PAGE_NAME);

        setDefaultDisplayURL(DISPLAY_URL);
        enableCommandResult();
        enablePageTitle();
        // The model must exist before registerChildren, because genericRegisterChildren and
        // genericCreateChild both use it.
        model = (CCActionTableModel)createModel();
        registerChildren();
    }

    /**
     * Register all the children
     */
    protected void genericRegisterChildren() {

        registerChild(DG_PROPERTIES_STATUS_ALARM,
                      CCAlarm.class);
        registerChild(DG_PROPERTIES_STATICTEXT,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_NAME,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_TYPE,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_STATUS_TEXT,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_TABLE,
                      CCActionTable.class);

        // This also registers the table's own children, so names from the XML file can be resolved
        // in genericCreateChild.
        model.registerChildren(this);
    }

    /**
     * Create the child for the view bean
     * @param name name of the child
     * @return the child
     */
    protected View genericCreateChild(String name) {

        View child = null;

        if (name.equals(DG_PROPERTIES_STATICTEXT) ||
            name.equals(DG_PROPERTIES_NAME) ||
            name.equals(DG_PROPERTIES_TYPE) ||
            name.equals(DG_PROPERTIES_STATUS_TEXT)) {
            child = new CCStaticTextField(this, name, null);
        } else if (name.equals(DG_PROPERTIES_STATUS_ALARM)) {
            child = new CCAlarm(this, name, null);
        } else if (name.equals(DG_PROPERTIES_TABLE)) {
            child = new CCActionTable(this, model, name);
        } else {
            // Names not handled above are offered to the table model. Only names it does not
            // support are rejected.
            if (model.isChildSupported(name)) {
                child = model.createChild(this, name);
            } else {
                throw new IllegalArgumentException("Invalid child name [" +
                                                   name + "]");
            }
        }
        return child;
    }


    /**
     * This method creates the table model from its XML file
     * and sets the column header names.
     * @return CCActionTableModel
     */
    private CCActionTableModel createModel() {

        // Defines the model with its XML file
        model = new CCActionTableModel(
                getRequestContext().getServletContext(),
                TABLE_PROPERTIES_XML_FILE);

        // Set the column headers
        for (int index = 0; index < TABLE_PROPERTIES_NB_COLUMN; index++) {
            // For index 0 this maps area "DGPropertyColumn0" to the message id
            // "devicegroup.properties.table.header0", and likewise for index 1.
            model.setActionValue(
                TABLE_PROPERTIES_HEADER_PREFIX + index, // Area name
                TABLE_PROPERTIES_I18N_HEADER_PREFIX + index); // I18N Id
        }
        return model;
    }


    /**
     * Set the value for the Table.
     * <p>Set the row values to be displayed.
     */
    private void populateModel() throws Exception {

        // These are message keys for the name column. They pair by index with the value array
        // below, so both arrays must keep the same length and order.
        String name[] = { "devicegroup.properties.type", // NOI18N
                          "devicegroup.properties.logicaldiskpath", // NOI18N
                          "devicegroup.properties.preferenced" // NOI18N
        };

        // The connected nodes are joined in their preference order.
        String preferenced = StringUtil.join(
            dg.getConnectedNodeOrder(),
            DeviceGroupUtil.STRING_DELIMITER);

        // Special use case. If no preferenced, display a "empty" message instead
        if (preferenced.equals("")) { // NOI18N
            // With no connected nodes, the value cell holds a message key, the same kind of entry
            // as the name column.
            preferenced = "devicegroup.empty"; // NOI18N
        }

        String value[] = { dg.getType(),
                           dg.getLogicalDiskPath(),
                           preferenced
        };

        // No row is appended before the first property because the model has none yet. Every later
        // property appends its own row, so three properties give three rows.
        for (int index = 0; index < name.length; index++) {
            if (model.getNumRows() != 0) {
                model.appendRow();
            }
            model.setValue(TABLE_PROPERTIES_FIELD_NAME, name[index]);
            model.setValue(TABLE_PROPERTIES_FIELD_VALUE, value[index]);
        }
    }


    /**
     * This method is performed before the display occurs. It looks up the
     * properties of the specified Oban Device and displays them.
     * @param event The DisplayEvent
     **/
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {

        super.beginDisplay(event);

        // Initialize the page title model
        String obanDeviceName = recoverStringAttribute("obanDeviceName");

        String args[] = { obanDeviceName };
        ((CCPageTitle)getChild("GenericPageTitle"))
            .getModel()
            .setPageTitleText( getCCI18N().getMessage("devicegroup.properties.pageTitle.title", args)); // NOI18N
        // The table title uses the same device-name argument as the page title.
        model.setTitle( getCCI18N().getMessage("devicegroup.properties.table.title", args)); // NOI18N

        try {
            // get the device group MBean in our snapshot
            dg = (DeviceGroupMBean)MBeanModel.getMBeanSnapshotProxy(
                    getRequestContext(),
                    getClusterEndpoint(),
                    DeviceGroupMBean.class,
                    obanDeviceName);

            ((CCStaticTextField)getChild(DG_PROPERTIES_NAME)).setValue(dg.getName());

            // Only the exact type "Multi-owner_SVM" is shown as Oban. Every other type, including
            // unknown ones, is shown as SVM.
            CCStaticTextField   staticTextTypeField = (CCStaticTextField)getChild(DG_PROPERTIES_TYPE);

            // Special test to get the corresponding Type.
            // Multi-owner SVM is shown as Oban, anything else as SVM
            if (dg.getType().equals("Multi-owner_SVM")) { // NOI18N
                staticTextTypeField.setValue(getCCI18N().getMessage("devicegroup.properties.oban.value")); // NOI18N
            } else {
                staticTextTypeField.setValue(getCCI18N().getMessage("devicegroup.properties.svm.value")); // NOI18N
            }

            // Set the Alarm according to the availability of the Diskset
            ((CCAlarm)getChild(DG_PROPERTIES_STATUS_ALARM)).setValue(
                        new CCAlarmObject(
                            dg.isOnline() ? 5 : 2));
            // Set the status text
            ((CCStaticTextField)getChild(DG_PROPERTIES_STATUS_TEXT)).
                setValue(dg.isOnline() ? getCCI18N().getMessage("devicegroup.status.online") : // NOI18N
                                         getCCI18N().getMessage("devicegroup.status.offline")); // NOI18N

            // The table is filled last because it reads dg, which is set above. Any exception from
            // it reaches the generic error handler.
            populateModel();
        } catch (IllegalArgumentException illegalArgumentException) {
            String params[] = { obanDeviceName };
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.get.iae", params), // NOI18N
                    illegalArgumentException );
        } catch (IOException ioException) {
            String params[] = { obanDeviceName };
            forwardToCommunicationError(
                    getCCI18N().getMessage("devicegroup.operation.get.ioe", params),  // NOI18N
                    ioException );
        } catch (Exception generalException) {
            forwardToError(generalException);
        }
    }

    /**
     * Before the display of the online button
     * @param event ChildDisplayEvent
     * @return true if we can show it
     */
     public boolean beginOnlineDisplay(ChildDisplayEvent event) {
        // Relies on dg having been loaded by beginDisplay. The online button is shown only while
        // the group is offline.
        return !dg.isOnline();
    }
    /**
     * Before the display of the offline button
     * @param event ChildDisplayEvent
     * @return true if we can show it
     */
    public boolean beginOfflineDisplay(ChildDisplayEvent event) {
        // This is the reverse of the online test, so exactly one of the two buttons is shown.
        return dg.isOnline();
    }
}
