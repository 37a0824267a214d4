/*
 * Lists the adapters of one IPMP group in an action table whose columns come from an XML
 * descriptor, one row per adapter. The constructor builds the table model and registers children,
 * and each beginDisplay fills in headings and rows from getAdapters. That list is fetched once and
 * kept in a field, which getFaultedAdapters also filters. The two link handlers read the adapter
 * or node href value and forward to the adapter properties page or the node detail page.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.node.NodeDetailViewBean;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublicInterfaceTableView
    extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_NODE_HREF = "NodeHref";
    public static final String CHILD_EMBEDDED_ADAPTER_HREF = "AdapterHref";
    public static final String CHILD_EMBEDDED_ADAPTER_NAME = "Text0";
    public static final String CHILD_EMBEDDED_NODE_NAME = "Text1";
    public static final String CHILD_EMBEDDED_IPVERSION_NAME = "Text2";

    private CCActionTableModel tableModel = null;
    /**
     * Key from which NetifNames derives both the node name and the group name used to query
     * adapters.
     */
    private String ipmpGroupName = null;
    /**
     * Cached adapter list; null until getAdapters succeeds.
     */
    private List adapters = null;

    public PublicInterfaceTableView(View parent, String name,
        String ipmpGroupName) {
        super(parent, name);
        this.ipmpGroupName = ipmpGroupName;
        // Must run before registerChildren, which calls tableModel.registerChildren; swapping the
        // two would dereference a null model. createTableModel reaches the parent view bean, which
        // super has already set.
        tableModel = createTableModel();
        registerChildren();
    }

    protected void registerChildren() {
        // The Class is loaded on first use and kept in a static field, so later instances skip
        // Class.forName.
        registerChild(CHILD_ACTION_TABLE, ccActionTableClass ==
            null ? (ccActionTableClass = loadClass(
                "com.sun.web.ui.view.table.CCActionTable")) :
            ccActionTableClass);
        // Registers the children the XML descriptor defines (hrefs, text fields, alarm) so
        // createChild can delegate them to the model.
        tableModel.registerChildren(this);
    }

    /**
     * The table child is bound to the shared tableModel; any other name the model supports is
     * built by the model; unknown names throw.
     */
    protected View createChild(String name) {
        if (name.equals(CHILD_ACTION_TABLE)) {
            return new CCActionTable(this, tableModel, name);
        } else if (tableModel.isChildSupported(name)) {
            return (View) tableModel.createChild(this, name);
        }
        throw new IllegalArgumentException(
            "Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {
        super.beginDisplay(event);
        populateTableModel(tableModel);
    }

    private CCActionTableModel createTableModel() {
        return new CCActionTableModel(getGenericViewBean().
            getRequestContext().getServletContext(),
            "/jsp/netif/publicInterface.xml");
    }

    private void populateTableModel(CCActionTableModel tableModel) {

        // Sets headings Col0..Col4 from keys with the same index, e.g. Col3 gets
        // "netif.publicInterface.TableHeading.3".
        for (int i = 0; i < 5; i++) {
            tableModel.setActionValue("Col" + i,
                "netif.publicInterface.TableHeading." + i);
        }
        tableModel.setActionValue("ColAlarm",
            "netif.publicInterface.TableHeading.alarm");

        List adapters = null;
        try {
            adapters = getAdapters();
        } catch (Exception ex) {
            return;
        }

        // The first adapter fills the model's current row, and appendRow runs only while more
        // adapters follow. Three adapters give three rows with no trailing blank row; an empty
        // list sets no row values.
        for (Iterator iter = adapters.iterator(); iter.hasNext(); ) {
            NodeAdapterMBean adapter = (NodeAdapterMBean) iter.next();
            // The href carries the adapter's getName key, which the properties page receives,
            // while the visible text is the interface name.
            tableModel.setValue(CHILD_EMBEDDED_ADAPTER_HREF,
                adapter.getName());
            tableModel.setValue(CHILD_EMBEDDED_ADAPTER_NAME,
                adapter.getInterfaceName());
            // The node href value is what handleNodeHrefRequest reads back; the text child shows
            // the same node name.
            tableModel.setValue(CHILD_EMBEDDED_NODE_HREF,
                adapter.getNodeName());
            tableModel.setValue(CHILD_EMBEDDED_NODE_NAME,
                adapter.getNodeName());
            tableModel.setValue(CHILD_EMBEDDED_IPVERSION_NAME,
                getIPVersions(adapter));

            tableModel.setValue("Alarm",
                NetifNames.getAdapterAlarmStatus(adapter));
            tableModel.setValue("Text3",
                NetifNames.getAdapterStatus(adapter));
            tableModel.setValue("Text4",
                NetifNames.getAdapterMode(adapter));
            if (iter.hasNext()) {
                tableModel.appendRow();
            }
        }
    }

    public void handleAdapterHrefRequest(RequestInvocationEvent event) {
        // The href value set during display becomes the ADAPTER_KEY_NAME page-session attribute of
        // the properties page before forwarding.
        String adapterName = (String) getDisplayFieldValue(
            CHILD_EMBEDDED_ADAPTER_HREF);
        PublicAdapterPropertiesViewBean vb = (PublicAdapterPropertiesViewBean)
            getViewBean(publicAdapterPropertiesViewBeanClass ==
                null ? (publicAdapterPropertiesViewBeanClass = loadClass(
                    "com.sun.cluster.spm.netif.PublicAdapterPropertiesViewBean"))
                    : publicAdapterPropertiesViewBeanClass);
        vb.setPageSessionAttribute(PublicAdapterPropertiesViewBean.
            ADAPTER_KEY_NAME, adapterName);
        vb.forwardTo(getRequestContext());
    }

    public void handleNodeHrefRequest(RequestInvocationEvent event) {
        String nodeName = (String) getDisplayFieldValue(CHILD_EMBEDDED_NODE_HREF);
        NodeDetailViewBean vb = (NodeDetailViewBean) getViewBean(
            nodeDetailViewBeanClass == null ? (nodeDetailViewBeanClass =
                loadClass("com.sun.cluster.spm.node.NodeDetailViewBean"))
                : nodeDetailViewBeanClass);
        // NodeDetailViewBean reads the node to show from the "node" page-session attribute.
        vb.setPageSessionAttribute("node", nodeName);
        vb.forwardTo(getRequestContext());
    }

    private GenericViewBean getGenericViewBean() {
        return (GenericViewBean)getParentViewBean();
    }

    public List getAdapters() throws IOException {
        if (adapters != null) {
            return adapters;
        }
        String nodeName = NetifNames.getIpmpGroupNodeName(ipmpGroupName);
        String ipmpgroup = NetifNames.getIpmpGroupName(ipmpGroupName);
        // An IOException propagates and leaves the cache null, so the next call queries again.
        adapters = NetifCommand.getNetifAdapters(getRequestContext(),
            nodeName, true, ipmpgroup);
        return adapters;
    }

    /**
     * Returns a new list holding only the adapters NetifNames reports as faulted; it is empty when
     * none are faulted. Errors from getAdapters propagate.
     */
    public List getFaultedAdapters()
        throws IOException, IllegalArgumentException {
        List result = new ArrayList();
        List adapters = getAdapters();
        for (Iterator iter = adapters.iterator(); iter.hasNext(); ) {
            NodeAdapterMBean adapter = (NodeAdapterMBean) iter.next();
            if (NetifNames.isFaultedAdapter(adapter)) {
                result.add(adapter);
            }
        }
        return result;
    }

    /**
     * Two per-adapter queries pick the label: v4 and v6 give "ipboth", only v4 gives "ipv4", only
     * v6 gives "ipv6". An IOException in either query counts as neither and yields an empty
     * string.
     */
    public String getIPVersions(NodeAdapterMBean adapter) {
        String ipStr = new String("");

        String adapterName = adapter.getInterfaceName();
        String hostName = adapter.getNodeName();
        boolean flagIPV4 = false;
        boolean flagIPV6 = false;

        try {
            flagIPV4 = NetifCommand.isFlagIPV4(getRequestContext(),
                hostName, adapterName);
            flagIPV6 = NetifCommand.isFlagIPV6(getRequestContext(),
                hostName, adapterName);
        } catch (IOException ioe) {
            flagIPV4 = false;
            flagIPV6 = false;
        }

        if (flagIPV4) {
            if (flagIPV6) {
                ipStr = SpmUtil.getCCI18N().getMessage("netif.publicInterface.ipboth");
            } else {
                ipStr = SpmUtil.getCCI18N().getMessage("netif.publicInterface.ipv4");
            }
        } else if (flagIPV6) {
                ipStr = SpmUtil.getCCI18N().getMessage("netif.publicInterface.ipv6");
        }
        return ipStr;
    }

    /**
     * Static Class caches shared by all instances and filled lazily by the registration and
     * handler code.
     */
    static Class ccActionTableClass;
    static Class publicAdapterPropertiesViewBeanClass;
    static Class nodeDetailViewBeanClass;

    /**
     * Turns a ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need no
     * catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
