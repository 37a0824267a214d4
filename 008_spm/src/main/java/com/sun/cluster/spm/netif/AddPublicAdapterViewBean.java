/*
 * Runs the page that adds a network adapter to a public interface group on one cluster node, and
 * checks whether the group's existing adapters need a test address first. The constructor builds
 * the property sheet model from its XML definition. beginDisplay then reads the group key and any
 * carried-over inputs from page session attributes, splits the key into node and group names, and
 * fills the form. The Add handler validates the form, resolves an IPv4 test address, and walks the
 * group's current adapters. It may forward to the test-address page with every input attached, or
 * it runs the add command on the node and forwards to the result page.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Add Public Adapter Page
 */
public class AddPublicAdapterViewBean extends GenericAddViewBean {

    // Name of the ViewBean
    public static final String IPMPGROUP_KEY_NAME =
        NetifCommand.IPMPGROUP_KEY_NAME;
    /**
     * Page name passed to the superclass constructor; the JSP below is the default display target.
     */
    public static final String PAGE_NAME = "AddPublicAdapter";
    public static final String DEFAULT_DISPLAY_URL =
        "/jsp/netif/AddPublicAdapter.jsp";

    // Name of the children
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String CHILD_NODE_PROPERTY = "NodeProperty";
    public static final String CHILD_NODE_NAME = "NodeName";
    public static final String CHILD_PUBLICINTERFACE_PROPERTY =
        "PublicInterfaceProperty";
    public static final String CHILD_PUBLICINTERFACE_NAME =
        "PublicInterfaceName";
    public static final String CHILD_PUBLICADAPTER_PROPERTY =
        "PublicAdapterProperty";
    public static final String CHILD_PUBLICADAPTER_NAME =
        "PublicAdapterName";
    public static final String CHILD_TESTADDRESS_PROPERTY =
        "TestAddressProperty";
    public static final String CHILD_TESTADDRESS_NAME =
        "TestAddressName";
    public static final String CHILD_IPVERSION_PROPERTY =
        "IPVersionProperty";
    public static final String CHILD_IPVERSION_NAME =
        "IPVersionName";
    public static final String CHILD_STANDBY_PROPERTY =
        "StandbyProperty";
    public static final String CHILD_STANDBY =
        "Standby";

    /**
     * Value of the placeholder first entry in the adapter drop-down; errorCheck treats a selection
     * equal to it as "no adapter chosen".
     */
    public static final String CHOICE_OPTIONS = "choiceOptions";

    // Model for the Section1
    private CCPropertySheetModel propertySheetModel = null;

    // Data associated with the model
    private String nodeName = null;
    /**
     * Set in beginDisplay from page session attributes or derived from the group key; each stays
     * null when the attribute is absent, and populatePropertySheetModel lets a non-null value
     * override what the form submitted.
     */
    private String ipmpGroupName = null;
    private String ipmpGroupKeyName = null;
    private String adapterName = null;
    private String ipVersion = null;
    private String testAddressName = null;
    private String standby = null;


    /**
     * Create a AddPublicAdapterViewBean object.
     */
    public AddPublicAdapterViewBean() {
        // The property sheet model is created before registerChildren is called, because
        // registering children reads propertySheetModel.
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        enableSelectionError();
        enableCommandResult();

        // Initialize models
        propertySheetModel = createPropertySheetModel();

        // Register the children
        registerChildren();
    }

    /**
     * Register children.
     */
    protected void genericAddRegisterChildren() {
        // Registers the sheet itself, then every field declared in the model's XML as a child of
        // this page.
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);

