/*
 * Builds the cluster error page, which shows a section for each kind of cluster element only when
 * the user is authorized for it and at least one element of that kind is invalid. Each
 * begin*Display callback delegates to a matching show* check. Each check runs the RBAC test first,
 * then fetches the invalid set and reduces it to a boolean through hasIncorrectElements. Device
 * group, node and resource group results are cached in fields for the life of the bean, while
 * quorum is re-queried on every call. Interconnect and public interface problems are read from the
 * child table views, so those children must be registered for the checks to work. A lookup that
 * throws counts as nothing to show.
 */
package com.sun.cluster.spm.cluster;

import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.html.StaticTextField;
import com.sun.cluster.spm.common.GenericOdysseyViewBean;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.devicegroup.DeviceGroupUtil;
import com.sun.cluster.spm.devicegroup.StatusTableView;
import com.sun.cluster.spm.netif.PublicInterfacesTableView;
import com.sun.cluster.spm.node.NodeInfoView;
import com.sun.cluster.spm.node.NodeUtil;
import com.sun.cluster.spm.quorum.QuorumDeviceVoteView;
import com.sun.cluster.spm.quorum.QuorumUtil;
import com.sun.cluster.spm.rgm.ResourceGroupUtil;
import com.sun.cluster.spm.rgm.ResourceGroupsStatusView;
import com.sun.cluster.spm.transport.TransportTableView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * This class contains component definitions for the page that appears
 * when the user selects or navigates to the Cluster menu item.
 */
public class ClusterErrorViewBean extends GenericOdysseyViewBean {

    /* The pagename for this page */
    public static final String PAGE_NAME = "ClusterError";

    /* default display URL for this ViewBean. */
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/cluster/ClusterError.jsp";

    // display fields 
    public static final String CHILD_STATIC_TEXT = "StaticText";
    public static final String CHILD_GLOBAL_DEVICE_TABLE_VIEW = "StatusTableView";
    public static final String CHILD_NODE_VIEW = "NodeInfoView";
    public static final String CHILD_RESOURCEGROUPS_VIEW = "ResourceGroupsStatusView";
    public static final String CHILD_QUORUM_VIEW = "QuorumVoteView";
    public static final String CHILD_INTERCONNECTS_VIEW = "PrivateInteconnectsView";
    public static final String CHILD_PUBLIC_INTERFACES_VIEW = "PublicInterfacesView";

    // key for odyssey
    private static final String ODYSSEY_KEY = "cluster_error";
    
    /**
     * Filled lazily by showGlobalDevice, showNode and showResourceGroups. Null means not fetched
     * yet, or that the last fetch threw; in that case the next display callback retries.
     */
    private Set invalidDeviceGroups, invalidNode, invalidResourceGroups,
        invalidQuorum;


    /**
     * Creates a new instance of ClusterErrorViewBean.
     * This class contains component definitions for the page
     * that appears when the user selects Cluster menu item.
     */
    public ClusterErrorViewBean() {
	super(PAGE_NAME, ODYSSEY_KEY);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enableTabs("clusterTab");
        enablePageTitle();

	// register children - call to the super class method
	registerChildren();
    }

