/*
 * Builds the IPMP group table for a page. The constructor picks one of two table layouts and
 * registers the table's children, and beginDisplay fills one row per group on every render. Groups
 * come from NetifCommand through getIpmpGroups, optionally narrowed to one node.
 * getInvalidIpmpGroups keeps only the offline groups, for the severity layout, and both lists are
 * cached in fields for the life of the view. Clicking a group or node link in a row forwards to
 * the matching detail page, passing the link's value through a page session attribute.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.node.NodeDetailViewBean;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublicInterfacesTableView extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_NODE_HREF = "NodeHref";
    public static final String CHILD_EMBEDDED_NODE_NAME = "Text1";
    public static final String CHILD_EMBEDDED_IPMPGROUP_HREF = "IpmpGroupHref";
    public static final String CHILD_EMBEDDED_IPMPGROUP_NAME = "Text0";

    private CCActionTableModel tableModel = null;
    private String nodeName = null;
    private boolean allInterfaces = true;
    private List ipmpGroups;
    private List invalidIpmpGroups = null;

    static Class ccActionTableClass;
    static Class publicInterfaceStatusViewBeanClass;
    static Class nodeDetailViewBeanClass;

    /**
     * With allInterfaces false, the severity layout is used and only offline groups are listed.
     * The model is created before registerChildren because registration asks the model for its
     * child names.
     */
    public PublicInterfacesTableView(
        View parent, 
        String name, 
        boolean allInterfaces) {
        super(parent, name);

        this.allInterfaces = allInterfaces;
        tableModel = createTableModel();
        registerChildren();
    }

    /**
     * Lists the groups of a single node. allInterfaces keeps its field initializer value of true,
     * so the full layout and the unfiltered list are used, and getIpmpGroups narrows that list to
     * nodeName.
     */
    public PublicInterfacesTableView(
        View parent, 
        String name, 
        String nodeName) {

        super(parent, name);
        this.allInterfaces = this.allInterfaces;
        this.nodeName = nodeName;
        tableModel = createTableModel();
        registerChildren();
    }

    /**
     * The CCActionTable class is looked up once and kept in a static field shared by all
     * instances. The model then registers the column children named in its XML.
     */
    protected void registerChildren() {
        registerChild(CHILD_ACTION_TABLE,
            ccActionTableClass != null ? ccActionTableClass :
            (ccActionTableClass = 
             loadClass("com.sun.web.ui.view.table.CCActionTable")));
        tableModel.registerChildren(this);
    }

    /**
     * A name known neither to this view nor to the table model raises IllegalArgumentException.
     */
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
        // Runs on every display after the parent's handling, so the rows show the group list that
        // is cached at render time.
        populateTableModel(tableModel);
    }

    private CCActionTableModel createTableModel() {

        String tableModelXML = null;
        if (allInterfaces) 
            tableModelXML = "/jsp/netif/publicInterfaces.xml";
        else
            tableModelXML = "/jsp/netif/publicInterfacesSeverity.xml";

        return new CCActionTableModel(
            getGenericViewBean().getRequestContext().getServletContext(), 
            tableModelXML);
    }

    private void populateTableModel(CCActionTableModel tableModel) {

        // Sets heading keys for Col0, Col1 and Col2, then the alarm and severity headings; the
        // same keys are set whichever layout was loaded.
        for (int i = 0; i < 3; i++) {
            tableModel.setActionValue("Col" + i,
                "netif.publicInterfaces.TableHeading." + i);
        }
        tableModel.setActionValue("ColAlarm",
            "netif.publicInterfaces.TableHeading.alarm");
        tableModel.setActionValue("ColSeverity",
            "netif.publicInterfaces.TableHeading.severity");

        String endpoint = null;
        List groups = null;
        try {
            if (allInterfaces)
                groups = getIpmpGroups();
            else
                groups = getInvalidIpmpGroups();
        } catch (IOException e) {
            // On a communication failure the request goes to the error page and the method returns
            // before any row is filled.
            getGenericViewBean().forwardToCommunicationError(e);
            return;
        }
        Iterator igIter = groups.iterator();
        IpmpGroupMBean ipmpGroup = null;
        while (igIter.hasNext()) {
            ipmpGroup = (IpmpGroupMBean)igIter.next();
            // The group link's value is getName() and the visible group text is getGroupName().
            // The node link and node text both carry the node name, and the href handlers read
            // these link values back.
            tableModel.setValue(CHILD_EMBEDDED_IPMPGROUP_HREF,
                ipmpGroup.getName());
            tableModel.setValue(CHILD_EMBEDDED_IPMPGROUP_NAME,
                ipmpGroup.getGroupName());
            tableModel.setValue(CHILD_EMBEDDED_NODE_HREF,
                ipmpGroup.getNodeName());
            tableModel.setValue(CHILD_EMBEDDED_NODE_NAME,
                ipmpGroup.getNodeName());
            // Online groups get CCAlarmObject(5) and offline ones CCAlarmObject(3), and Text2 gets
            // the matching online or offline message key.
            tableModel.setValue(
                "Alarm", 
                ipmpGroup.isOnline() ? 
                new CCAlarmObject(5) : 
                new CCAlarmObject(3));
            tableModel.setValue(
                "Text2", 
                (ipmpGroup.isOnline() ? 
                 "netif.online" : "netif.offline"));
            // The model starts with one row, so a row is appended only when another group follows.
            // For example, three groups give two appends and three rows, and an empty list sets
            // nothing.
            if (igIter.hasNext()) {
               tableModel.appendRow();
            }
        }
    }

    public void handleIpmpGroupHrefRequest(RequestInvocationEvent event) {

        // Reads the group link's value, the getName() set during population, and hands it to the
        // status page under IPMPGROUP_KEY_NAME.
        String selectedIpmpGroupName = (String)
            getDisplayFieldValue(CHILD_EMBEDDED_IPMPGROUP_HREF);

        PublicInterfaceStatusViewBean publicInterfaceStatusViewBean =
            (PublicInterfaceStatusViewBean)getViewBean(
                publicInterfaceStatusViewBeanClass != null ? 
                publicInterfaceStatusViewBeanClass :
                (publicInterfaceStatusViewBeanClass = 
                 loadClass("com.sun.cluster.spm.netif.PublicInterfaceStatusViewBean")));

        publicInterfaceStatusViewBean.setPageSessionAttribute(
            PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME, 
            selectedIpmpGroupName);
        publicInterfaceStatusViewBean.forwardTo(getRequestContext());
    }

    public void handleNodeHrefRequest(RequestInvocationEvent event) {

        // Same pattern for nodes: the node link's value is stored under the page session key
        // "node" of NodeDetailViewBean before forwarding.
        String selectedNodeName = (String)
            getDisplayFieldValue(CHILD_EMBEDDED_NODE_HREF);

        NodeDetailViewBean nodeDetailViewBean =
            (NodeDetailViewBean)getViewBean(
                nodeDetailViewBeanClass != null ?
                nodeDetailViewBeanClass :
                (nodeDetailViewBeanClass =
                 loadClass("com.sun.cluster.spm.node.NodeDetailViewBean")));

        nodeDetailViewBean.setPageSessionAttribute(
            "node", selectedNodeName);
        nodeDetailViewBean.forwardTo(getRequestContext());
    }

    /**
     * Casts the parent view bean, so this view must sit inside a GenericViewBean or the cast
     * throws ClassCastException.
     */
    private GenericViewBean getGenericViewBean() {
        return (GenericViewBean) getParentViewBean();
    }

    private List getIpmpGroups() throws IOException {
        // The list is fetched at most once per view instance, and later calls reuse it, including
        // those from getInvalidIpmpGroups and later displays.
        if (ipmpGroups != null) 
            return ipmpGroups;

        // A set nodeName narrows the query to that node; otherwise the groups of the whole cluster
        // are fetched.
        if (nodeName != null) 
            ipmpGroups = NetifCommand.getIpmpGroups(
                getRequestContext(),
                SpmUtil.getClusterEndpoint(), 
                true,
                nodeName);
        else
            ipmpGroups = NetifCommand.getIpmpGroups(
                getRequestContext(),
                SpmUtil.getClusterEndpoint(), 
                true);
        
        return ipmpGroups;
    }

    public List getInvalidIpmpGroups() throws IOException {
        if (invalidIpmpGroups != null) 
            return invalidIpmpGroups;
        
        // Builds the offline subset from the cached full list. An empty subset is still cached,
        // because the list object itself is non-null.
        List allIpmpGroups = getIpmpGroups();
        ArrayList invalidIpmpGroups = new ArrayList();
        Iterator igIter = allIpmpGroups.iterator();
        IpmpGroupMBean ipmpGroup = null;
        while (igIter.hasNext()) { 
            ipmpGroup = (IpmpGroupMBean)igIter.next();
            if (!ipmpGroup.isOnline()) {
                invalidIpmpGroups.add(ipmpGroup);
            }
        }
        
        this.invalidIpmpGroups = invalidIpmpGroups;
        return invalidIpmpGroups;
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so the
     * lookup can sit inside the conditional expressions that fill the static class caches.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