        // propertysheet model child
        propertySheetModel.registerChildren(this);
    }

    /**
     * Create a child.
     */
    protected View genericAddCreateChild(String name) {
        // The sheet name gets a CCPropertySheet bound to the shared model; any other name is
        // handed to the model if it declares it, and an unknown name throws.
        View child = null;

        if (name.equals(CHILD_PROPERTYSHEET)) {
            child = new CCPropertySheet(this, propertySheetModel, name);
        } else if (propertySheetModel.isChildSupported(name)) {
            child = propertySheetModel.createChild(this, name);
        } else {
            throw new IllegalArgumentException(
                    "Invalid child name [" + name + "]");
        }

        return child;
    }

    /**
     * Initialize the Page.
     */
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {
        // Runs before each render, so the fields below are refreshed from page session state on
        // every display.
        super.beginDisplay(event);

        ipmpGroupKeyName =
            (String) getPageSessionAttribute(IPMPGROUP_KEY_NAME);
        adapterName =
            (String) getPageSessionAttribute(NetifCommand.ADAPTER_NAME);
        ipVersion =
            (String) getPageSessionAttribute(NetifCommand.IPVERSION);
        testAddressName =
            (String) getPageSessionAttribute(NetifCommand.TESTADDRESS_NAME);
        standby =
            (String) getPageSessionAttribute(NetifCommand.STANDBY);
        // Writing each value back keeps it in page session for the next request from this page,
        // including values that were only set by another page forwarding here.
        setPageSessionAttribute(IPMPGROUP_KEY_NAME, ipmpGroupKeyName);
        setPageSessionAttribute(NetifCommand.ADAPTER_NAME, adapterName);
        setPageSessionAttribute(NetifCommand.IPVERSION, ipVersion);
        setPageSessionAttribute(NetifCommand.TESTADDRESS_NAME, testAddressName);
        setPageSessionAttribute(NetifCommand.STANDBY, standby);
        // Node and group names are both derived from the one group key, so a key missing from page
        // session leaves both to whatever NetifNames returns for null.
        nodeName = NetifNames.getIpmpGroupNodeName(ipmpGroupKeyName);
        ipmpGroupName = NetifNames.getIpmpGroupName(ipmpGroupKeyName);

        // Initialize the propertysheet model.
        populatePropertySheetModel(propertySheetModel);
    }


    /**
     * This method handles onClick in CANCEL button.
     */
    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
        // Cancel returns to the status page for the same group by handing it the group key from
        // this page's session.
        ViewBean viewBean =
            getViewBean(PublicInterfaceStatusViewBean.class);
        viewBean.setPageSessionAttribute(
            PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
            (String) getPageSessionAttribute(IPMPGROUP_KEY_NAME));
        viewBean.forwardTo(getRequestContext());
    }

    /**
     * This method handles onClick in ADD button.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

        // Error checking
        String errorKey = errorCheck(propertySheetModel);
        // A non-null key means the adapter or test-address field failed validation; the page shows
        // the selection error and nothing is executed.
        if (errorKey != null) {
            forwardToSelectionError(this, errorKey);
            return;
        }

        // Get commom input
        String ipmpGroupKeyName =
            (String) getPageSessionAttribute(IPMPGROUP_KEY_NAME);
        // Recomputed from page session here rather than read from the fields, since a fresh
        // request does not run beginDisplay before the handler.
        String ipmpGroupName =
            NetifNames.getIpmpGroupName(ipmpGroupKeyName);
        String nodeName =
            NetifNames.getIpmpGroupNodeName(ipmpGroupKeyName);

        // Get input
        String publicAdapterName =
            (String) propertySheetModel.getValue(CHILD_PUBLICADAPTER_NAME);
        String ipVersionName =
            (String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);
        String testAddressName =
            (String) propertySheetModel.getValue(CHILD_TESTADDRESS_NAME);
        String standby =
            (String) propertySheetModel.getValue(CHILD_STANDBY);

        // Verify TESTADDRESS name on IPv4
        if ((testAddressName != null) &&
            !testAddressName.trim().equals("")) {
            // For IPv4 or both, a typed host name is replaced by its resolved address; an unknown
            // host and a security refusal each give their own error, while IPv6-only input is kept
            // as typed.
            if (isIpv4()) {
                try {
                    testAddressName =
                        NetifCommand.getIpAddress(testAddressName);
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
        }

        // Proceed to Add TESTADDRESS page if needed
        try {
            // Lists the adapters already in this group on the node; each one is checked against
            // the chosen IP version before anything is added.
            List netifAdapters = NetifCommand.getNetifAdapters(
                RequestManager.getRequestContext(),
                nodeName,
                false,
                ipmpGroupName
            );
            Iterator iIterator = netifAdapters.iterator();
            while (iIterator.hasNext()) {
                NodeAdapterMBean adapter =
                    (NodeAdapterMBean)iIterator.next();

                // Check ipversion compatibility
                boolean ipv4orboth = (ipVersionName.equals(NetifCommand.IPV4) ||
                    ipVersionName.equals(NetifCommand.IPBOTH));
                boolean ipv6orboth = (ipVersionName.equals(NetifCommand.IPV6) ||
                    ipVersionName.equals(NetifCommand.IPBOTH));
                // The adapter's actual IPv4 and IPv6 flags are compared with the user's choice.
                // For example, choosing IPV4 gives ipv4orboth true and ipv6orboth false, and an
                // existing adapter plumbed for both gives fipv6 true, so the versions mismatch.
                boolean fipv4 = NetifCommand.isFlagIPV4(
                    getRequestContext(), nodeName, adapter.getInterfaceName());
                boolean fipv6 = NetifCommand.isFlagIPV6(
                    getRequestContext(), nodeName, adapter.getInterfaceName());
                if (ipv4orboth != fipv4 ||
                    ipv6orboth != fipv6) {
                    // Names the existing adapter's version for the message: both flags give IPBOTH
                    // and a single flag gives that version. With neither flag set, tmpName stays
                    // null in the message.
                    String tmpName = null;
                    if (fipv4) {
                        if (fipv6) {
                            tmpName = NetifCommand.IPBOTH;
                        } else {
                            tmpName = NetifCommand.IPV4;
                        }
                    } else if (fipv6) {
                        tmpName = NetifCommand.IPV6;
                    }
                    forwardToSelectionError(this,
                        getCCI18N().getMessage(
                            "netif.publicAdapter.add.selection.ipversion.incompatible.error",
                            new String[] {
                                adapter.getInterfaceName(), ipmpGroupName,
                                tmpName,
                            }
                        )
                    );
                    return;
                }

                // Verify IPv4 adapters needing TESTADDRESS
                if (fipv4 && !fipv6) {
                    // The first list in the returned array is taken as the adapter's test
                    // adapters; if there is at least one, this adapter needs nothing and the loop
                    // moves on.
                    List testAdapters = NetifCommand.getNetifTestAndLogicalAdapters(
                        getRequestContext(),
                        nodeName,
                        false,
                        adapter.getInterfaceName()
                    )[0];
                    if (testAdapters.size() > 0) {
                        continue;
                    }
                    // The first IPv4-only adapter with no test adapters sends the user to the
                    // test-address page. All form inputs, the node name and this adapter's key and
                    // interface name are attached so the add can resume there; any remaining
                    // adapters are not examined in this request.
                    ViewBean viewBean =
                        getViewBean(AddTestAddressViewBean.class);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.IPMPGROUP_KEY_NAME, ipmpGroupKeyName);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.ADAPTER_NAME, publicAdapterName);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.IPVERSION, ipVersionName);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.TESTADDRESS_NAME, testAddressName);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.STANDBY, standby);
                    viewBean.setPageSessionAttribute(
                        NetifCommand.NODE_NAME, nodeName);
                    viewBean.setPageSessionAttribute(
                        AddTestAddressViewBean.TESTADDRESS_ADAPTER_KEY_NAME,
                        adapter.getName()
                    );
                    viewBean.setPageSessionAttribute(
                        AddTestAddressViewBean.TESTADDRESS_ADAPTER_NAME,
                        adapter.getInterfaceName()
                    );
                    // The existing adapter's standby flag is passed on as the YES or NO string.
                    String tmpName = NetifCommand.NO;
                    if (adapter.isFlagSTANDBY()) {
                        tmpName = NetifCommand.YES;
                    }
                    viewBean.setPageSessionAttribute(
                        AddTestAddressViewBean.TESTADDRESS_STANDBY, tmpName);
                    forward(
                        "/jsp/netif/AddTestAddress.jsp",
                        viewBean,
                        getRequestContext()
                    );
                    return;
                }
            }
        } catch (IllegalArgumentException ee) {
        } catch (java.io.IOException e) {
            // A communication failure while listing adapters or reading flags ends the request on
            // the communication error page without running the add.
            forwardToCommunicationError(e);
            return;
        }

        // Adds Adapter now
        if (testAddressName == null) {
            // The IPv6-only path can leave the test address unset, so null becomes an empty string
            // before it goes into the argument map.
            testAddressName = "";
        }
        String elementType = NetifCommand.PUBLICADAPTER_TYPE;
        Map argsMap = new HashMap();
        argsMap.put(NetifCommand.ELEMENT_TYPE, elementType);
        argsMap.put(NetifCommand.IPMPGROUP_KEY_NAME, ipmpGroupKeyName);
        argsMap.put(NetifCommand.ADAPTER_NAME, publicAdapterName);
        argsMap.put(NetifCommand.TESTADDRESS_NAME, testAddressName);
        argsMap.put(NetifCommand.IPVERSION, ipVersionName);
        argsMap.put(NetifCommand.STANDBY, standby);
        ExitStatus result[] = null;
        try {
            // Runs the add operation on the node. On success, the result page links back to the
            // group's status page; a command failure reports the error with this page as the
            // return target.
            result = NetifCommand.execute(getRequestContext(),
                nodeName, NetifCommand.ADD_OPERATION, argsMap);
            GenericViewBean viewBean =
                getGenericViewBean(PublicInterfaceStatusViewBean.class);
            viewBean.setPageSessionAttribute(
                PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
                ipmpGroupKeyName);
            forwardToCommandResult(viewBean,
                getCCI18N().getMessage("netif.publicAdapter.add.success",
                    new String[] { publicAdapterName, ipmpGroupName }), result);
        } catch (CommandExecutionException e) {
            forwardToCommandResult(this,
                getCCI18N().getMessage("netif.publicAdapter.add.error",
                    new String[] { publicAdapterName, ipmpGroupName }), e);
        } catch (java.io.IOException e) {
            forwardToCommunicationError(e);
        } catch (Exception e) {
            forwardToError(e);
        }
    }

    /**
     * Create and initialize the section models.
     */
    private CCPropertySheetModel createPropertySheetModel() {
        // The sheet layout, including which children exist, comes from this XML file in the web
        // application.
        CCPropertySheetModel model = new CCPropertySheetModel(
            getRequestContext().getServletContext(),
            "/jsp/netif/addPublicAdapterPropertySheet.xml"
        );
        return model;
    }

    /**
     * Populate the Property Sheet model.
     */
    private void populatePropertySheetModel(CCPropertySheetModel model) {
        // Restore current selections
        propertySheetModel.setValue(CHILD_NODE_NAME, nodeName);
        propertySheetModel.setValue(CHILD_PUBLICINTERFACE_NAME,
            ipmpGroupName);
        // restoreStateData pulls the submitted radio value into the model. NO is used when nothing
        // was submitted, and a standby value carried in page session overrides both.
        CCRadioButton child = (CCRadioButton) getChild(CHILD_STANDBY);
        child.restoreStateData();
        if (propertySheetModel.getValue(CHILD_STANDBY) == null) {
            propertySheetModel.setValue(CHILD_STANDBY,
                NetifCommand.NO);
        }
        if (standby != null) {
            propertySheetModel.setValue(CHILD_STANDBY, standby);
        }

        // This local holds the submitted drop-down value and shadows the field; the field, set
        // from page session, wins below when it is non-null.
        String adapterName = (String)
            propertySheetModel.getValue(CHILD_PUBLICADAPTER_NAME);
        try {
            List nodeAdapters = NetifCommand.getAvailableNodeAdapters(
                getRequestContext(), nodeName, false);
            // With no free adapters on the node there is nothing to choose, so the user is sent to
            // the group's status page with an error naming the node, and the form is left
            // unfilled.
            if (nodeAdapters.size() == 0) {
                String message =
                    getCCI18N().getMessage(
                        "netif.publicAdapter.add.selection.adapters.nomore.error",
                        new String[] { nodeName }
                    );
                GenericViewBean viewBean;
                viewBean =
                    getGenericViewBean(PublicInterfaceStatusViewBean.class);
                viewBean.setPageSessionAttribute(
                    PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
                    ipmpGroupKeyName);
                forwardToSelectionError(viewBean, message);
                return;
            }

            // Set public adapter name drop down menu
            CCDropDownMenu dd = (CCDropDownMenu)
                getChild(CHILD_PUBLICADAPTER_NAME);
            OptionList options = new OptionList();
            // The placeholder option goes first so an untouched drop-down shows it and fails
            // errorCheck.
            options.add(new CCOption(CHOICE_OPTIONS, CHOICE_OPTIONS));
            Iterator iIterator = nodeAdapters.iterator();
            while (iIterator.hasNext()) {
                NodeAdapterMBean nodeAdapter =
                    (NodeAdapterMBean) iIterator.next();
                String tmp = nodeAdapter.getInterfaceName();
                options.add(new CCOption(tmp, tmp));
            }
            dd.setOptions(options);
            if (this.adapterName == null) {
                dd.setValue(adapterName);
            } else {
                dd.setValue(this.adapterName);
            }

            // Set ipversion radio buttons
            child = (CCRadioButton) getChild(CHILD_IPVERSION_NAME);
            child.restoreStateData();
            // Defaults the IP version to IPv4 when nothing was submitted; a version carried in
            // page session then replaces it.
            if (propertySheetModel.getValue(CHILD_IPVERSION_NAME) == null) {
                propertySheetModel.setValue(CHILD_IPVERSION_NAME,
                    NetifCommand.IPV4);
            }
            if (ipVersion != null) {
                propertySheetModel.setValue(CHILD_IPVERSION_NAME,
                    ipVersion);

                // Disable TESTADDRESS if IPv6
                CCTextField tmpField = (CCTextField)
                    getChild(CHILD_TESTADDRESS_NAME);
                // The test address field is disabled only for IPv6-only and re-enabled for IPv4 or
                // both; without a carried version its state is left alone.
                if (ipVersion.equals(NetifCommand.IPV6)) {
                    tmpField.setDisabled(true);
                } else {
                    tmpField.setDisabled(false);
                }
            }

            // Pre-populate test address name
            if (testAddressName != null) {
                propertySheetModel.setValue(CHILD_TESTADDRESS_NAME,
                    testAddressName);
            }
        } catch (java.io.IOException e) {
            forwardToCommunicationError(e);
        }
    }

    /**
     * Error checking
     */
    private String errorCheck(CCPropertySheetModel model) {

        // Set error property
        model.setErrorProperty(CHILD_PUBLICADAPTER_PROPERTY,
            ((String)model.getValue(CHILD_PUBLICADAPTER_NAME)).equals(CHOICE_OPTIONS));
        // A test address is required only when exactly IPv4 is chosen. With IPBOTH, isIpv4 and
        // isIpv6 are both true, so the check is skipped and the field's previous error state is
        // left as it was.
        if ((isIpv4() && !isIpv6())) {
            model.setErrorProperty(CHILD_TESTADDRESS_PROPERTY,
                ((String)model.getValue(CHILD_TESTADDRESS_NAME)).trim().equals(""));
        }

        // Provide error message
        if (model.isErrorProperty(CHILD_PUBLICADAPTER_PROPERTY) ||
            model.isErrorProperty(CHILD_TESTADDRESS_PROPERTY)) {
            // One shared message key covers both field errors; the marked properties show which
            // field failed.
            return "netif.publicAdapter.add.selection.error";
        }

        return null;
    }

    /**
     * Is Ipv4 selected
     */
    private boolean isIpv4() {
        // True for IPV4 or IPBOTH; a missing selection counts as not IPv4.
        String version =
            (String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);
        if (version == null) {
            return false;
        }
        return version.equals(NetifCommand.IPV4) ||
            version.equals(NetifCommand.IPBOTH);
    }

    /**
     * Is Ipv6 selected
     */
    private boolean isIpv6() {
        // True for IPV6 or IPBOTH, so IPBOTH makes both this method and isIpv4 return true.
        String version =
            (String) propertySheetModel.getValue(CHILD_IPVERSION_NAME);
        if (version == null) {
            return false;
        }
        return version.equals(NetifCommand.IPV6) ||
            version.equals(NetifCommand.IPBOTH);
    }

}
