/*
 * Drives the node detail page, which gathers status views for one node's quorum votes, device
 * groups, resource groups, private interconnects and public interfaces under a node header. Each
 * child view is built with the node name read from the page session under NODE_NAME. During
 * display, each component the user is RBAC-authorized for is checked for invalid entries. The
 * names of failing components are joined into one inline error alert. Link handlers forward to the
 * cluster status or node list pages, and the process and syslog tabs are enabled only while the
 * node is online.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.GenericOdysseyViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.devicegroup.StatusTableView;
import com.sun.cluster.spm.netif.PublicInterfacesTableView;
import com.sun.cluster.spm.quorum.QuorumDeviceVoteView;
import com.sun.cluster.spm.rgm.ResourceGroupsStatusView;
import com.sun.cluster.spm.transport.TransportTableView;
import com.sun.web.ui.view.alert.CCAlertInline;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * This class contains all component initialization, request handling, and
 * definitions for the detail panel.
 */
public class NodeDetailViewBean extends GenericOdysseyViewBean {

    /**
     * Specifies the selected node name
     */
    public static final String NODE_NAME = "node";


    /**
     * Name of this page.
     */
    public static final String PAGE_NAME = "NodeDetail";

    /**
     * Default URL of this page.
     */
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/node/NodeDetail.jsp";

    public static final String CHILD_HREF = "Href";

    // For table view
    public static final String CHILD_TABLE_VIEW = "StatusTableView";

    // For RGM view
    public static final String CHILD_RESOURCEGROUPS_VIEW =
	"ResourceGroupsStatusView";

	// Node header view
    public static final String CHILD_NODEHEADER_VIEW =
	"NodeHeaderView";

    // For Quorum Device
    public static final String CHILD_QUORUM_VOTE_VIEW = "QuorumVoteView";

    // Child view
    public static final String CHILD_INTERCONNECTS_VIEW =
	"PrivateInteconnectsView";

    public static final String CHILD_PUBLIC_INTERFACES_VIEW =
	"PublicInterfacesView";

    public static final String CHILD_STATUS_ALERT = "StatusAlert";

    private String nodeName = null;

    private static final String ODYSSEY_KEY = "cluster_node";

    /**
     * Lazily resolved Class objects shared by all instances of this page; each is filled by
     * loadClass the first time its ternary finds it null.
     */
    static Class quorumDeviceVoteViewClass;
    static Class nodeHeaderViewClass;
    static Class resourceGroupsStatusViewClass;
    static Class statusTableViewClass;
    static Class transportTableViewClass;
    static Class publicInterfacesTableViewClass;
    static Class cCAlertInlineClass;
    static Class clusterStatusViewBeanClass;
    static Class nodeViewBeanClass;
    static Class nodeMBeanClass;

    /**
     * Creates a new instance of NodeDetailViewBean
     */
    public NodeDetailViewBean() {
	super(PAGE_NAME, ODYSSEY_KEY);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
    enableCommandResult();
	enableTabs("nodeDetail");

	registerChildren();
    }

    protected void genericRegisterChildren() {
	// The superclass registers its own children first; names not handled below are passed back to
	// it by genericCreateChild.
	super.genericRegisterChildren();

	// for quorum disk view
	registerChild(CHILD_QUORUM_VOTE_VIEW,
	    (quorumDeviceVoteViewClass == null)?
	     (quorumDeviceVoteViewClass = loadClass("com.sun.cluster.spm.quorum.QuorumDeviceVoteView")):
		  quorumDeviceVoteViewClass);

	registerChild(CHILD_NODEHEADER_VIEW,
	    (nodeHeaderViewClass == null)?
	     (nodeHeaderViewClass = loadClass("com.sun.cluster.spm.node.NodeHeaderView")):
		  nodeHeaderViewClass);

	// For RGM View
	registerChild(CHILD_RESOURCEGROUPS_VIEW,
	    (resourceGroupsStatusViewClass == null)?
	     (resourceGroupsStatusViewClass = loadClass("com.sun.cluster.spm.rgm.ResourceGroupsStatusView")):
		  resourceGroupsStatusViewClass);

	registerChild(CHILD_TABLE_VIEW,
	    (statusTableViewClass == null)?
	     (statusTableViewClass = loadClass("com.sun.cluster.spm.devicegroup.StatusTableView")):
		  statusTableViewClass);

	registerChild(CHILD_INTERCONNECTS_VIEW,
	    (transportTableViewClass == null)?
	     (transportTableViewClass = loadClass("com.sun.cluster.spm.transport.TransportTableView")):
		  transportTableViewClass);

	registerChild(CHILD_PUBLIC_INTERFACES_VIEW,
	    (publicInterfacesTableViewClass == null)?
	     (publicInterfacesTableViewClass = loadClass("com.sun.cluster.spm.netif.PublicInterfacesTableView")):
		  publicInterfacesTableViewClass);

	registerChild(CHILD_STATUS_ALERT,
	    (cCAlertInlineClass == null)?
	     (cCAlertInlineClass = loadClass("com.sun.web.ui.view.alert.CCAlertInline")):
		  cCAlertInlineClass);
    }

