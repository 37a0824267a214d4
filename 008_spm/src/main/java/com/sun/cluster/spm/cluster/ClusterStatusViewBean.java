/*
 * Renders the cluster status page with the node and resource group status views, the cluster name
 * and two inline alerts. beginDisplay first collects a comma-separated list of categories that
 * have invalid elements and, if the list is non-empty, turns the status alert into an error. It
 * then asks the cluster MBean whether install mode is active and what the cluster's name is. An
 * IOException while gathering status forwards to the error page and skips the MBean step. An MBean
 * failure is only logged, and the page still displays.
 */
package com.sun.cluster.spm.cluster;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.cluster.ClusterMBean;
import com.sun.cluster.spm.common.GenericOdysseyViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.OdysseyContainer;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.node.NodeInfoView;
import com.sun.cluster.spm.node.NodeUtil;
import com.sun.cluster.spm.rgm.ResourceGroupUtil;
import com.sun.cluster.spm.rgm.ResourceGroupsStatusView;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;

import java.io.IOException;
import java.util.Set;

/**
 * This class contains component definitions for the page that appears
 * when the user selects or navigates to the Cluster menu item.
 */
public class ClusterStatusViewBean extends GenericOdysseyViewBean {

    /* The pagename for this page */
    public static final String PAGE_NAME = "ClusterStatus";

    /* default display URL for this ViewBean. */
    public static final String DEFAULT_DISPLAY_URL = "/jsp/cluster/ClusterStatus.jsp";

    // display fields 
    public static final String CHILD_TABLE_VIEW = "StatusTableView";
    public static final String CHILD_NODE_VIEW = "NodeInfoView";
    public static final String CHILD_NAME_LABEL = "NameLabel";
    public static final String CHILD_NAME_VALUE = "NameValue";
    public static final String CHILD_RESOURCEGROUPS_VIEW = 
	    "ResourceGroupsStatusView";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";
    public static final String CHILD_INSTALL_ALERT = "InstallModeAlert";
	
    /* Fields */
    private String clusterName = null;

    // key for odyssey
    private static final String ODYSSEY_KEY = "cluster_status";

    /**
     * Creates a new instance of ClusterStatusViewBean. This class contains
     * component definitions for the page that appears when the user selects
     * Cluster menu item.
     */
    public ClusterStatusViewBean() {
	super(PAGE_NAME, ODYSSEY_KEY);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableTabs("clusterTab");

	// register children - call to the super class method
	registerChildren();
    }

    /**
     * Registers children managed by this ViewBean
     */
    protected void genericRegisterChildren() {
	super.genericRegisterChildren();
	// Both alerts share one cached CCAlertInline class, so whichever registration runs first loads
	// it.
	registerChild(CHILD_STATUS_ALERT,
	    ccAlertInlineClass == null ? 
	    (ccAlertInlineClass = loadClass(
		    "com.sun.web.ui.view.alert.CCAlertInline")) : 
	    ccAlertInlineClass);
	registerChild(CHILD_INSTALL_ALERT,
            ccAlertInlineClass == null ?
            (ccAlertInlineClass = loadClass(
                    "com.sun.web.ui.view.alert.CCAlertInline")) :
            ccAlertInlineClass);
        registerChild(CHILD_NODE_VIEW,
            nodeInfoViewClass == null ?
            (nodeInfoViewClass = loadClass("com.sun.cluster.spm.node.NodeInfoView")) :
            nodeInfoViewClass);
        registerChild(CHILD_RESOURCEGROUPS_VIEW,
            resourceGroupsStatusViewClass == null ?
            (resourceGroupsStatusViewClass = loadClass("com.sun.cluster.spm.rgm.ResourceGroupsStatusView")) :
            resourceGroupsStatusViewClass);
        registerChild(CHILD_NAME_LABEL,
            ccLabelClass == null ?
            (ccLabelClass = loadClass("com.sun.web.ui.view.html.CCLabel")) :
            ccLabelClass);
	registerChild(CHILD_NAME_VALUE,
            ccStaticTextFieldClass == null ?
            (ccStaticTextFieldClass =
	    loadClass("com.sun.web.ui.view.html.CCStaticTextField")) :
            ccStaticTextFieldClass);
    }

