/*
 * Shows the cluster's configuration as a two-column table of field names and values. The
 * constructor builds the table model from an XML descriptor and registers its children. At each
 * display, beginDisplay sets the page and table titles from the cluster name and calls
 * populateDetailTable. That method reads the values through a cluster MBean proxy and writes one
 * row per field. If the proxy cannot be obtained, the request is forwarded to the communication
 * error page and the table gets only its header labels.
 */
package com.sun.cluster.spm.cluster;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.cluster.ClusterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

public class ClusterConfigurationViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "ClusterConfiguration";

    // Default JSP
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/cluster/ClusterConfiguration.jsp";

    /**
     * Number of header columns; with the prefix below it gives the keys
     * clusterConfiguration.header0 and clusterConfiguration.header1.
     */
    private static final int CONFIG_TABLE_COLUMN = 2;

    // I18N Constants
    private static final String I18N_COLUMN_PREFIX =
	"clusterConfiguration.header";
    private static final String EXCLUDE_ALL_NODES =
	"clusterConfiguration.excludeAllNodes";
    private static final String ALLOW_ANY_NODE =
	"clusterConfiguration.allowAnyNode";

    // Child Names
    public static final String CHILD_ACTION_TABLE = "TableConfiguration";

    // Java Models
    private CCActionTableModel tableModel = null;

    /**
     * Creates a new instance of ClusterConfigurationViewBean
     */
    public ClusterConfigurationViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enableTabs("clusterTab");
	enablePageTitle();
	// Created before registerChildren because genericRegisterChildren dereferences tableModel.
	tableModel = createModel();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    return tableModel.createChild(this,name);
	} else {
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	String clusterName = getClusterName();

	CCPageTitle pt = (CCPageTitle)getChild("GenericPageTitle");
	String[] args = { clusterName };
	String pageTitle = getCCI18N().getMessage("clusterConfig.pageTitle", args);
	pt.getModel().setPageTitleText(pageTitle);

	populateDetailTable(tableModel);

	// Set title
	pageTitle = getCCI18N().getMessage("clusterConfiguration.table", args);
	tableModel.setTitle(pageTitle);

	return;
    }


    // private methods
    private CCActionTableModel createModel() {
	return new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/cluster/clusterConfiguration.xml");
    }

    private void populateDetailTable( CCActionTableModel detailTableModel) {
	String key;

	// Set the Actions props for the Detail Table
	for (int i=0;i<CONFIG_TABLE_COLUMN;i++)  {
	    key="Col"+i;
	    // Maps Col0 to header0 and Col1 to header1.
	    detailTableModel.setActionValue(key, I18N_COLUMN_PREFIX + i);
	}

	// populate table
	String ip = null;
	ClusterMBean clusterMBean = null;

	try {
	    clusterMBean = (ClusterMBean)MBeanModel.getMBeanProxy(
	    RequestManager.getRequestContext(), getClusterEndpoint(),
		ClusterMBean.class, null);
	    }
	catch (IOException e) {
	    forwardToCommunicationError(
		"Communication when accessing CLusterMbean", e);
	    return;
	}

	// A single "." entry shows the exclude-all message key, and a null or empty list shows the
	// allow-any key. Otherwise the names are joined, so {n1, n2} becomes "n1, n2".
	String [] nodeList = clusterMBean.getNewNodeList();

	if ((nodeList != null) && (nodeList.length != 0)) {
	    if ((nodeList.length == 1) && (nodeList[0].equals("."))) {
		ip = EXCLUDE_ALL_NODES;
	    } else {
		ip = "";
		for (int i=0; i < nodeList.length; i++) {
		    if (i > 0)
			ip += ", ";
		    ip += nodeList[i];
		}
	    }
	} else {
	    ip = ALLOW_ANY_NODE;
	}

	// The order of these values must match the labels clusterConfiguration.field0 to field5
	// written below.
	String values[] = {
	    clusterMBean.getName(),
	    clusterMBean.getClusterId(),
	    clusterMBean.getProductVersion(),
	    clusterMBean.isInInstallMode() ? "enabled" : "disabled",
	    clusterMBean.getNewNodeAuthType().toString(),
	    ip
	};

	// The first value goes into the model's current row, and each later value appends a row first,
	// so six values give six rows.
	for (int i = 0; i < values.length; i++) {
	    // Add a new row to this table.
	    if (i != 0)
		detailTableModel.appendRow();

	    // Set the field name
	    detailTableModel.setValue("Text0", "clusterConfiguration.field"+i);

	    // Set the values
	    detailTableModel.setValue("Text1", values[i]);
	}

    }

}