    /**
     * The || chain stops at the first check that returns true, so later lookups are skipped once
     * any section will render. The method returns true, which renders the no-error block, only
     * when all six checks are false.
     */
    public boolean beginNoErrorDisplay(ChildDisplayEvent event) {
        if (showGlobalDevice() || showNode() || showResourceGroups() ||
            showInterconnects() || showPublicInterfaces() || showQuorum()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each of these callbacks returns whether its section is rendered. Because the begin methods
     * share the cached sets, one page render does at most one fetch each for device groups, nodes
     * and resource groups.
     */
    public boolean beginGlobalDeviceDisplay(ChildDisplayEvent event) {
        return showGlobalDevice();
    }

    public boolean beginNodeDisplay(ChildDisplayEvent event) {
        return showNode();
    }

    public boolean beginResourceGroupsDisplay(ChildDisplayEvent event) {
        return showResourceGroups();
    }

    public boolean beginInterconnectsDisplay(ChildDisplayEvent event) {
        return showInterconnects();
    }

    public boolean beginPublicInterfacesDisplay(ChildDisplayEvent event) {
        return showPublicInterfaces();
    }

    public boolean beginQuorumDisplay(ChildDisplayEvent event) {
        return showQuorum();
    }

    /**
     * Registers children managed by this ViewBean
     */
    protected void genericRegisterChildren() {
	super.genericRegisterChildren();
	// The ternaries store each loaded Class in a static field, so Class.forName runs once per
	// class across all instances. The public interfaces view has no such field and is loaded on
	// every registration.
	registerChild(CHILD_STATIC_TEXT,
	    staticTextFieldClass == null ?
	    (staticTextFieldClass = loadClass("com.iplanet.jato.view.html.StaticTextField")) :
	    staticTextFieldClass);
	registerChild(CHILD_NODE_VIEW,
            nodeInfoViewClass == null ?
            (nodeInfoViewClass = loadClass("com.sun.cluster.spm.node.NodeInfoView")) :
            nodeInfoViewClass);
	registerChild(CHILD_RESOURCEGROUPS_VIEW,
            resourceGroupsStatusViewClass == null ?
            (resourceGroupsStatusViewClass = loadClass("com.sun.cluster.spm.rgm.ResourceGroupsStatusView")) :
            resourceGroupsStatusViewClass);
	registerChild(CHILD_QUORUM_VIEW,
            quorumDeviceVoteViewClass == null ?
            (quorumDeviceVoteViewClass = loadClass("com.sun.cluster.spm.quorum.QuorumDeviceVoteView")) :
            quorumDeviceVoteViewClass);
	registerChild(CHILD_GLOBAL_DEVICE_TABLE_VIEW,
            statusTableViewClass == null ?
            (statusTableViewClass = loadClass("com.sun.cluster.spm.devicegroup.StatusTableView")) :
            statusTableViewClass);
	registerChild(CHILD_INTERCONNECTS_VIEW,
            transportTableViewClass == null ?
            (transportTableViewClass = loadClass("com.sun.cluster.spm.transport.TransportTableView")) :
            transportTableViewClass);
	registerChild(CHILD_PUBLIC_INTERFACES_VIEW,
            loadClass("com.sun.cluster.spm.netif.PublicInterfacesTableView"));
    }

    // --------------------------------------------------------------------

    /**
     * Create child views
     */
    protected View genericCreateChild(String name) {
	// Names are matched against the constants registered above. Any other name, such as children
	// the base class registers, falls through to the superclass factory.
	if (name.equals(CHILD_STATIC_TEXT)) {
	    return new StaticTextField(this, name, null);
        } else if (name.equals(CHILD_GLOBAL_DEVICE_TABLE_VIEW)) {
            return new StatusTableView(this, name, true);
        } else if (name.equals(CHILD_NODE_VIEW)) {
            return new NodeInfoView(this, name,
                "/jsp/node/clusterNodeSeverityTable.xml", true);
        } else if (name.equals(CHILD_RESOURCEGROUPS_VIEW)) {
            return new ResourceGroupsStatusView(this, name, false, true, null);
        } else if (name.equals(CHILD_QUORUM_VIEW)) {
            return new QuorumDeviceVoteView(this, name, false, true);
        } else if (name.equals(CHILD_INTERCONNECTS_VIEW)) {
            return new TransportTableView(this, name, false);
        } else if (name.equals(CHILD_PUBLIC_INTERFACES_VIEW)) {
            return new PublicInterfacesTableView(this, name, false);
	} else {
	    return super.genericCreateChild(name);
	}
    }

    private boolean showGlobalDevice() {
        // Authorization is checked before any lookup, so an unauthorized user neither sees the
        // section nor causes a backend query.
        if (!SpmRbac.isDeviceGroupRbacAuthorized(getRequestContext()))
            return false;

        // Fetched only while the field is null. An exception returns false without assigning, so
        // the field stays null and the following callback tries again.
        if (invalidDeviceGroups == null) {
            try {
                invalidDeviceGroups =
                    DeviceGroupUtil.getInvalidSharedStorage();
            } catch (Exception e) {
                return false;
            }
        }
        return hasIncorrectElements(invalidDeviceGroups);
    }

    private boolean showNode() {
        if (!SpmRbac.isNodesRbacAuthorized(getRequestContext()))
            return false;

        if (invalidNode == null) {
            try {
                invalidNode = NodeUtil.getInvalidNode();
            } catch (Exception e) {
                return false;
            }
        }
        return hasIncorrectElements(invalidNode);
    }

    private boolean showResourceGroups() {
        if (!SpmRbac.isRgmRbacAuthorized(getRequestContext()))
            return false;

        if (invalidResourceGroups== null) {
            try {
                invalidResourceGroups =
                    ResourceGroupUtil.getInvalidResourceGroups();
            } catch (Exception e) {
                return false;
            }
        }
        return hasIncorrectElements(invalidResourceGroups);
    }

    /**
     * Unlike the other three sets, the quorum set is held in a local variable and fetched on every
     * call, so each display callback that reaches here queries again.
     */
    private boolean showQuorum() {
        if (!SpmRbac.isQuorumRbacAuthorized(getRequestContext()))
            return false;

        try {
            Set invalidQuorum = QuorumUtil.getInvalidQuorum();
            return hasIncorrectElements(invalidQuorum);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean showInterconnects() {
        if (!SpmRbac.isTransportRbacAuthorized(getRequestContext()))
            return false;

        try {
            // getChild returns the child registered under CHILD_INTERCONNECTS_VIEW, creating it
            // through genericCreateChild if needed. The returned paths are copied into a HashSet
            // so the same emptiness test applies. Only IOException is caught here; other
            // exceptions propagate to the caller.
            TransportTableView ttView = (TransportTableView)
                (getChild(CHILD_INTERCONNECTS_VIEW));
            return hasIncorrectElements(new HashSet(ttView.getInvalidPaths()));
        } catch (IOException io) {
            return false;
        }
    }

    private boolean showPublicInterfaces() {
        if (!SpmRbac.isNetworkRbacAuthorized(getRequestContext()))
            return false;

        try {
            PublicInterfacesTableView ttView = (PublicInterfacesTableView)
                (getChild(CHILD_PUBLIC_INTERFACES_VIEW));
            // Same pattern as the interconnect check, reading invalid IPMP groups from the public
            // interfaces child view.
            return hasIncorrectElements(new HashSet(ttView.getInvalidIpmpGroups()));
        } catch (IOException io) {
            return false;
        }
    }

    /**
     * Null and empty both mean there is nothing to report. For example, a set holding two invalid
     * nodes yields true.
     */
    private boolean hasIncorrectElements(Set elements) {
        if (elements == null) {
            return false;
        } else if (elements.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    //--------------------------------------------------------------------
    // Auto-generated class loading methods - disregard
    //--------------------------------------------------------------------
    static Class
	staticTextFieldClass,
        nodeInfoViewClass,
        resourceGroupsStatusViewClass,
        quorumDeviceVoteViewClass,
        statusTableViewClass,
        transportTableViewClass;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the loader
     * can be called inside field initializers and ternaries without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