    /**
     * Create child views
     */
    protected View genericCreateChild(String name) {
        if (name.equals(CHILD_NODE_VIEW)) {
	    return new NodeInfoView(this, name, "/jsp/node/clusterNodeTable.xml", false);
        } else if (name.equals(CHILD_RESOURCEGROUPS_VIEW)) {
	    return new ResourceGroupsStatusView(this, name, false, false, null);
	} else if (name.equals(CHILD_STATUS_ALERT) || 
		name.equals(CHILD_INSTALL_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else if (name.equals(CHILD_NAME_VALUE)) {
	    return new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_NAME_LABEL)) {
	    return new CCLabel(this, name, null);
        } else {
            return super.genericCreateChild(name);
        }
    }

    /**
     * The early return after forwardToError leaves the name field unset and the install alert
     * untouched.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);
	String detail_message = null;
        try {
            detail_message = getStatusDetail();
        } catch (IOException io) {
	    forwardToError(
		"Cannot access the missing elements: " + io.getMessage());
            io.printStackTrace();
            return;
        }
	// The alert is configured only when at least one category is invalid; otherwise it keeps
	// whatever state it was created with.
	if (detail_message != null) {
	    CCAlertInline alert = 
		(CCAlertInline)getChild(CHILD_STATUS_ALERT);
	    alert.setValue("error");
	    alert.setSummary("clusterStatus.msg");
	    alert.setDetail("clusterStatus.detail", new String[] { detail_message});
	}

	// Any exception here, including a failed cast of the proxy, is caught, so a missing name or
	// install-mode alert is not fatal to the page.
	try {
            ClusterMBean mBeanProxy = (ClusterMBean)MBeanModel.getMBeanProxy(
		getRequestContext(), getClusterEndpoint(), clusterMBeanClass == null ? 
		    (clusterMBeanClass = loadClass(
                        "com.sun.cluster.agent.cluster.ClusterMBean")) : clusterMBeanClass, null);
	    if (mBeanProxy.isInInstallMode()) {
		// The opening and closing anchor tags are passed as message parameters, so the localized
		// detail text can wrap part of itself in a link to the quorum status page.
		String HREF = "<A href=\"../quorum/QuorumStatus\">";
		String _HREF = "</A>";
		String[] params = new String[] { HREF, _HREF };
		CCAlertInline alert = (CCAlertInline)getChild(CHILD_INSTALL_ALERT);
		alert.setValue("warning");
		alert.setSummary("clusterStatus.install");
		alert.setDetail(
		    getCCI18N().getMessage("clusterStatus.install.detail"), params);
	    }
	    CCStaticTextField ccStaticText = 
		(CCStaticTextField)getChild(CHILD_NAME_VALUE);
	    ccStaticText.setValue(mBeanProxy.getName());
	} catch (Exception e) {
	    e.printStackTrace();
	    GenericViewBean.getLogger().severe(
		"clusterStatus.access.installmode");
	}
    }

    /**
     * Categories are combined in a fixed order. addStringToDetail prepends, so with invalid nodes
     * and invalid resource groups the text reads "<resource groups message>, <nodes message>". A
     * container message is appended at the end, giving for example "<resource groups message>,
     * <nodes message>, <container message>". Null is returned when nothing is invalid.
     */
    private String getStatusDetail() throws IOException {
	String detail_message = null;
        if (SpmRbac.isNodesRbacAuthorized(getRequestContext())) {
            Set set = NodeUtil.getInvalidNode();
	    detail_message = addStringToDetail(
		set, getCCI18N().getMessage("clusterStatus.node"), 
		detail_message);
	}

        if (SpmRbac.isRgmRbacAuthorized(getRequestContext())) {
	    Set set = ResourceGroupUtil.getInvalidResourceGroups();
	    detail_message = addStringToDetail(
		set, getCCI18N().getMessage("clusterStatus.resourceGroups"), 
		detail_message);
        }

	// An IllegalArgumentException from getChild for this name is ignored, so the page works
	// without the container's contribution.
	try {
            OdysseyContainer container = (OdysseyContainer)getChild(
		"OdysseyContainer");
	    if (container != null) {
		String message = container.getInvalidMessage();
		if (message != null) {
		    if (detail_message == null) {
			detail_message = message;
		    } else {
			detail_message += ", " + message;
		    }
		}
	    }
	} catch (IllegalArgumentException ignore) {
	}
	return detail_message;
    }

    /**
     * A null or empty set returns detail_message unchanged. Otherwise the category message is
     * placed in front, separated by ", ".
     */
    private String addStringToDetail(Set set, 
		String message, String detail_message) {
	if (set != null && set.size() != 0) {
	    if (detail_message == null) {
		detail_message = message;
	    } else {
		detail_message = message + ", " + detail_message;
	    }
	}
	return detail_message;
    }

    /**
     * Selects the cluster status node in the navigation tree while this page is shown.
     */
    protected String[] getTreeNodeParameters() {
        // Return the node IDs for the tree nodes that needs to be marked
        // selected for this view
        return new String[] { ClusterTreeNode.CLUSTER_STATUS };
    }

    //----------------------------------------------------------------------
    // Auto-generated class loading methods - disregard
    //----------------------------------------------------------------------
    static Class
	ccAlertInlineClass, nodeInfoViewClass, resourceGroupsStatusViewClass,
	ccLabelClass, ccStaticTextFieldClass, clusterMBeanClass;

    /**
     * Same loader as in the other view beans: the checked exception becomes an error so field
     * initializers can call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
