/*
 * Shows one device group's state and properties. beginDisplay takes the group name from
 * recoverStringAttribute and reads a snapshot proxy of the group's MBean from the cluster
 * endpoint. It fills the name, alarm and status text, and writes four rows into a two-column
 * table. The switch button passes the group name through the target page's session to the page
 * that switches primaries. A failed lookup forwards to an error page chosen by the exception type:
 * IllegalArgumentException goes to the no-element page and IOException to the communication page.
 */
package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This class represents the property page of a device group: its state and
 * nodes, with the button that switches its primary.
 */
public class DeviceGroupPropertiesViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "DeviceGroupProperties"; // NOI18N

    // URL of the .jsp
    public static final String DISPLAY_URL =
        "/jsp/devicegroup/DeviceGroupProperties.jsp"; // NOI18N

    // Children
    public static final String DG_PROPERTIES_NAME = "DGName"; // NOI18N
    public static final String DG_PROPERTIES_STATUS_ALARM = "DGStatusAlarm"; // NOI18N
    public static final String DG_PROPERTIES_STATUS_TEXT = "DGStatusText"; // NOI18N
    public static final String DG_PROPERTIES_TABLE = "DGPropertiesTable"; // NOI18N
    public static final String DG_SWITCH_BUTTON = "DGSwitchButton"; // NOI18N

    /**
     * XML description of the table; the CCActionTableModel built from it backs the table and its
     * cell children.
     */
    private static final String TABLE_PROPERTIES_XML_FILE =
        "/jsp/devicegroup/deviceGroupPropertiesTable.xml"; // NOI18N
    /**
     * Column of the property label (a message key); the next constant is the column of its value.
     */
    private static final String TABLE_PROPERTIES_FIELD_NAME =
        "DGPropertyText0"; // NOI18N
    private static final String TABLE_PROPERTIES_FIELD_VALUE =
        "DGPropertyText1"; // NOI18N

    /**
     * Created in the constructor and used by genericRegisterChildren, genericCreateChild and
     * beginDisplay.
     */
    private CCActionTableModel model = null;

    /**
     * Constructor
     */
    public DeviceGroupPropertiesViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DISPLAY_URL);
        enableCommandResult();
        enablePageTitle();
        model = new CCActionTableModel(
                getRequestContext().getServletContext(),
                TABLE_PROPERTIES_XML_FILE);
        // Gives columns 0 and 1 their header keys, e.g. "DGPropertyColumn1" gets
        // "devicegroup.properties.table.header1".
        for (int index = 0; index < 2; index++) {
            model.setActionValue("DGPropertyColumn" + index,
                "devicegroup.properties.table.header" + index); // NOI18N
        }
        // Must run after the model exists, because genericRegisterChildren calls
        // model.registerChildren.
        registerChildren();
    }

    protected void genericRegisterChildren() {
        registerChild(DG_PROPERTIES_STATUS_ALARM, CCAlarm.class);
        registerChild(DG_PROPERTIES_NAME, CCStaticTextField.class);
        registerChild(DG_PROPERTIES_STATUS_TEXT, CCStaticTextField.class);
        registerChild(DG_PROPERTIES_TABLE, CCActionTable.class);
        registerChild(DG_SWITCH_BUTTON, CCButton.class);
        // Registers the table's cell children; genericCreateChild then builds them through
        // model.createChild.
        model.registerChildren(this);
    }

    /**
     * The page's own names are checked before the model's, and any other name throws.
     */
    protected View genericCreateChild(String name) {
        if (name.equals(DG_PROPERTIES_NAME) ||
            name.equals(DG_PROPERTIES_STATUS_TEXT)) {
            return new CCStaticTextField(this, name, null);
        } else if (name.equals(DG_PROPERTIES_STATUS_ALARM)) {
            return new CCAlarm(this, name, null);
        } else if (name.equals(DG_PROPERTIES_TABLE)) {
            return new CCActionTable(this, model, name);
        } else if (name.equals(DG_SWITCH_BUTTON)) {
            return new CCButton(this, name, null);
        } else if (model.isChildSupported(name)) {
            return model.createChild(this, name);
        }
        throw new IllegalArgumentException("Invalid child name [" +
                                           name + "]");
    }

    /**
     * Looks up the device group and displays its properties.
     * @param event The DisplayEvent
     */
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {

        super.beginDisplay(event);

        String deviceGroupName = recoverStringAttribute("deviceGroupName");
        // Stored back in the page session so that later requests and the switch handler can
        // recover the same name.
        setPageSessionAttribute("deviceGroupName", deviceGroupName);
        String args[] = { deviceGroupName };
        ((CCPageTitle)getChild(GENERIC_PAGE_TITLE))
            .getModel()
            .setPageTitleText(getCCI18N().getMessage(
                "devicegroup.properties.pageTitle.title", args)); // NOI18N
        // The same argument array fills both the page title and the table title.
        model.setTitle(getCCI18N().getMessage(
            "devicegroup.properties.table.title", args)); // NOI18N

        try {
            // The try covers both the lookup and every attribute read.
            DeviceGroupMBean dg = (DeviceGroupMBean)
                MBeanModel.getMBeanSnapshotProxy(getRequestContext(),
                    getClusterEndpoint(), DeviceGroupMBean.class,
                    deviceGroupName);

            ((CCStaticTextField)getChild(DG_PROPERTIES_NAME)).setValue(
                dg.getName());
            ((CCAlarm)getChild(DG_PROPERTIES_STATUS_ALARM)).setValue(
                new CCAlarmObject(dg.isOnline() ? 5 : 2));
            ((CCStaticTextField)getChild(DG_PROPERTIES_STATUS_TEXT)).setValue(
                getCCI18N().getMessage(dg.isOnline() ?
                    "devicegroup.status.online" : // NOI18N
                    "devicegroup.status.offline")); // NOI18N

            // Label keys, paired by index with value[] below; both arrays must keep the same
            // length and order.
            String name[] = { "devicegroup.properties.type", // NOI18N
                              "devicegroup.properties.primary", // NOI18N
                              "devicegroup.properties.secondaries", // NOI18N
                              "devicegroup.properties.preferenced" // NOI18N
            };
            // The node lists are joined with ", ", e.g. secondaries {"n1", "n2"} become "n1, n2".
            String value[] = { dg.getType(),
                               dg.getPrimaryNodeName(),
                               StringUtil.join(dg.getSecondaryNodeNames(),
                                   DeviceGroupUtil.STRING_DELIMITER),
                               StringUtil.join(dg.getConnectedNodeOrder(),
                                   DeviceGroupUtil.STRING_DELIMITER)
            };
            for (int index = 0; index < name.length; index++) {
                // When the model has no rows, the first property is written without appendRow.
                // Each later property appends a row first, so the four properties give four rows.
                if (model.getNumRows() != 0) {
                    model.appendRow();
                }
                model.setValue(TABLE_PROPERTIES_FIELD_NAME, name[index]);
                // A null or empty value shows the key "devicegroup.empty" instead of a blank cell.
                model.setValue(TABLE_PROPERTIES_FIELD_VALUE,
                    (value[index] == null || value[index].length() == 0) ?
                    "devicegroup.empty" : value[index]); // NOI18N
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // IllegalArgumentException from the lookup is reported as a missing group, with the
            // group name in the message.
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.get.iae", args), // NOI18N
                    illegalArgumentException);
        } catch (IOException ioException) {
            // IOException is reported as a failure to reach the cluster endpoint.
            forwardToCommunicationError(
                    getCCI18N().getMessage("devicegroup.operation.get.ioe", args), // NOI18N
                    ioException);
        } catch (Exception generalException) {
            // Any other failure goes to the generic error page.
            forwardToError(generalException);
        }
    }

    /**
     * Opens the page that switches the primary of the device group.
     */
    public void handleDGSwitchButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException {
        // The name is set in the target page's session before forwarding, so that page can recover
        // it.
        ViewBean switchViewBean =
            getViewBean(DeviceGroupSwitchPrimariesViewBean.class);
        switchViewBean.setPageSessionAttribute("deviceGroupName",
            recoverStringAttribute("deviceGroupName"));
        switchViewBean.forwardTo(getRequestContext());
    }

    protected String[] getTreeNodeParameters() {
        // Selects the device group status node in the navigation tree.
        return new String[] { DeviceGroupTreeNode.DG_STATUS };
    }
}