    /**
     * Every node-scoped view reads the node name from the page session when it is created, so the
     * name must already be stored there. Unmatched names fall through to the superclass.
     */
    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_TABLE_VIEW)) {
	    String node = recoverStringAttribute(NODE_NAME);
	    return new StatusTableView(this, name, node);
	} else if (name.equals(CHILD_RESOURCEGROUPS_VIEW)) {
	    return new ResourceGroupsStatusView(this, name, false, false,
		recoverStringAttribute(NODE_NAME));
	} else if (name.equals(CHILD_QUORUM_VOTE_VIEW)) {
	    String node = recoverStringAttribute(NODE_NAME);
	    return new QuorumDeviceVoteView(this, name, false, node);
	} else if (name.equals(CHILD_NODEHEADER_VIEW)) {
	    String node = recoverStringAttribute(NODE_NAME);
	    return new NodeHeaderView(this, name, node, true);
	} else if (name.equals(CHILD_INTERCONNECTS_VIEW)) {
	    String node = recoverStringAttribute(NODE_NAME);
	    return new TransportTableView(this, name, node, true);
	} else if (name.equals(CHILD_PUBLIC_INTERFACES_VIEW)) {
	    String node = recoverStringAttribute(NODE_NAME);
	    return new PublicInterfacesTableView(this, name, node);
	} else if (name.equals(CHILD_STATUS_ALERT)) {
	    return new CCAlertInline(this, name, null);
	} else {
      return super.genericCreateChild(name);
    }
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	// Stays null until a check fails; a non-null value at the end is what triggers the alert.
	String errComp = null;

    // Disk check
    if (SpmRbac.isQuorumRbacAuthorized(getRequestContext())) {
        // Each check runs only when the user holds the matching RBAC authorization, so an
        // unauthorized component can never raise the alert.
        QuorumDeviceVoteView qdvv = (QuorumDeviceVoteView)getChild(
            CHILD_QUORUM_VOTE_VIEW);
        if (qdvv.hasInvalid()) {
            errComp = addStringToDetail(
                getCCI18N().getMessage("clusterStatus.quorum"), errComp);
        }
    }

    if (SpmRbac.isDeviceGroupRbacAuthorized(getRequestContext())) {
        StatusTableView statusTableView = (StatusTableView)getChild(
            CHILD_TABLE_VIEW);
        if (statusTableView.hasInvalid()) {
            errComp = addStringToDetail(
            getCCI18N().getMessage("clusterStatus.sharedStorage"), errComp);
        }
    }

    if (SpmRbac.isRgmRbacAuthorized(getRequestContext())) {
        ResourceGroupsStatusView rgsv = (ResourceGroupsStatusView)getChild(
            CHILD_RESOURCEGROUPS_VIEW);
        if (rgsv.hasInvalid()) {
            errComp = addStringToDetail(
            getCCI18N().getMessage("clusterStatus.resourceGroups"), errComp);
        }
    }

    if (SpmRbac.isTransportRbacAuthorized(getRequestContext())) {
        try {
            TransportTableView ttv = (TransportTableView)getChild(
                CHILD_INTERCONNECTS_VIEW);
            // The collection is copied into a set, so duplicate paths count once; only an empty
            // versus non-empty result matters. An IOException skips just this check and the
            // remaining checks still run.
            Set invalidIcs = new HashSet(ttv.getInvalidPaths());

            if ((invalidIcs != null) && (invalidIcs.size() != 0)) {
                errComp = addStringToDetail(getCCI18N().getMessage(
                "clusterStatus.privateInterconnects"), errComp);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Public Interfaces check
    if (SpmRbac.isNetworkRbacAuthorized(getRequestContext())) {
        try {
            PublicInterfacesTableView pitv = (PublicInterfacesTableView)getChild(
                CHILD_PUBLIC_INTERFACES_VIEW);
            Set invalidIpmps = new HashSet(pitv.getInvalidIpmpGroups());

            if ((invalidIpmps != null) && (invalidIpmps.size() != 0)) {
                errComp = addStringToDetail(getCCI18N().getMessage(
            "clusterStatus.publicInterfaces"), errComp);
        }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Detail lists the failing components newest first, because addStringToDetail prepends. For
    // example, if quorum and then shared storage fail, the text is the shared storage message, a
    // comma, then the quorum message.
    if (errComp != null) {
        CCAlertInline alert = (CCAlertInline)getChild(CHILD_STATUS_ALERT);
        alert.setValue("error");
        alert.setSummary("nodeDetail.msg");
        alert.setDetail("clusterStatus.detail",
            new String[] {errComp});
        }
    }

    /**
     * Back-to-top handler
     *
     */
    public void handleBackToTopHrefRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Invoked for the child named BackToTopHref; it forwards the current request to the cluster
	// status page.
	ViewBean targetBean = getViewBean(
	    (clusterStatusViewBeanClass == null)?
	      (clusterStatusViewBeanClass = loadClass("com.sun.cluster.spm.cluster.ClusterStatusViewBean")):
		   clusterStatusViewBeanClass);
	targetBean.forwardTo(getRequestContext());
    }

    /**
     * Back-to-node handler
     *
     */
    public void handleBackToNodesHrefRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Invoked for the child named BackToNodesHref; it forwards to the node list page.
	ViewBean targetBean = getViewBean(
	    (nodeViewBeanClass == null)?
	      (nodeViewBeanClass = loadClass("com.sun.cluster.spm.node.NodeViewBean")):
		   nodeViewBeanClass);
	targetBean.forwardTo(getRequestContext());
    }


    // Need to associate current bean with NODE_NAME value
    public void initPageSessionAttributes(ViewBean currentBean, int operation) {
        // Fails fast when no node name is stored, since every child view and the next page depend
        // on it.
        if (recoverStringAttribute(NODE_NAME) == null) {
        throw new RuntimeException("Unable to get page session NODE_NAME");
        }
    currentBean.setPageSessionAttribute(NODE_NAME,
        recoverStringAttribute(NODE_NAME));
    }

    /**
     * Same online rule as the configuration page: only the process and syslog tabs are disabled
     * when the node is offline or its MBean cannot be reached. Here the failure is not logged.
     */
    public boolean isTabEnabled(String tabClassName) {
    String cn = tabClassName;
        if (cn.equals("com.sun.cluster.spm.node.NodeProcViewBean")
        || cn.equals("com.sun.cluster.spm.node.NodeSyslogViewBean")) {
            try {
                String node = recoverStringAttribute(NODE_NAME);
                NodeMBean nodeMBean = (NodeMBean)MBeanModel.getMBeanProxy(
                    getRequestContext(), getClusterEndpoint(),
                    (nodeMBeanClass == null)?
                     (nodeMBeanClass = loadClass("com.sun.cluster.agent.node.NodeMBean")):
                          nodeMBeanClass, node);
                if (nodeMBean.isOnline() == false) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns NodeTreeNode.NODE_DETAIL, then the NODE_NAME key and the current node name as a
     * key/value pair.
     */
    protected String[] getTreeNodeParameters() {
    return new String[] { NodeTreeNode.NODE_DETAIL,
        NODE_NAME, recoverStringAttribute(NODE_NAME)};
    }

    /**
     * Put the string tok in front of the list sb and delimit it
     * with a comma and space.
     *
     */
    private String addStringToDetail(String tok, String sb) {
        // A null list means this is the first entry, so the token is returned alone without a
        // separator.
        if (sb == null) {
            return tok;
        } else {
            return tok + ", " + sb;
        }
    }

    static Class loadClass(String className) {
	try {
	    // A ClassNotFoundException becomes NoClassDefFoundError, so a missing class surfaces as an
	    // Error and not as a checked exception.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
