package com.sun.cluster.spm.node;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.StaticTextField;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.html.CCButton;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The base class for the views with the node header at the top of the page
 */
public class NodeHeaderView extends RequestHandlingViewBase {

    // Child View name constants
    public static final String CHILD_EVACUATE_BUTTON = "EvacuateButton";
    public static final String CHILD_STATIC_TEXT = "StaticText";
    public static final String CHILD_STATUSTEXT = "StatusText";
    public static final String CHILD_NODETEXT = "NodeText";
    public static final String CHILD_TELNETTEXT = "TelnetHost";
    public static final String CHILD_SUMMARY_ALARM_STATUS =
	"SummaryAlarmStatus";

    // The name of the node this view is for
    private String nodeName;

    /**
     * Defaults to false, so the three-argument constructor always leaves the Evacuate button
     * hidden.
     */
    private boolean enableEvacuate = false;

    /**
     * Filled lazily by getNodeMBean and then reused for the life of this view, by both the display
     * and the Evacuate handler.
     */
    private NodeMBean mbean;

    /**
     * Construct a node header view
     * @param owner the parent view
     * @param name my internal name
     * @param nodeName the name of the node this view is for
     */
    public NodeHeaderView(
	View owner,
	String name,
	String nodeName) {

	super(owner, name);
	this.nodeName = nodeName;

	// Registration never reads enableEvacuate, so running it before the four-argument constructor
	// sets that flag is harmless.
	registerChildren();
    }

    /**
     * Construct a node header view
     * @param owner the parent view
     * @param name my internal name
     * @param nodeName the name of the node this view is for
     * @param enableEvacuate true to enable the evacuate button
     */
    public NodeHeaderView(
	View owner,
	String name,
	String nodeName,
	boolean enableEvacuate) {

	this(owner, name, nodeName);
	this.enableEvacuate = enableEvacuate;
    }

    // Figure out if the Evacuate button should be visible
    public boolean beginEvacuateDisplay(ChildDisplayEvent event) {
	return enableEvacuate;
    }

    /**
     * Every name registered here must also be built by createChild. Each class object is loaded on
     * first use and cached in the static fields below.
     */
    protected void registerChildren() {

	registerChild(CHILD_EVACUATE_BUTTON,
	    ccButtonClass != null ? ccButtonClass : (ccButtonClass =
	    loadClass(ccButtonClassName)));
	registerChild(CHILD_SUMMARY_ALARM_STATUS,
	    ccAlarmClass != null ? ccAlarmClass : (ccAlarmClass =
	    loadClass(ccAlarmClassName)));
	registerChild(CHILD_STATIC_TEXT,
	    staticTextFieldClass != null ? staticTextFieldClass :
	    (staticTextFieldClass = loadClass(staticTextFieldClassName)));
	registerChild(CHILD_NODETEXT,
	    staticTextFieldClass != null ? staticTextFieldClass :
	    (staticTextFieldClass = loadClass(staticTextFieldClassName)));
	registerChild(CHILD_STATUSTEXT,
	    staticTextFieldClass != null ? staticTextFieldClass :
	    (staticTextFieldClass = loadClass(staticTextFieldClassName)));
	registerChild(CHILD_TELNETTEXT,
	    staticTextFieldClass != null ? staticTextFieldClass :
	    (staticTextFieldClass = loadClass(staticTextFieldClassName)));
    }

