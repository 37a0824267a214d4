/*
 * Builds the configuration page for one cluster node: a two-column table of labelled rows, a node
 * header view and a page title, all keyed by the node name kept in the page session under
 * NodeDetailViewBean.NODE_NAME. The constructor creates the table model from its XML layout and
 * registers the children. beginDisplay then fills the table from node MBean proxies. Rows from the
 * cluster configuration come from the cluster endpoint and are masked by RBAC checks. Rows for the
 * running machine come from the node's own endpoint and are filled only when the node reports
 * itself online.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.logging.Level;

/**
 * This class contains all Model logic to render a node configuration page
 */
public class NodeDetailConfigurationViewBean extends GenericViewBean {

    /* CONSTANTS */
    public static final String PAGE_NAME = "NodeDetailConfiguration";
    public static final String DEFAULT_DISPLAY_URL =
        "/jsp/node/NodeDetailConfiguration.jsp";

    // Control Child for Action Table
    private static final String CHILD_ACTION_TABLE = "ConfigurationTable";

    public static final String CHILD_NODEHEADER_VIEW = "NodeHeaderView";

    // Action Table model
    private CCActionTableModel tableModel = null;

    // Constants used to map to CCActionTable names
    // Column index to nodeDetailConfiguration.xml
    private static int CONFIG_TABLE_COLUMN = 2;

    // Column name prefix
    private static String I18N_COLUMN_PREFIX =
        "nodeDetailConfiguration.tableHeading";

    /**
     * Class objects resolved on first use through loadClass and kept for later calls; they are
     * static, so every instance of this page shares them.
     */
    static Class cCActionTableClass;
    static Class nodeHeaderViewClass;
    static Class nodeMBeanClass;


