/*
 * Table of resource groups, embedded in a page whose view bean is a GenericViewBean. getGroups
 * fetches every group once, drops those that fail the error-state and node filters, and caches the
 * result, so beginDisplay and hasInvalid see the same list within one instance. beginDisplay
 * writes the column headings and one row per group. Each row carries the group name in the
 * "RgHref" link, and handleRgHrefRequest passes it as page session attribute "rg" to
 * ResourceGroupStatusViewBean.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Table of the resource groups, one row per group, listing every group,
 * only those in an error state, or those that may run on one node. Each row
 * links to the group's status page.
 */
public class ResourceGroupsStatusView extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_RG_HREF = "RgHref";

    private CCActionTableModel tableModel = null;
    /**
     * When true, the alarm and state columns of each row are left unset.
     */
    private boolean configuration = false;
    private boolean onlyInvalid = false;
    private String nodeName = null;
    /**
     * Cache for getGroups; null until the first fetch and never refreshed afterwards.
     */
    private List groups = null;

    /**
     * @param configuration true to show the groups without their state
     * @param onlyInvalid true to list the groups in an error state only
     * @param nodeName null, or the node whose groups are listed
     */
    public ResourceGroupsStatusView(View parent, String name,
	boolean configuration, boolean onlyInvalid, String nodeName) {
	super(parent, name);
	this.configuration = configuration;
	this.onlyInvalid = onlyInvalid;
	this.nodeName = nodeName;
	tableModel = new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/rgm/resourceGroups.xml");
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

    protected View createChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    return tableModel.createChild(this, name);
	} else {
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	// Headings Col0 to Col3 use keys ending in 0 to 3.
	for (int i = 0; i < 4; i++) {
	    tableModel.setActionValue("Col" + i,
		"rgm.resourcegroups.TableHeading." + i);
	}
	tableModel.setActionValue("ColAlarm",
	    "rgm.resourcegroups.TableHeading.alarm");

	GenericViewBean parent = (GenericViewBean) getParentViewBean();
	List rows = null;
	try {
	    rows = getGroups();
	} catch (IOException e) {
	    // On a communication failure the parent forwards to its error page and the table is left
	    // unfilled.
	    parent.forwardToCommunicationError(e);
	    return;
	}
	for (Iterator i = rows.iterator(); i.hasNext();) {
	    ResourceGroupMBean rg = (ResourceGroupMBean) i.next();
	    // Setting the link value per row lets handleRgHrefRequest read back the name of the row
	    // that was clicked.
	    tableModel.setValue(CHILD_EMBEDDED_RG_HREF, rg.getName());
	    tableModel.setValue("Text0", rg.getName());
	    tableModel.setValue("Text1",
		ResourceGroupUtil.getModeString(rg.getMode(), parent.getCCI18N()));
	    String primaries = StringUtil.join(rg.getCurrentPrimaries(), ", ");
	    tableModel.setValue("Text3", (primaries == null ||
		primaries.length() == 0) ? "rgm.empty" : primaries);
	    if (!configuration) {
		tableModel.setValue("Alarm",
		    ResourceGroupUtil.getAlarmObject(rg.getOverallStatus()));
		tableModel.setValue("Text2", ResourceGroupUtil.getStatusString(
		    rg.getOverallStatus(), parent.getCCI18N()));
	    }
	    // Rows are appended only between groups, so the first group is written into the model's
	    // current row; three groups lead to two appendRow calls.
	    if (i.hasNext()) {
		tableModel.appendRow();
	    }
	}
    }

    public void handleRgHrefRequest(RequestInvocationEvent event) {
	String rg = (String) getDisplayFieldValue(CHILD_EMBEDDED_RG_HREF);
	ResourceGroupStatusViewBean vb = (ResourceGroupStatusViewBean)
	    getViewBean(ResourceGroupStatusViewBean.class);
	vb.setPageSessionAttribute("rg", rg);
	vb.forwardTo(getRequestContext());
    }

    /**
     * The groups shown, fetched once per view instance
     */
    private List getGroups() throws IOException {
	if (groups != null) {
	    return groups;
	}
	List all = ResourceGroupUtil.getResourceGroups(
	    RequestManager.getRequestContext());
	groups = new ArrayList();
	for (Iterator i = all.iterator(); i.hasNext();) {
	    ResourceGroupMBean rg = (ResourceGroupMBean) i.next();
	    // With onlyInvalid, a group is kept only when ResourceGroupUtil.isInvalidStatus accepts
	    // its overall status.
	    if (onlyInvalid &&
		!ResourceGroupUtil.isInvalidStatus(rg.getOverallStatus())) {
		continue;
	    }
	    // With a node name, a group with no node list, or with a list that lacks the node, is
	    // dropped.
	    if (nodeName != null && (rg.getNodeNames() == null ||
		!Arrays.asList(rg.getNodeNames()).contains(nodeName))) {
		continue;
	    }
	    groups.add(rg);
	}
	return groups;
    }

    /**
     * @return true when a group shown is in an error state
     */
    public boolean hasInvalid() {
	try {
	    for (Iterator i = getGroups().iterator(); i.hasNext();) {
		ResourceGroupMBean rg = (ResourceGroupMBean) i.next();
		if (ResourceGroupUtil.isInvalidStatus(rg.getOverallStatus())) {
		    return true;
		}
	    }
	} catch (IOException e) {
	    // A fetch failure is only logged at fine level, and the method then reports false.
	    GenericViewBean.getLogger().fine(e.getMessage());
	}
	return false;
    }
}
