/*
 * Backs a form that adds a free adapter of one node to an IPMP group of that node. beginDisplay
 * restores the node name and any values held in the page session, defaults standby and IP version,
 * and fills the group and adapter menus, each headed by a placeholder option. When the node has no
 * free adapter, it sends the user to the node's adapters page with an error.
 * handleAddButtonRequest checks the choices, resolves the test address, and compares the IP
 * version with each adapter already in the group. An IPv4-only member without a test address sends
 * the form values, through the KEPT attributes, to the test address page; otherwise the add
 * command runs and its result is shown on the node's adapters page.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Add Public Adapter Page of a node: the adapter goes into an IPMP group of
 * that node chosen in the form. The result is shown on the node's public
 * adapters page.
 */
public class AddPublicAdapterOnNodeViewBean extends GenericAddViewBean {

    // Node page session attribute
    public static final String NODE_NAME = NetifCommand.NODE_NAME;
    public static final String PAGE_NAME = "AddPublicAdapterOnNode";
    public static final String DEFAULT_DISPLAY_URL =
        "/jsp/netif/AddPublicAdapterOnNode.jsp";

    // Name of the children
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String CHILD_NODE_NAME = "NodeName";
    public static final String CHILD_PUBLICINTERFACE_NAME =
        "PublicInterfaceName";
    public static final String CHILD_PUBLICADAPTER_NAME = "PublicAdapterName";
    public static final String CHILD_TESTADDRESS_NAME = "TestAddressName";
    public static final String CHILD_IPVERSION_NAME = "IPVersionName";
    public static final String CHILD_STANDBY = "Standby";
    /**
     * Value and label of the placeholder first option in both menus; a submitted value equal to it
     * means nothing was chosen, and handleAddButtonRequest rejects it.
     */
    public static final String CHOICE_OPTIONS = "choiceOptions";

    // Page session values kept in the form, as the test address page
    // gives them back
    private static final String[] KEPT = { NetifCommand.IPMPGROUP_KEY_NAME,
        NetifCommand.ADAPTER_NAME, NetifCommand.IPVERSION,
        NetifCommand.TESTADDRESS_NAME, NetifCommand.STANDBY };
    /**
     * Paired by index with KEPT: KEPT[i] fills FIELDS[i] on display and receives the value of
     * FIELDS[i] before the detour, so both arrays must keep the same length and order. Index 0 is
     * the group, stored as a key name but shown as a bare group name.
     */
    private static final String[] FIELDS = { CHILD_PUBLICINTERFACE_NAME,
        CHILD_PUBLICADAPTER_NAME, CHILD_IPVERSION_NAME,
        CHILD_TESTADDRESS_NAME, CHILD_STANDBY };

    /**
     * Shared by display and the button handlers: submitted values are read from it and displayed
     * values are set through it.
     */
    private CCPropertySheetModel propertySheetModel = null;

    public AddPublicAdapterOnNodeViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        enableSelectionError();
        enableCommandResult();
        // Built before registerChildren, because registering the children asks this model for the
        // names of its fields.
        propertySheetModel = new CCPropertySheetModel(
            getRequestContext().getServletContext(),
            "/jsp/netif/addPublicAdapterOnNodePropertySheet.xml");
        registerChildren();
    }

    protected void genericAddRegisterChildren() {
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        // Registers every field of the XML layout as a child of this page, so getChild can find
        // the drop-down menus by name.
        propertySheetModel.registerChildren(this);
    }

    protected View genericAddCreateChild(String name) {
        if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        } else if (propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);
        }
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Fills the menus with the IPMP groups and the free adapters of the node.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);

        // The node name is stored again so it survives the next round trip of the form.
        String nodeName = recoverStringAttribute(NODE_NAME);
        setPageSessionAttribute(NODE_NAME, nodeName);
        propertySheetModel.setValue(CHILD_NODE_NAME, nodeName);
        // Null attributes leave the field as it is. A stored group key such as "node1/grp0" is
        // shown as "grp0", because the group menu lists bare group names.
        for (int i = 0; i < KEPT.length; i++) {
            String value = (String) getPageSessionAttribute(KEPT[i]);
            if (value != null) {
                if (i == 0) {
                    value = NetifNames.getIpmpGroupName(value);
                }
                propertySheetModel.setValue(FIELDS[i], value);
            }
        }
        // Defaults apply only when neither the form nor the page session gave a value: standby off
        // and IPv4.
        if (propertySheetModel.getValue(CHILD_STANDBY) == null) {
            propertySheetModel.setValue(CHILD_STANDBY, NetifCommand.NO);
        }
        if (propertySheetModel.getValue(CHILD_IPVERSION_NAME) == null) {
            propertySheetModel.setValue(CHILD_IPVERSION_NAME, NetifCommand.IPV4);
        }

        try {
            OptionList groups = new OptionList();
            // The placeholder goes first so the menu starts on it; the groups returned for this
            // node follow in the order getIpmpGroups gives them.
            groups.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));
            Iterator i = NetifCommand.getIpmpGroups(getRequestContext(),
                SpmUtil.getClusterEndpoint(), false, nodeName).iterator();
            while (i.hasNext()) {
                String group = ((IpmpGroupMBean) i.next()).getGroupName();
                groups.add(new CCOption(group, group));
            }
            ((CCDropDownMenu) getChild(CHILD_PUBLICINTERFACE_NAME))
                .setOptions(groups);

            List nodeAdapters = NetifCommand.getAvailableNodeAdapters(
                getRequestContext(), nodeName, false);
            // With no free adapter the form cannot be used, so the user goes to the node's
            // adapters page with an error naming the node; return keeps the adapter menu from
            // being filled.
            if (nodeAdapters.size() == 0) {
                GenericViewBean vb =
                    getGenericViewBean(PublicAdaptersStatusViewBean.class);
                vb.setPageSessionAttribute(PublicAdaptersStatusViewBean.NODE_NAME,
                    nodeName);
                forwardToSelectionError(vb, getCCI18N().getMessage(
                    "netif.publicAdapter.add.selection.adapters.nomore.error",
                    new String[] { nodeName }));
                return;
            }
            OptionList adapters = new OptionList();
            adapters.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));
            for (i = nodeAdapters.iterator(); i.hasNext();) {
                String tmp = ((NodeAdapterMBean) i.next()).getInterfaceName();
                adapters.add(new CCOption(tmp, tmp));
            }
            ((CCDropDownMenu) getChild(CHILD_PUBLICADAPTER_NAME))
                .setOptions(adapters);
        } catch (IOException e) {
            // An IOException from any lookup sends the user to the communication error page.
            forwardToCommunicationError(e);
        }
    }

    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
        // Cancel returns to the node's adapters page and hands it the node name through its page
        // session.
        ViewBean viewBean = getViewBean(PublicAdaptersStatusViewBean.class);
        viewBean.setPageSessionAttribute(PublicAdaptersStatusViewBean.NODE_NAME,
            recoverStringAttribute(NODE_NAME));
        viewBean.forwardTo(getRequestContext());
    }

    /**
     * Adds the adapter to the group; a member of the group that is IPv4
     * only and has no test address gets one first.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

        String nodeName = recoverStringAttribute(NODE_NAME);
        String ipmpGroupName =
            (String) propertySheetModel.getValue(CHILD_PUBLICINTERFACE_NAME);
        String publicAdapterName =
            (String) propertySheetModel.getValue(CHILD_PUBLICADAPTER_NAME);
        String ipVersionName =
            (String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);
        String testAddressName =
            (String) propertySheetModel.getValue(CHILD_TESTADDRESS_NAME);
        String standby = (String) propertySheetModel.getValue(CHILD_STANDBY);
        // A missing test address is treated as empty so the trim checks below never see null.
        if (testAddressName == null) {
            testAddressName = "";
        }
        // IPV4 gives ipv4 true and ipv6 false, IPV6 the reverse, IPBOTH both true. ipVersionName
        // is used without a null check; beginDisplay defaults it to IPV4.
        boolean ipv4 = ipVersionName.equals(NetifCommand.IPV4) ||
            ipVersionName.equals(NetifCommand.IPBOTH);
        boolean ipv6 = ipVersionName.equals(NetifCommand.IPV6) ||
            ipVersionName.equals(NetifCommand.IPBOTH);

        // Rejects a placeholder group or adapter, and an IPv4-only adapter with a blank test
        // address; IPv6 and dual adapters may go without one.
        if (CHOICE_OPTIONS.equals(ipmpGroupName) ||
            CHOICE_OPTIONS.equals(publicAdapterName) ||
            (ipv4 && !ipv6 && testAddressName.trim().equals(""))) {
            forwardToSelectionError(this,
                "netif.publicAdapter.add.selection.error");
            return;
        }
        // A test address given as a host name is resolved to its IP address before it is sent; an
        // unknown host and a security refusal each show their own error on this page.
        if (ipv4 && !testAddressName.trim().equals("")) {
            try {
                testAddressName = NetifCommand.getIpAddress(testAddressName);
            } catch (UnknownHostException e) {
                forwardToSelectionError(this,
                    "netif.publicAdapter.add.selection.testaddress.error.1");
                return;
            } catch (SecurityException e) {
                forwardToSelectionError(this,
                    "netif.publicAdapter.add.selection.testaddress.error.2");
                return;
            }
        }
        // Key name such as "node1/grp0", used in the command arguments and handed to the test
        // address page.
        String ipmpGroupKeyName =
            NetifNames.getIpmpGroupReferenceName(nodeName, ipmpGroupName);

        // Checks each adapter already in the chosen group. Its IPv4 and IPv6 flags must match the
        // new adapter's, otherwise the error names the member, the group and the member's version.
        try {
            Iterator i = NetifCommand.getNetifAdapters(getRequestContext(),
                nodeName, false, ipmpGroupName).iterator();
            while (i.hasNext()) {
                NodeAdapterMBean adapter = (NodeAdapterMBean) i.next();
                boolean fipv4 = NetifCommand.isFlagIPV4(getRequestContext(),
                    nodeName, adapter.getInterfaceName());
                boolean fipv6 = NetifCommand.isFlagIPV6(getRequestContext(),
                    nodeName, adapter.getInterfaceName());
                if (ipv4 != fipv4 || ipv6 != fipv6) {
                    forwardToSelectionError(this, getCCI18N().getMessage(
                        "netif.publicAdapter.add.selection.ipversion.incompatible.error",
                        new String[] { adapter.getInterfaceName(),
                            ipmpGroupName, fipv4 ? (fipv6 ? NetifCommand.IPBOTH :
                            NetifCommand.IPV4) : NetifCommand.IPV6 }));
                    return;
                }
                // An IPv4-only member whose first list from getNetifTestAndLogicalAdapters is
                // empty needs a test address before the add can go on. Only the first such member
                // found leads to the test address page.
                if (fipv4 && !fipv6 && NetifCommand
                    .getNetifTestAndLogicalAdapters(getRequestContext(),
                    nodeName, false, adapter.getInterfaceName())[0]
                    .size() == 0) {
                    ViewBean vb =
                        getViewBean(AddTestAddressOnNodeViewBean.class);
                    // values follows the order of KEPT, so the loop stores each form value under
                    // its matching attribute, with the group as its key name.
                    String[] values = { ipmpGroupKeyName, publicAdapterName,
                        ipVersionName, testAddressName, standby };
                    for (int k = 0; k < KEPT.length; k++) {
                        vb.setPageSessionAttribute(KEPT[k], values[k]);
                    }
                    vb.setPageSessionAttribute(NetifCommand.NODE_NAME, nodeName);
                    // The member's key name, interface name and standby flag tell the test address
                    // page which adapter to work on.
                    vb.setPageSessionAttribute(
                        AddTestAddressOnNodeViewBean.TESTADDRESS_ADAPTER_KEY_NAME,
                        adapter.getName());
                    vb.setPageSessionAttribute(
                        AddTestAddressOnNodeViewBean.TESTADDRESS_ADAPTER_NAME,
                        adapter.getInterfaceName());
                    vb.setPageSessionAttribute(
                        AddTestAddressOnNodeViewBean.TESTADDRESS_STANDBY,
                        adapter.isFlagSTANDBY() ?
                        NetifCommand.YES : NetifCommand.NO);
                    // return stops the add here, so the command is sent only when this handler
                    // runs with no member lacking a test address.
                    vb.forwardTo(getRequestContext());
                    return;
                }
            }
        } catch (IOException e) {
            forwardToCommunicationError(e);
            return;
        }

        // Arguments of the add command: the group goes as its key name, the test address as the
        // resolved address or an empty string.
        Map argsMap = new HashMap();
        argsMap.put(NetifCommand.ELEMENT_TYPE, NetifCommand.PUBLICADAPTER_TYPE);
        argsMap.put(NetifCommand.IPMPGROUP_KEY_NAME, ipmpGroupKeyName);
        argsMap.put(NetifCommand.ADAPTER_NAME, publicAdapterName);
        argsMap.put(NetifCommand.TESTADDRESS_NAME, testAddressName);
        argsMap.put(NetifCommand.IPVERSION, ipVersionName);
        argsMap.put(NetifCommand.STANDBY, standby);
        // Adapter and group name fill the success and error messages.
        String[] args = { publicAdapterName, ipmpGroupName };
        try {
            // On success the exit statuses are shown on the node's adapters page; a
            // CommandExecutionException shows the failure on this page instead.
            ExitStatus result[] = NetifCommand.execute(getRequestContext(),
                nodeName, NetifCommand.ADD_OPERATION, argsMap);
            GenericViewBean vb = getGenericViewBean(PublicAdaptersStatusViewBean.class);
            vb.setPageSessionAttribute(PublicAdaptersStatusViewBean.NODE_NAME, nodeName);
            forwardToCommandResult(vb, getCCI18N().getMessage(
                "netif.publicAdapter.add.success", args), result);
        } catch (CommandExecutionException e) {
            forwardToCommandResult(this, getCCI18N().getMessage(
                "netif.publicAdapter.add.error", args), e);
        } catch (IOException e) {
            forwardToCommunicationError(e);
        } catch (Exception e) {
            // Any other exception goes to the generic error page.
            forwardToError(e);
        }
    }
}
