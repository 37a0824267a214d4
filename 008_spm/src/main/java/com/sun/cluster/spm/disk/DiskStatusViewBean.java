package com.sun.cluster.spm.disk;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.StaticTextField;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.dpm.DiskPath;
import com.sun.cluster.agent.dpm.DiskPathMonitorMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.node.NodeDetailViewBean;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

import javax.servlet.ServletContext;

public class DiskStatusViewBean extends GenericViewBean {

    // VIEWBEAN CONSTANTS
    public static final String PAGE_NAME = "DiskStatus";
    public static final String DEFAULT_DISPLAY_URL =
        "/jsp/disk/DiskStatus.jsp";

    // Table Constants
    public static final String CHILD_ACTION_TABLE = "StatusTable";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";

    private CCActionTableModel tableModel = null;
    private int STATUS_TABLE_COLUMN = 5;
    private String I18N_COLUMN_PREFIX = "diskStatus.table.heading";
    private DiskPathMonitorMBean DpmMbean;

    // Children Constants
    public static final String CHILD_STATICTEXT = "StaticText";
    public static final String NODE_HREF = "StatusNodeHref";
    public static final String MONITORING_HREF = "StatusMonitoringHref";

    /**
     * DiskStatusViewBean Constructor
     */
    public DiskStatusViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        enableCommandResult();

