package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmRbac;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * display the cluster node array information
 */
public class NodeInfoView extends RequestHandlingViewBase {

    // child view ids and associated static variables
    public static final String CHILD_ACTION_TABLE = "Table";
    /**
     * Display field holding the node name. handleNodeHrefRequest reads it to choose the node to
     * show.
     */
    public static final String NODE_HREF = "NodeHref";

    // number of heading columns in the node table
    private static final int NODE_TABLE_COLUMN = 5;

    // table related attributes
    private static final String I18N_COLUMN_PREFIX =
	"nodes.nodetable.heading";

    // backing model and display data source
    private CCActionTableModel model = null;

    /**
     * Fixed at construction and applied on every display.
     */
    private boolean onlyOffline = false;

    /**
     * create the retrival view
     * @param parent reference to the parent view
     * @param name my name
     */
    public NodeInfoView(View parent, String name) {

	// Uses the default table model and lists every node.
	this(parent, name, "/jsp/node/nodeTable.xml", false);
    }

    /**
     * create the retrival view
     * @param parent reference to the parent view
     * @param name my name
     * @param modelPath name of the table xml model file
     * @param onlyOffline true to display only offline nodes
     */
    public NodeInfoView(View parent, String name, String modelPath,
	boolean onlyOffline) {

	super(parent, name);
	this.onlyOffline = onlyOffline;
	// The model must exist before registerChildren, because that method also registers the model's
	// own children.
	model = createModel(modelPath);	// create the data model
	registerChildren();
    }

    /**
     * register the child view
     */
    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE,
	    ccActionTableClass != null ? ccActionTableClass :
	    (ccActionTableClass = loadClass(ccActionTableClassName)));
	model.registerChildren(this);
    }

    /**
     * The action table is built on this view's model. Other names go to the model if it supports
     * them, and unknown names throw.
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, model, name);
	} else if (model.isChildSupported(name)) {
	    return model.createChild(this, name);
	} else {
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
    }


    /**
     * set static fields with the value, called when displaying this view
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);
	// The model is refilled with fresh MBean data on every display.
	populateModel(model, onlyOffline);
    }

    /**
     * handle node HREF request, called when the HREF is pressed
     */
    public void handleNodeHrefRequest(RequestInvocationEvent event) {

	// retrieve the node name from the display table
	String nodeName = (String)getDisplayFieldValue(NODE_HREF);

	// forward to another ViewBean
	ViewBean vb = getViewBean(nodeDetailViewBeanClass !=
	    null ? nodeDetailViewBeanClass : (nodeDetailViewBeanClass =
	    loadClass(nodeDetailViewBeanClassName)));
	// The detail page reads the chosen node from the page session attribute "node".
	vb.setPageSessionAttribute("node", nodeName);
	vb.forwardTo(getRequestContext());
    }

    /**
     * create the table model
     * @param modelPath Path to the model file
     */
    private CCActionTableModel createModel(String modelPath) {
	CCActionTableModel model = new CCActionTableModel(
	    getRequestContext().getServletContext(), modelPath);

	// set the value of header column
	for (int i = 0; i < NODE_TABLE_COLUMN; i++) {
	    // Keys run from nodes.nodetable.heading0 to heading4 for columns Col0 to Col4.
	    model.setActionValue(
		"Col" + i, I18N_COLUMN_PREFIX + i);
	}
	model.setActionValue("ColAlarm", "nodes.nodetable.heading.alarm");
	model.setActionValue("ColSeverity", "nodes.nodetable.heading.severity");

	return model;
    }

    /**
     * populate the value of model
     * @param model instance of CCActionTableModel
     * @param onlyOffline true to display only offline nodes
     */
    private void populateModel(
	CCActionTableModel model,
	boolean onlyOffline) {

	List mbeans;
	try {
	    mbeans = MBeanModel.getMBeanProxies(getRequestContext(),
		SpmUtil.getClusterEndpoint(),
		nodeMBeanClass != null ? nodeMBeanClass :
		(nodeMBeanClass = loadClass(nodeMBeanClassName)),
		true, null);
	} catch (IOException e) {
	    e.printStackTrace();
	    // On a lookup failure the stack trace is printed, the table keeps its current contents and
	    // the page still renders.
	    return;
	}

	NodeMBean mbean;
	Iterator i = mbeans.iterator();

	while (i.hasNext()) {
	    mbean = (NodeMBean)i.next();

	    // Taken together, this condition skips online nodes only when onlyOffline is set.
	    if (onlyOffline && (!onlyOffline || mbean.isOnline())) {
		continue;
	    }

	    // If we're past the first row in the table then append a row
	    if (model.getNumRows() != 0) {
		model.appendRow();
	    }

	    // Column 0 is name
	    model.setValue("Text0", mbean.getName());

	    // Column 1 is private hostname
	    if (SpmRbac.isNetworkRbacAuthorized(
		getParentViewBean().getRequestContext())) {
		model.setValue("Text1", mbean.getPrivateHostname());
	    } else {
		// Without network authorization the column shows the string status.unauthorized instead of
		// the hostname.
		model.setValue("Text1", "status.unauthorized");
	    }

	    // Column 2 is status - based on whether node is online or offline
	    model.setValue("Text2",
		SpmUtil.getOnlineString(mbean.isOnline(), SpmUtil.getCCI18N()));

	    // Column 3 is the name of the node to show details for
	    model.setValue("NodeHref", mbean.getName());

	    // Alarm column - critical if node is offline, normal otherwise
	    model.setValue("AlarmStatus", new CCAlarmObject(mbean.isOnline() ?
		5 : 2));
	}
    }

    /**
     * load a class
     */
    static Class loadClass(String name) {
	try {
	    return (Class.forName(name));
	} catch (ClassNotFoundException e) {
	    // A missing class is rethrown as the unchecked NoClassDefFoundError.
	    throw (new NoClassDefFoundError(e.getMessage()));
	}
    }

    /**
     * Each cache starts null and is filled by loadClass on first use.
     */
    static Class ccActionTableClass;
    static final String ccActionTableClassName =
	"com.sun.web.ui.view.table.CCActionTable";
    static Class nodeDetailViewBeanClass;
    static final String nodeDetailViewBeanClassName =
	"com.sun.cluster.spm.node.NodeDetailViewBean";
    static Class nodeMBeanClass;
    static final String nodeMBeanClassName =
	"com.sun.cluster.agent.node.NodeMBean";

}
