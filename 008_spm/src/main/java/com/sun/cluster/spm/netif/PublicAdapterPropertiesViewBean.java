/*
 * Shows one public adapter, identified by its key name "node/interface" in the page session.
 * beginDisplay splits the key, loads the adapter, fills the text fields and alarm, and stores the
 * adapter's group key and IP version in the page session. The remove handler and
 * getTreeNodeParameters read those two values back, so they rely on a prior display of this page.
 * Edit and move pass only the adapter key to their pages. Remove runs the remove command on the
 * adapter's node and shows the result on the page of its IPMP group.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Properties of one public adapter of an IPMP group, with the buttons that
 * edit it, move it to another group and take it out of its group.
 */
public class PublicAdapterPropertiesViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "PublicAdapterProperties";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/netif/PublicAdapterProperties.jsp";

    // Adapter key page session attribute, the one the edit and move pages read
    public static final String ADAPTER_KEY_NAME = NetifCommand.ADAPTER_KEY_NAME;

    // Children
    public static final String CHILD_ADAPTER_VALUE = "PublicAdapterValue";
    public static final String CHILD_NODE_VALUE = "NodeValue";
    public static final String CHILD_IPMPGROUP_VALUE = "PublicInterfaceValue";
    public static final String CHILD_IPVERSION_VALUE = "IPVersionValue";
    public static final String CHILD_ADDRESS_VALUE = "AddressValue";
    public static final String CHILD_MODE_VALUE = "ModeValue";
    public static final String CHILD_STATUS_VALUE = "StatusValue";
    public static final String CHILD_STATUS_ALARM = "StatusAlarm";
    public static final String CHILD_EDIT_BUTTON = "EditButton";
    public static final String CHILD_MOVE_BUTTON = "MoveButton";
    public static final String CHILD_REMOVE_BUTTON = "RemoveButton";

    public PublicAdapterPropertiesViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	enableSelectionError();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_ADAPTER_VALUE, CCStaticTextField.class);
	registerChild(CHILD_NODE_VALUE, CCStaticTextField.class);
	registerChild(CHILD_IPMPGROUP_VALUE, CCStaticTextField.class);
	registerChild(CHILD_IPVERSION_VALUE, CCStaticTextField.class);
	registerChild(CHILD_ADDRESS_VALUE, CCStaticTextField.class);
	registerChild(CHILD_MODE_VALUE, CCStaticTextField.class);
	registerChild(CHILD_STATUS_VALUE, CCStaticTextField.class);
	registerChild(CHILD_STATUS_ALARM, CCAlarm.class);
	registerChild(CHILD_EDIT_BUTTON, CCButton.class);
	registerChild(CHILD_MOVE_BUTTON, CCButton.class);
	registerChild(CHILD_REMOVE_BUTTON, CCButton.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_STATUS_ALARM)) {
	    return new CCAlarm(this, name, null);
	} else if (name.equals(CHILD_EDIT_BUTTON) ||
	    name.equals(CHILD_MOVE_BUTTON) ||
	    name.equals(CHILD_REMOVE_BUTTON)) {
	    return new CCButton(this, name, null);
	} else if (name.equals(CHILD_ADAPTER_VALUE) ||
	    name.equals(CHILD_NODE_VALUE) ||
	    name.equals(CHILD_IPMPGROUP_VALUE) ||
	    name.equals(CHILD_IPVERSION_VALUE) ||
	    name.equals(CHILD_ADDRESS_VALUE) ||
	    name.equals(CHILD_MODE_VALUE) ||
	    name.equals(CHILD_STATUS_VALUE)) {
	    return new CCStaticTextField(this, name, null);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);

	// The key is stored again so it survives the next request; a key such as "node1/hme0" gives
	// node "node1" and interface "hme0".
	String adapterKey = recoverStringAttribute(ADAPTER_KEY_NAME);
	setPageSessionAttribute(ADAPTER_KEY_NAME, adapterKey);
	String nodeName = NetifNames.getAdapterNodeName(adapterKey);
	String interfaceName = NetifNames.getAdapterInterfaceName(adapterKey);

	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage(
		"netif.publicAdapter.properties.title",
		new String[] { interfaceName, nodeName }));
	try {
	    NodeAdapterMBean adapter = NetifCommand.getNetifAdapter(
		getRequestContext(), nodeName, true, adapterKey);
	    // Group key and IP version are kept for the remove handler and the tree parameters, which
	    // do no adapter lookup of their own.
	    setPageSessionAttribute(NetifCommand.IPMPGROUP_KEY_NAME,
		NetifNames.getIpmpGroupReferenceName(nodeName,
		    adapter.getIpmpGroup()));
	    setPageSessionAttribute(NetifCommand.IPVERSION,
		getIPVersion(nodeName, interfaceName));

	    setValue(CHILD_ADAPTER_VALUE, adapter.getInterfaceName());
	    setValue(CHILD_NODE_VALUE, adapter.getNodeName());
	    setValue(CHILD_IPMPGROUP_VALUE, adapter.getIpmpGroup());
	    setValue(CHILD_IPVERSION_VALUE,
		getIPVersion(nodeName, interfaceName));
	    // An adapter without an address shows the text undefinedProperty.
	    setValue(CHILD_ADDRESS_VALUE, (adapter.getIpAddress() == null) ?
		"undefinedProperty" : adapter.getIpAddress());
	    setValue(CHILD_MODE_VALUE, NetifNames.getAdapterMode(adapter));
	    setValue(CHILD_STATUS_VALUE, NetifNames.getAdapterStatus(adapter));
	    ((CCAlarm) getChild(CHILD_STATUS_ALARM)).setValue(
		NetifNames.getAdapterAlarmStatus(adapter));
	} catch (IllegalArgumentException e) {
	    // An IllegalArgumentException from the lookup shows the no element error naming the key.
	    forwardToNoElementError(getCCI18N().getMessage(
		"netif.publicAdapters.noelement.error",
		new String[] { adapterKey }), e);
	} catch (IOException e) {
	    forwardToCommunicationError(e);
	}
    }

    /**
     * Only valid for the names genericCreateChild maps to CCStaticTextField.
     */
    private void setValue(String child, Object value) {
	((CCStaticTextField) getChild(child)).setValue(value);
    }

    /**
     * The IP version label of an adapter, as NetifCommand expects it
     */
    private String getIPVersion(String nodeName, String interfaceName)
	throws IOException {
	// Both flags give IPBOTH, only IPv6 gives IPV6, and every other case, including neither flag,
	// gives IPV4.
	boolean ipv4 = NetifCommand.isFlagIPV4(getRequestContext(), nodeName,
	    interfaceName);
	boolean ipv6 = NetifCommand.isFlagIPV6(getRequestContext(), nodeName,
	    interfaceName);
	if (ipv4 && ipv6) {
	    return NetifCommand.IPBOTH;
	}
	return ipv6 ? NetifCommand.IPV6 : NetifCommand.IPV4;
    }

    public void handleEditButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	forwardWithKey(getViewBean(EditPublicAdapterViewBean.class));
    }

    public void handleMoveButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	forwardWithKey(getViewBean(MovePublicAdapterViewBean.class));
    }

    /**
     * Copies the adapter key into the target page's session, then forwards to it.
     */
    private void forwardWithKey(ViewBean vb) {
	vb.setPageSessionAttribute(ADAPTER_KEY_NAME,
	    recoverStringAttribute(ADAPTER_KEY_NAME));
	vb.forwardTo(getRequestContext());
    }

    /**
     * Takes the adapter out of its IPMP group; the result is shown on the
     * page of the group.
     */
    public void handleRemoveButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	String adapterKey = recoverStringAttribute(ADAPTER_KEY_NAME);
	String nodeName = NetifNames.getAdapterNodeName(adapterKey);
	// The interface name fills the success and error messages.
	String args[] = { NetifNames.getAdapterInterfaceName(adapterKey) };

	Map params = new HashMap();
	params.put(NetifCommand.ELEMENT_TYPE, NetifCommand.PUBLICADAPTER_TYPE);
	params.put(NetifCommand.ADAPTER_KEY_NAME, adapterKey);
	// The IP version stored at display time goes with the command.
	params.put(NetifCommand.IPVERSION,
	    recoverStringAttribute(NetifCommand.IPVERSION));
	try {
	    ExitStatus[] status = NetifCommand.execute(getRequestContext(),
		nodeName, NetifCommand.REMOVE_OPERATION, params);
	    // On success the result is shown on the group page, found by the group key kept at display
	    // time; a command failure is shown on this page.
	    GenericViewBean vb =
		getGenericViewBean(PublicInterfaceStatusViewBean.class);
	    vb.setPageSessionAttribute(
		PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
		recoverStringAttribute(NetifCommand.IPMPGROUP_KEY_NAME));
	    forwardToCommandResult(vb, getCCI18N().getMessage(
		"netif.publicAdapter.remove.success", args), status);
	} catch (CommandExecutionException e) {
	    forwardToCommandResult(this, getCCI18N().getMessage(
		"netif.publicAdapter.remove.error", args), e);
	} catch (IOException e) {
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    /**
     * Selects the tree entry of the adapter's IPMP group, using the key stored by beginDisplay.
     */
    protected String[] getTreeNodeParameters() {
	return new String[] {
	    NetifTreeNode.PUBLICINTERFACE,
	    PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME,
	    recoverStringAttribute(NetifCommand.IPMPGROUP_KEY_NAME)
	};
    }
}