        // The model must exist before registerChildren, because genericRegisterChildren calls
        // tableModel.registerChildren(this).
        tableModel = createModel();
        registerChildren();
    }

    /** Generic register a child view */
    protected void genericRegisterChildren() {
        registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
        tableModel.registerChildren(this);

        registerChild(CHILD_STATICTEXT, StaticTextField.class);
        registerChild(CHILD_STATUS_ALERT, CCAlertInline.class);
    }

    /**
     * Generic create a child view, this method can create child table,
     * static child and hyper link child
     */
    protected View genericCreateChild(String childName) {
        // Check order matters: any name the table model supports is built by the model, before the
        // alert and static text names are tried.
        if (childName.equals(CHILD_ACTION_TABLE)) {
            return new CCActionTable(this, tableModel, childName);
        } else if (tableModel.isChildSupported(childName)) {
            return tableModel.createChild(this, childName);
        } else if (childName.equals(CHILD_STATUS_ALERT)) {
            return new CCAlertInline(this, childName, null);
        } else if (childName.equals(CHILD_STATICTEXT)) {
            return new StaticTextField(this, childName, null);
        } else {
            // Any name not matched above is rejected rather than given a default child.
            throw new IllegalArgumentException("Invalid child name [" +
                childName + "]");
        }
    }

    /**
     * Called before the page is being displayed. The method populates the
     * status table with the disk path information and reports invalid
     * disk paths in an alert
     */
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {
        super.beginDisplay(event);

        // The table is filled before the invalid-path query. A failed query in either step
        // forwards to the communication error page.
        populateStatusTable(tableModel);

        try {
            // Passing the cached proxy lets DiskUtil reuse it instead of building a second one.
            DiskPath[] invalidPath = DiskUtil.getInvalidDisk(getDiskPathMonitor());
            // A null or empty result leaves the alert unset.
            if (invalidPath == null || invalidPath.length == 0)
                return;

            // Display error message
            CCAlertInline alertChild =
                (CCAlertInline)getChild(CHILD_STATUS_ALERT);
            alertChild.setValue("error");

            String labelMessage = "";
            // Paths are joined with ", " and no leading separator, so three paths a, b, c give "a,
            // b, c".
            for (int i=0; i<invalidPath.length; i++) {
                if (i == 0)
                    labelMessage = labelMessage + invalidPath[i];
                else
                    labelMessage = labelMessage + ", " + invalidPath[i];
            }
            alertChild.setSummary("disk.statusAlert", new Object[] {labelMessage});

        } catch (IOException e) {
            forwardToCommunicationError("Unable to obtain invalid disks ", e);
            return;
        }
    }

    /**
     * Action handler invoked when a user clicks on a node name link in
     * the disk status table. The method forwards the call to the node
     * detail status page.
     */
    public void handleStatusNodeHrefRequest(RequestInvocationEvent event) {
        // The value is the node name that populateStatusTable set for the clicked row.
        String node = (String)getDisplayFieldValue(NODE_HREF);

        // Forward to the node details
        ViewBean viewBean = getViewBean(NodeDetailViewBean.class);
        viewBean.setPageSessionAttribute("node", node);
        viewBean.forwardTo(getRequestContext());
    }

    /**
     * Action handler invoked when a user clicks on a monitoring link in
     * the disk status table. The method invoke MBean method and forwards
     * the call to the result page.
     */
    public void handleStatusMonitoringHrefRequest(RequestInvocationEvent event) {
        // The decoded array has the order built in populateStatusTable: [0] action, [1] node name,
        // [2] disk name.
        String values[] = decodeRowValues((String)getDisplayFieldValue(MONITORING_HREF));
        ExitStatus cmdResult[];
        String message;
        String args[] = new String[] {values[2]};

        try {
            DiskPathMonitorMBean mbean = getDiskPathMonitor();

            // Any action other than "enable" is handled as disable.
            if (values[0].equals("enable")) {
                message = getCCI18N().getMessage("diskStatus.enable.result.ok", args);
                cmdResult = mbean.monitorDiskPath(values[1], values[2]);
            } else {
                message = getCCI18N().getMessage("diskStatus.disable.result.ok", args);
                cmdResult = mbean.unmonitorDiskPath(values[1], values[2]);
            }
            forwardToCommandResult(this, message, cmdResult);

        } catch (CommandExecutionException e) {
            e.getExitStatusArray();
            // The error key defaults to the disable message, and only "enable" switches it.
            String errorMsgKey = "diskStatus.disable.result.error";
            if (values[0].equals("enable"))
                errorMsgKey = "diskStatus.enable.result.error";

            message = getCCI18N().getMessage(errorMsgKey, args);
            forwardToCommandResult(this, message, e);

        } catch (IOException e) {
            forwardToCommunicationError("Unable to obtain disk path information from agent", e);

        } catch (IllegalArgumentException e) {
            forwardToNoElementError("Disk " + values[2] + " or node " + values[1] + " is not accessible", e);
        }
    }

    /**
     * Create a skelton table model for the status table
     */
    private CCActionTableModel createModel() {
        ServletContext context = RequestManager.getRequestContext().getServletContext();
        return new CCActionTableModel(context, "/jsp/disk/diskStatusTable.xml");
    }

    /**
     * Populates status table with the states of the disk paths
     * and monitoring/unmonitoring actions
     */
    private void populateStatusTable(CCActionTableModel model) {
        int i, j;

        // Localize the table columns
        for (i = 0; i < STATUS_TABLE_COLUMN; i++) {
            // This maps StatusCol0..StatusCol4 to diskStatus.table.heading0..heading4.
            model.setActionValue("StatusCol" + i, I18N_COLUMN_PREFIX + i);
        }

        // Display the data
        DiskPath allDisk[] = null;
        try {
            DiskPathMonitorMBean mbean = getDiskPathMonitor();

            // All four filter arguments are null here, unlike the query in
            // DiskUtil.getInvalidDisk.
            allDisk = mbean.queryDiskPaths(null, null, null, null);

        } catch (IOException e) {
            forwardToCommunicationError("Unable to obtain disk path information from agent", e);
            // Returning keeps the loop below from running on the null array.
            return;
        }

        // The first path goes into the model's current row; each later path appends a new row
        // first.
        for (i=0; i<allDisk.length; i++) {
            if (i != 0)
                model.appendRow();

            String value = "";
            CCAlarmObject stateAlarm = null;
            // Alarm severities: 5 for online or unknown, 2 for offline
            if (allDisk[i].isOnline() == null) {
                value = "unknown";
                stateAlarm = new CCAlarmObject(5);
            } else if ( allDisk[i].isOnline().booleanValue()) {
                value = "online";
                stateAlarm = new CCAlarmObject(5);
            } else {
                value = "offline";
                stateAlarm = new CCAlarmObject(2);
            }

            // The order fills StatusText0..StatusText4: node, disk, state, monitoring label and
            // toggle action key.
            Object[] tableText = {allDisk[i].getNodeName(),
                allDisk[i].getDiskName(),
                value,
                allDisk[i].isMonitored() ?
                "monitored" : "unmonitored",
                allDisk[i].isMonitored() ?
                "diskStatus.table.monitor.disable" :
                "diskStatus.table.monitor.enable"
            };

            for (j = 0; j < tableText.length; j++) {
                model.setValue("StatusText" + j, tableText[j]);
            }

            // Set Alarm Props
            model.setValue("DiskAlarmStatus", stateAlarm);

            // Set href for the node name
            model.setValue("StatusNodeHref", allDisk[i].getNodeName());

            // Set href for the monitoring action
            String action;
            // The link offers the opposite of the current monitoring state.
            if (allDisk[i].isMonitored())
                action = "disable";
            else
                action = "enable";
            // This order fixes the indexes that handleStatusMonitoringHrefRequest decodes.
            String values[] = {action, allDisk[i].getNodeName(), allDisk[i].getDiskName()};
            model.setValue("StatusMonitoringHref", encodeRowValues(values));

        }
    }

    /**
     * Convenient method to get the DiskPathMonitor mbean proxy
     */
    private DiskPathMonitorMBean getDiskPathMonitor() throws IOException {
        // The proxy is built once per view bean instance and reused by every later call.
        if (DpmMbean == null) {
            DpmMbean = (DiskPathMonitorMBean)MBeanModel.getMBeanProxy(
                getRequestContext(),
                getClusterEndpoint(),
                DiskPathMonitorMBean.class,
                null);
        }

        return DpmMbean;
    }

}
