/*
 * Fills an action table, laid out by paths.xml, with one row per transport path; each path is a
 * cable read from the cluster endpoint. The constructor decides which rows appear: all paths or
 * only those not online, and optionally only cables with an endpoint on one node. beginDisplay
 * sets the headings, loads the rows and writes each cell. The two link handlers read the key
 * stored in the clicked link and pass it to the cable or adapter properties page.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table of the transport paths, one row per cable, listing either every
 * path or only those that are not online, of the cluster or of one node.
 * Each row links to the cable's page and to its first endpoint's adapter.
 */
public class TransportTableView extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_CABLE_HREF = "CableHref";
    public static final String CHILD_EMBEDDED_ADAPTER_HREF = "AdapterHref";

    private CCActionTableModel tableModel = null;
    private String nodeName = null;
    private boolean allPaths = true;
    /**
     * Holds the result of getPaths and stays null until the first fetch, so one view instance
     * reads the cables at most once even when getInvalidPaths is also called.
     */
    private List paths = null;

    /**
     * Paths of the whole cluster; allPaths false keeps the faulted ones only.
     */
    public TransportTableView(View parent, String name, boolean allPaths) {
	// A null node name means no node filter in getPaths.
	this(parent, name, null, allPaths);
    }

    /**
     * Paths that have an endpoint on the given node.
     */
    public TransportTableView(View parent, String name, String nodeName,
	boolean allPaths) {
	super(parent, name);
	this.nodeName = nodeName;
	this.allPaths = allPaths;
	tableModel = new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/transport/paths.xml");
	registerChildren();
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

	// Headings Col0 to Col2 take the message keys transport.paths.TableHeading.0 to .2; the alarm
	// column has its own key.
	for (int i = 0; i < 3; i++) {
	    tableModel.setActionValue("Col" + i,
		"transport.paths.TableHeading." + i);
	}
	tableModel.setActionValue("ColAlarm",
	    "transport.paths.TableHeading.alarm");

	List rows = null;
	try {
	    rows = allPaths ? getPaths() : getInvalidPaths();
	} catch (IOException e) {
	    ((GenericViewBean) getParentViewBean())
		.forwardToCommunicationError(e);
	    // On a communication failure the parent page forwards to its error page, and no rows are
	    // written.
	    return;
	}
	for (Iterator i = rows.iterator(); i.hasNext();) {
	    TransportCommand.Path path = (TransportCommand.Path) i.next();
	    TransportCommand.Cable cable = path.getCable();
	    // The link values are the cable key and the adapter key of the first endpoint, which the
	    // handlers below read back.
	    tableModel.setValue(CHILD_EMBEDDED_CABLE_HREF, cable.getName());
	    tableModel.setValue(CHILD_EMBEDDED_ADAPTER_HREF,
		cable.getEndpoint1().getAdapterName());
	    tableModel.setValue("Text0",
		cable.getEndpoint1().getEndpointName());
	    tableModel.setValue("Text1",
		cable.getEndpoint2().getEndpointName());
	    tableModel.setValue("Alarm",
		new CCAlarmObject(path.isOnline() ? 5 : 2));
	    // Online takes precedence. A path that is not online shows waiting if isWaiting is true,
	    // otherwise faulted.
	    tableModel.setValue("Text2", path.isOnline() ?
		"transport.paths.online" : (path.isWaiting() ?
		"transport.paths.waiting" : "transport.paths.faulted"));
	    // A row is appended only between paths, so each following path fills a fresh row and no
	    // empty row is added after the last one.
	    if (i.hasNext()) {
		tableModel.appendRow();
	    }
	}
    }

    public void handleCableHrefRequest(RequestInvocationEvent event) {
	String kn = (String) getDisplayFieldValue(CHILD_EMBEDDED_CABLE_HREF);
	CablePropertiesViewBean vb = (CablePropertiesViewBean)
	    getViewBean(CablePropertiesViewBean.class);
	vb.setPageSessionAttribute(CablePropertiesViewBean.CABLE_KEY_NAME, kn);
	vb.forwardTo(getRequestContext());
    }

    public void handleAdapterHrefRequest(RequestInvocationEvent event) {
	String kn = (String) getDisplayFieldValue(CHILD_EMBEDDED_ADAPTER_HREF);
	AdapterPropertiesViewBean vb = (AdapterPropertiesViewBean)
	    getViewBean(AdapterPropertiesViewBean.class);
	vb.setPageSessionAttribute(AdapterPropertiesViewBean.ADAPTER_KEY_NAME, kn);
	vb.forwardTo(getRequestContext());
    }

    /**
     * The paths shown, fetched once per view instance
     */
    private List getPaths() throws IOException {
	if (paths != null) {
	    return paths;
	}
	List all = TransportCommand.getPaths(RequestManager.getRequestContext(),
	    SpmUtil.getClusterEndpoint(), true);
	paths = new ArrayList();
	for (Iterator i = all.iterator(); i.hasNext();) {
	    TransportCommand.Path path = (TransportCommand.Path) i.next();
	    TransportCommand.Cable cable = path.getCable();
	    // A cable is kept if the node part of either endpoint, the text before the first "/",
	    // equals the node. A junction endpoint has no node, so only an adapter end can match; for
	    // example, node1 keeps the cable node1/e0@0 - sw1@1.
	    if (nodeName == null || nodeName.equals(TransportNames.getNodeName(
		cable.getEndpoint1().getName())) || nodeName.equals(
		TransportNames.getNodeName(cable.getEndpoint2().getName()))) {
		paths.add(path);
	    }
	}
	return paths;
    }

    /**
     * The paths that are not online
     * @return List of TransportCommand.Path
     */
    public List getInvalidPaths() throws IOException {
	List invalid = new ArrayList();
	for (Iterator i = getPaths().iterator(); i.hasNext();) {
	    TransportCommand.Path path = (TransportCommand.Path) i.next();
	    // Waiting and faulted paths both count as not online.
	    if (!path.isOnline()) {
		invalid.add(path);
	    }
	}
	return invalid;
    }
}