    public NodeDetailConfigurationViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);

	enableTabs("nodeDetail");
    enableCommandResult();
    enablePageTitle();

	// The model is created before registerChildren because genericRegisterChildren and
	// genericCreateChild both dereference tableModel.
	tableModel = createModel();
	registerChildren();
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {

	// The node name is read back from the page session, so initPageSessionAttributes must have
	// stored it on the page that forwarded here.
	super.beginDisplay(event);
    String nodeName = recoverStringAttribute(NodeDetailViewBean.NODE_NAME);

    CCPageTitle pageTitle =
	(CCPageTitle)getChild("GenericPageTitle");
	pageTitle.getModel().setPageTitleText(
	    getCCI18N().getMessage("nodeConfig.pageTitle",
		new String[] { nodeName }));

	// The table title is set only after population succeeds; an IOException from the MBean proxies
	// sends the request to the communication error page instead.
	try {
	    populateDetailTable(tableModel, nodeName);
        String title = getCCI18N().getMessage(
            "nodeDetailConfiguration.title", new String[] { nodeName });
        tableModel.setTitle(title);

	} catch (IOException ioe) {
	    forwardToCommunicationError(
		"Unable to populate Node Detail table", ioe);
	}
    }

    protected void genericRegisterChildren() {
	// The table component is registered first, then every child the table model declares, and then
	// the header view; genericCreateChild must recognise each of these names.
	registerChild(CHILD_ACTION_TABLE,
	    (cCActionTableClass == null)?
	     (cCActionTableClass = loadClass("com.sun.web.ui.view.table.CCActionTable")):
		  cCActionTableClass);
	tableModel.registerChildren(this);
    registerChild(CHILD_NODEHEADER_VIEW,
	(nodeHeaderViewClass == null)?
	(nodeHeaderViewClass = loadClass("com.sun.cluster.spm.node.NodeHeaderView")):
	     nodeHeaderViewClass);

    }

    protected View genericCreateChild(String name) {

	View child = null;

	// Names are matched in order: the table itself, then any child the table model supports, then
	// the header view; any other name is a programming error and raises IllegalArgumentException.
	if (name.equals(CHILD_ACTION_TABLE)) {
	    child = new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    child = tableModel.createChild(this, name);
	} else if (name.equals(CHILD_NODEHEADER_VIEW)) {
		    String node = recoverStringAttribute(NodeDetailViewBean.NODE_NAME);
		child = new NodeHeaderView(this, name, node, false);
	} else {
	    throw new IllegalArgumentException("Invalid child name [" +
					       name +
					       "]");
	}

	return child;
    }

    public boolean isTabEnabled(String tabClassName) {
	String cn = tabClassName;
	// Only the process and syslog tabs depend on the node being online; every other tab is always
	// enabled.
	if (cn.equals("com.sun.cluster.spm.node.NodeProcViewBean")
		|| cn.equals("com.sun.cluster.spm.node.NodeSyslogViewBean")
	   ) {
	    try {
		String node = recoverStringAttribute(NodeDetailViewBean.NODE_NAME);
		NodeMBean nodeMBean = (NodeMBean)MBeanModel.getMBeanProxy(
		    getRequestContext(), getClusterEndpoint(),
		    (nodeMBeanClass == null)?
		     (nodeMBeanClass = loadClass("com.sun.cluster.agent.node.NodeMBean")):
			  nodeMBeanClass, node);
		if (nodeMBean.isOnline() == false) {
		    return false;
		}
	    } catch (Exception e) {
		getLogger().log(Level.FINE, "unable to contact node mbean", e);
		return false;
	    }
	}
	return true;
    }

    private CCActionTableModel createModel() {
	// Create and intialize model with columns
	CCActionTableModel model = new CCActionTableModel(getRequestContext().
	    getServletContext(), "/jsp/node/nodeDetailConfiguration.xml");
	return model;
    }

    private void populateDetailTable(CCActionTableModel tableModel,
				     String nodeName) throws IOException {

	// A snapshot proxy on the cluster endpoint supplies the configuration rows; the node's local
	// details are fetched later from a separate endpoint.
	NodeMBean node =
	    (NodeMBean)MBeanModel.getMBeanSnapshotProxy(
		getRequestContext(), getClusterEndpoint(),
		(nodeMBeanClass == null)?
		 (nodeMBeanClass = loadClass("com.sun.cluster.agent.node.NodeMBean")):
		      nodeMBeanClass, nodeName);

	Object values[];

	// configuration fields the user isn't RBAC authorized for
	// show as unauthorized

	// Set column headers
	for (int i = 0; i < CONFIG_TABLE_COLUMN; i++) {
	    // With CONFIG_TABLE_COLUMN at 2, this sets ConfigurationCol0 and ConfigurationCol1 to the
	    // keys nodeDetailConfiguration.tableHeading0 and nodeDetailConfiguration.tableHeading1.
	    tableModel.setActionValue("ConfigurationCol" + i,
		I18N_COLUMN_PREFIX + i);
	}

    // Populate CCR configuration values
    Object[] naValues = {"status.unauthorized", "status.unauthorized",
            "status.unauthorized", "status.unauthorized",
            "status.unauthorized", "status.unauthorized",
            "status.unauthorized"};
    // Every slot starts as the unauthorized message key. Slots 0 to 2 are always overwritten,
    // while slots 3 to 6 keep that key unless the matching RBAC check below passes.
    values = naValues;
    values[0] = nodeName;
    values[1] = (node.isEnabled())?
        "enabled" : "disabled";
    values[2] = new Integer(node.getNodeId());

    if (SpmRbac.isNetworkRbacAuthorized(getRequestContext())) {
        values[3] = node.getPrivateHostname();
    }
    if (SpmRbac.isQuorumRbacAuthorized(getRequestContext())) {
        values[4] = new Integer(node.getQuorumCurrentVotes());
        values[5] = new Integer(node.getQuorumPossibleVotes());
    }
    if (SpmRbac.isDeviceGroupRbacAuthorized(getRequestContext())) {
        values[6] = node.getReservationKey();
    }

    // The first value goes into the model's current row without appending, and each later value
    // appends a row. The seven values fill seven rows, labelled ccr.field0 to ccr.field6.
    for (int i = 0; i < values.length; i++) {
        if (i != 0) {
            tableModel.appendRow();
        }
        tableModel.setValue("Text0",
            "nodeDetailConfiguration.table.ccr.field" + i);
        tableModel.setValue("Text1", values[i].toString());
    }

    // Populate local fields with default values in case node is
    // offline
    String na = "status.unavailable";

    // All five local rows default to the unavailable key, which is what appears when the node is
    // offline or the lookup below fails.
    Object localValues[] = {na, na, na, na, na};

    if (node.isOnline()) {
        try {
            RequestContext req = getRequestContext();
            // Local values come from the node's own endpoint
            node = (NodeMBean)MBeanModel.getMBeanSnapshotProxy(
            		req, SpmUtil.getNodeEndpoint(req, nodeName),
		(nodeMBeanClass == null)?
		 (nodeMBeanClass = loadClass("com.sun.cluster.agent.node.NodeMBean")):
		      nodeMBeanClass, nodeName);
            // Rounds the byte count up to whole megabytes. For example, 1,572,864 bytes (1.5 MB)
            // gives (1,572,864 + 1,048,575) / 1,048,576 = 2.
            long memBytes = 1024 * 1024;
            localValues = new Object[] {
                                    node.getMachineType(),
                                    node.getOperatingSystemInfo(),
                                    new Long((node.getMemorySize() +
                                        memBytes - 1) / memBytes),
                                    new Integer(node.getCpuCount()),
                                    NodeUtil.getUptimeString(
                                        node.getUptime(), getCCI18N())
                                };

        } catch (Exception ex) {
            // The array is assigned only after every getter has returned, so a failure part way
            // through leaves all five defaults in place.
            ex.printStackTrace();
        }
    }
    // Local rows always append, so they follow the seven configuration rows, labelled local.field0
    // to local.field4.
    for (int i = 0; i < localValues.length; i++) {
        tableModel.appendRow();
        tableModel.setValue("Text0",
            "nodeDetailConfiguration.table.local.field" + i);
        tableModel.setValue("Text1", localValues[i].toString());
    }
    }


    // Need to associate current bean with the node name value
    public void initPageSessionAttributes(ViewBean currentBean, int operation) {
	// Copies this page's node name into the target bean's page session so the next page can
	// recover it the same way.
	currentBean.setPageSessionAttribute(
	    NodeDetailViewBean.NODE_NAME,
	    recoverStringAttribute(NodeDetailViewBean.NODE_NAME));
    }

    static Class loadClass(String className) {
	try {
	    // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers need
	    // no checked-exception handling.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