    /**
     * Builds the child registered under name, and any other name throws IllegalArgumentException.
     * The four text children all share the StaticTextField type.
     */
    protected View createChild(String name) {
	if (name.equals(CHILD_EVACUATE_BUTTON)) {
	    return (new CCButton(this, name, null));
	} else if (name.equals(CHILD_STATIC_TEXT) ||
		name.equals(CHILD_NODETEXT) ||
		name.equals(CHILD_STATUSTEXT) ||
		name.equals(CHILD_TELNETTEXT)) {
	    return (new StaticTextField(this, name, null));
	} else if (name.equals(CHILD_SUMMARY_ALARM_STATUS)) {
	    return (new CCAlarm(this, name, null));
	}

	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Set the value of the static text fields and the alarm status.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	((StaticTextField)getChild(CHILD_NODETEXT)).setValue(nodeName);

	// Set status icon and text
	try {
	    // Reuses the proxy if one was already obtained. If the lookup or any getter throws
	    // IOException, the page forwards to the communication error, and the node name set above
	    // remains set.
	    mbean = getNodeMBean();

	    boolean online = mbean.isOnline();

	    ((StaticTextField)getChild(CHILD_STATUSTEXT)).setValue(
		SpmUtil.getOnlineString(online, SpmUtil.getCCI18N()));
	    // The alarm is only set for an offline node. An online node leaves it untouched here.
	    if (!online) {
		((CCAlarm)getChild(CHILD_SUMMARY_ALARM_STATUS)).setValue(
		    new CCAlarmObject(2));
	    }

	    ((StaticTextField)getChild(CHILD_TELNETTEXT)).setValue(
		mbean.getPublicInetAddress());
	} catch (IOException e) {
	    ((GenericViewBean)getParentViewBean()).forwardToCommunicationError(
		"Unable to get node mbean " + nodeName, e);
	}
    }

    /**
     * Handle the Telnet button
     */
    public void handleTelnetButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	// Only redisplays the enclosing page; this handler runs no command.
	ViewBean vb = getParentViewBean();
	vb.forwardTo(getRequestContext());
    }

    /**
     * Handle the Evacuate button
     */
    public void handleEvacuateButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {

	GenericViewBean vb = (GenericViewBean)getParentViewBean();
	// The node name is the first message argument for both the success and the error text.
	String args[] = new String[] { nodeName };
	ExitStatus statuses[] = null;

	try {
	    statuses = getNodeMBean().evacuate();
	    vb.forwardToCommandResult(vb, vb.getCCI18N().getMessage(
		"nodes.evacuate.ok", args), statuses);
	} catch (CommandExecutionException e) {
	    vb.forwardToCommandResult(vb, vb.getCCI18N().getMessage(
		"nodes.evacuate.error", args), e);
	} catch (IOException e) {
	    vb.forwardToCommunicationError(
		"Unable to get node mbean " + nodeName, e);
	} catch (IllegalArgumentException e) {
	    // An IllegalArgumentException from the lookup or the evacuation is reported as the node
	    // having left the cluster.
	    vb.forwardToNoElementError(nodeName +
		" is no longer in the cluster", e);
	}
    }

    /**
     * Get the node mbean
     */
    private NodeMBean getNodeMBean()
	throws IOException {
	// The lookup happens once per view. Later calls return the cached proxy.
	if (mbean == null) {
	    mbean = (NodeMBean)MBeanModel.getMBeanProxy(getRequestContext(),
		SpmUtil.getClusterEndpoint(),
		nodeMBeanClass != null ? nodeMBeanClass :
		(nodeMBeanClass = loadClass(nodeMBeanClassName)), nodeName);
	}

	return (mbean);
    }

    /**
     * Load a class
     */
    static Class loadClass(String name) {
	try {
	    return (Class.forName(name));
	} catch (ClassNotFoundException e) {
	    // A missing class is rethrown as the unchecked NoClassDefFoundError, so callers declare no
	    // checked exception.
	    throw (new NoClassDefFoundError(e.getMessage()));
	}
    }

    /**
     * Each cache starts null and is set on first use. Two concurrent first uses both call
     * Class.forName and get the same class.
     */
    static Class ccButtonClass;
    static final String ccButtonClassName =
	"com.sun.web.ui.view.html.CCButton";
    static Class ccAlarmClass;
    static final String ccAlarmClassName = "com.sun.web.ui.view.alarm.CCAlarm";
    static Class staticTextFieldClass;
    static final String staticTextFieldClassName =
	"com.iplanet.jato.view.html.StaticTextField";
    static Class nodeMBeanClass;
    static final String nodeMBeanClassName =
	"com.sun.cluster.agent.node.NodeMBean";
}
