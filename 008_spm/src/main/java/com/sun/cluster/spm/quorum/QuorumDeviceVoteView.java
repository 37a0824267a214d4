/*
 * Fills a table of quorum devices with their current and possible votes, and in status mode an
 * alarm and a state column. getDevices fetches the device proxies once, filters them by
 * onlyOffline and nodeName, and caches the result in devices, so beginDisplay and hasInvalid share
 * one fetch per view instance. Each row's link carries the device name, which
 * handleQuorumHrefRequest uses to open QuorumDetailViewBean.
 */
package com.sun.cluster.spm.quorum;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Table of the quorum devices with their votes, one row per device, listing
 * every device, only the offline ones, or those connected to one node. Each
 * row links to the device's detail page.
 */
public class QuorumDeviceVoteView extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_QUORUM_HREF = "QuorumHref";

    private CCActionTableModel tableModel = null;
    private boolean configuration = false;
    private boolean onlyOffline = false;
    private String nodeName = null;
    private List devices = null;

    /**
     * @param configuration true to show the devices without their state
     * @param onlyOffline true to list the offline devices only
     */
    public QuorumDeviceVoteView(View parent, String name,
	boolean configuration, boolean onlyOffline) {
	super(parent, name);
	this.configuration = configuration;
	this.onlyOffline = onlyOffline;
	tableModel = new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/quorum/quorumVotes.xml");
	registerChildren();
    }

    /**
     * Devices connected to the given node
     */
    public QuorumDeviceVoteView(View parent, String name,
	boolean configuration, String nodeName) {
	// nodeName is set after the delegated constructor has already registered the children; this is
	// enough because getDevices reads it only at the first fetch. This constructor always passes
	// onlyOffline false.
	this(parent, name, configuration, false);
	this.nodeName = nodeName;
    }

    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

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

	// Three fixed headings, keys quorum.votes.TableHeading.0 to .2, match Text0 to Text2: name,
	// current votes and possible votes.
	for (int i = 0; i < 3; i++) {
	    tableModel.setActionValue("Col" + i,
		"quorum.votes.TableHeading." + i);
	}
	tableModel.setActionValue("ColAlarm", "quorum.votes.TableHeading.alarm");

	// The cast requires the parent view bean to be a GenericViewBean. After forwarding to the
	// communication error page, only the headers are set.
	List rows = null;
	try {
	    rows = getDevices();
	} catch (IOException e) {
	    ((GenericViewBean) getParentViewBean())
		.forwardToCommunicationError(e);
	    return;
	}
	for (Iterator i = rows.iterator(); i.hasNext();) {
	    QuorumDeviceMBean quorum = (QuorumDeviceMBean) i.next();
	    // The link's value is the device name, which handleQuorumHrefRequest reads back.
	    tableModel.setValue(CHILD_EMBEDDED_QUORUM_HREF, quorum.getName());
	    tableModel.setValue("Text0", quorum.getName());
	    tableModel.setValue("Text1", String.valueOf(quorum.getCurrentVotes()));
	    tableModel.setValue("Text2",
		String.valueOf(quorum.getPossibleVotes()));
	    if (!configuration) {
		// An online device gets severity 5 and an offline one 2, the same value NodeTreeNode gives
		// offline nodes. Text3 gets a message key, not final text.
		tableModel.setValue("Alarm",
		    new CCAlarmObject(quorum.isOnline() ? 5 : 2));
		tableModel.setValue("Text3", quorum.isOnline() ?
		    "quorum.votes.online" : "quorum.votes.offline");
	    }
	    // A row is appended only when another device follows, so no empty trailing row is left:
	    // two devices give one appendRow. With no devices, no value is written.
	    if (i.hasNext()) {
		tableModel.appendRow();
	    }
	}
    }

    public void handleQuorumHrefRequest(RequestInvocationEvent event) {
	String name = (String) getDisplayFieldValue(CHILD_EMBEDDED_QUORUM_HREF);
	QuorumDetailViewBean vb = (QuorumDetailViewBean)
	    getViewBean(QuorumDetailViewBean.class);
	// The device name reaches the detail page as a page session attribute set on it before
	// forwarding.
	vb.setPageSessionAttribute(QuorumDetailViewBean.QUORUM_NAME, name);
	vb.forwardTo(getRequestContext());
    }

    /**
     * The devices shown, fetched once per view instance
     */
    private List getDevices() throws IOException {
	// An empty list is cached like any other result. If the fetch throws, devices stays null, and
	// the next call tries again.
	if (devices != null) {
	    return devices;
	}
	List all = MBeanModel.getMBeanProxies(
	    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
	    QuorumDeviceMBean.class, true, null);
	devices = new ArrayList();
	for (Iterator i = all.iterator(); i.hasNext();) {
	    QuorumDeviceMBean quorum = (QuorumDeviceMBean) i.next();
	    // Both filters can apply at once. For example, with nodeName "n1", a device is kept only
	    // if it is offline (when onlyOffline is set) and lists n1.
	    if (onlyOffline && quorum.isOnline()) {
		continue;
	    }
	    if (nodeName != null && !isConnected(quorum, nodeName)) {
		continue;
	    }
	    devices.add(quorum);
	}
	return devices;
    }

    /**
     * A node counts as connected whether it sits in the enabled or the disabled list; a null array
     * counts as holding no node.
     */
    private boolean isConnected(QuorumDeviceMBean quorum, String node) {
	String[] enabled = quorum.getEnabledNodeNames();
	String[] disabled = quorum.getDisabledNodeNames();
	return (enabled != null && Arrays.asList(enabled).contains(node)) ||
	    (disabled != null && Arrays.asList(disabled).contains(node));
    }

    /**
     * @return true when a device shown is offline
     */
    public boolean hasInvalid() {
	// A fetch failure is logged at fine level and gives false, the same answer as having no
	// offline device.
	try {
	    for (Iterator i = getDevices().iterator(); i.hasNext();) {
		if (!((QuorumDeviceMBean) i.next()).isOnline()) {
		    return true;
		}
	    }
	} catch (IOException e) {
	    GenericViewBean.getLogger().fine(e.getMessage());
	}
	return false;
    }
}
