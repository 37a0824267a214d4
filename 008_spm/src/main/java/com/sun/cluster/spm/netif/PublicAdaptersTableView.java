package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View holding the table of public adapters.
 */
public class PublicAdaptersTableView extends RequestHandlingViewBase {


    // Children definitions
    public static final String CHILD_ACTION_TABLE = "Table";	// NOI18N
    public static final String CHILD_EMBEDDED_ADAPTER_HREF = "AdapterHref";	// NOI18N
    public static final String CHILD_EMBEDDED_ADAPTER_NAME = "Text0"; 	// NOI18N
    public static final String CHILD_EMBEDDED_IPMPGROUP_HREF = "IpmpGroupHref"; 	// NOI18N
    public static final String CHILD_EMBEDDED_IPMPGROUP_NAME  = "Text1"; 	// NOI18N
    public static final String CHILD_EMBEDDED_IPVERSION_NAME = "Text2";	// NOI18N

    
    private  CCActionTableModel tableModel = null;
    private  String nodeName = null;
    /**
     * Filled on the first successful getAdapters call and reused by the table and by
     * getFaultedAdapters, so one display issues the adapter command once.
     */
    private  List adapters = null;

    /**
     * Constructor
     *
     * @param parent Parent view
     * @param name Child view name
     * @param nodeName name of the node
     */
    public PublicAdaptersTableView(
        View parent,
        String name,
        String nodeName
    ) {
        // super must run first because createTableModel, called next, reaches the request context
        // through the parent view bean. The table model must exist before registerChildren, which
        // calls tableModel.registerChildren(this).
        super(parent, name);

	// Get the node name
	this.nodeName = nodeName;

        // Create the table model
        tableModel = createTableModel();

	// Register children
	registerChildren();
    }

    /**
     * Register child component
     */
    protected void  registerChildren() {
        // Internal child
        registerChild(CHILD_ACTION_TABLE, (ccActionTableClass == null) ?
                        (ccActionTableClass = classForName("com.sun.web.ui.view.table.CCActionTable")) : ccActionTableClass);
        // Children defined in the model
        tableModel.registerChildren(this);
    }   

    /**
     * Create child component
     * 
     * @param name child component name
     */
    protected View createChild(
        String name
    ) {
        // Table
        if (name.equals(CHILD_ACTION_TABLE)) {
            return new CCActionTable(this, tableModel, name);
        } else if (tableModel.isChildSupported(name)) {
	// Children defined in the model
            return tableModel.createChild(this, name);
        } else
            throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Handle begin display event
     * 
     * @param event display event
     */
    public void  beginDisplay(
        DisplayEvent event
    ) throws ModelControlException {        
        super.beginDisplay(event);
        populateTableModel(tableModel);
    }
        
        
    /**
     * Create Table Model
     */
    private  CCActionTableModel createTableModel() {
       return new CCActionTableModel(getGenericViewBean().getRequestContext().getServletContext(),
                                     "/jsp/netif/publicAdapters.xml"); // NOI18N
    }


    /**
     * Populate table model with data
     * 
     * @param model table model
     */
    private  void populateTableModel(
        CCActionTableModel model
    ) {
        // 1. Set column headings
	for(int i = 0; i < 5; i++) {
            // The unary plus leaves i an int, so this builds "Col0" to "Col4". For example, i = 2
            // maps "Col2" to the heading key "netif.publicAdapters.TableHeading.2".
            model.setActionValue("Col" + + i, "netif.publicAdapters.TableHeading." + i);		// NOI18N
 	}
	model.setActionValue("ColAlarm", "netif.publicAdapters.TableHeading.alarm");	// NOI18N

        // 2. Populate the model
	//   If the adapters can't be retrieved, simply return
	Object obj = null;
        // Any failure fetching adapters leaves the headings set but adds no rows; the exception is
        // dropped.
        try {
	    obj = getAdapters();
        } catch (Exception ex) {
            return;
        }
	Iterator iterator = ((List)obj).iterator();
	while (iterator.hasNext()) {
	    NodeAdapterMBean adapter = (NodeAdapterMBean)iterator.next();

            // Values go into the current row; the model starts positioned on a row, so the first
            // adapter needs no appendRow.
            model.setValue(CHILD_EMBEDDED_ADAPTER_HREF, adapter.getName());
            model.setValue(CHILD_EMBEDDED_ADAPTER_NAME, adapter.getInterfaceName());
            // The href value is the reference name built from this view's node and the adapter's
            // group. handleIpmpGroupHrefRequest forwards it unchanged as the IPMP group key.
            model.setValue(CHILD_EMBEDDED_IPMPGROUP_HREF, NetifNames.getIpmpGroupReferenceName(nodeName, adapter.getIpmpGroup()));
            model.setValue(CHILD_EMBEDDED_IPMPGROUP_NAME, adapter.getIpmpGroup());
            // getIPVersions runs two commands per adapter on every display.
            model.setValue(CHILD_EMBEDDED_IPVERSION_NAME, getIPVersions(adapter));
            model.setValue("Alarm", NetifNames.getAdapterAlarmStatus(adapter));	// NOI18N
            model.setValue("Text3", NetifNames.getAdapterStatus(adapter));	// NOI18N
            model.setValue("Text4", NetifNames.getAdapterMode(adapter));	// NOI18N
	    // A row is appended only when another adapter follows, so no empty trailing row is left.
	    // Three adapters give two appends; an empty list gives none.
	    if (iterator.hasNext()) {
	        model.appendRow();
	    }
        }
    }


    /**
     * Handle IPMP group reference link request
     */
    public  void  handleIpmpGroupHrefRequest(
        RequestInvocationEvent event
    ) {
        String ipmpgroupKey = (String) getDisplayFieldValue(CHILD_EMBEDDED_IPMPGROUP_HREF);
  	// The class lookup is cached in a static field. Concurrent first calls may both look it up,
  	// but both store the same Class.
  	PublicInterfaceStatusViewBean view = (PublicInterfaceStatusViewBean) 
            getViewBean((publicInterfaceStatusViewBeanClass == null) ?
                            (publicInterfaceStatusViewBeanClass = classForName("com.sun.cluster.spm.netif.PublicInterfaceStatusViewBean")) :
                            publicInterfaceStatusViewBeanClass);
	// PublicInterfaceStatusViewBean reads this attribute back with recoverStringAttribute to build
	// its container view.
	view.setPageSessionAttribute(PublicInterfaceStatusViewBean.IPMPGROUP_KEY_NAME, ipmpgroupKey);
	view.forwardTo(getRequestContext());
    }


    /**
     * Handle adapter reference link request
     */
    public  void  handleAdapterHrefRequest(
        RequestInvocationEvent event
    ) {
        String adapterKey  = (String) getDisplayFieldValue(CHILD_EMBEDDED_ADAPTER_HREF);
    	PublicAdapterPropertiesViewBean view = (PublicAdapterPropertiesViewBean) 
	    getViewBean((publicAdapterPropertiesViewBeanClass == null) ?
			    (publicAdapterPropertiesViewBeanClass = classForName("com.sun.cluster.spm.netif.PublicAdapterPropertiesViewBean")) :
			    publicAdapterPropertiesViewBeanClass);
	view.setPageSessionAttribute(PublicAdapterPropertiesViewBean.ADAPTER_KEY_NAME, adapterKey);
	view.forwardTo(getRequestContext());
    }


    /**
     * Get GenericViewBean
     */
    private GenericViewBean getGenericViewBean() {
	// The parent view bean must be a GenericViewBean, or this cast throws ClassCastException.
	return (GenericViewBean)getParentViewBean();
    }


    /**
     * Get Adapter List
     */
    public List getAdapters() throws
	IOException,
        IllegalArgumentException {

	// Adapter list already available
	if (adapters != null)
	    return adapters;

	// Only a non-null result is cached. If the command throws, nothing is stored and the next call
	// tries again.
	adapters = NetifCommand.getNetifAdapters(getRequestContext(), nodeName, true, null);
	return adapters;
    }


    /**
     * Get faulted adapters
     */
    public List getFaultedAdapters() throws
	IOException,
        IllegalArgumentException {
	// This reuses the cached list, so no extra command is run, and the result keeps the order of
	// getAdapters.
	List adapterList = getAdapters();
	List faultedList = new ArrayList();

	for (Iterator i = adapterList.iterator(); i.hasNext(); ) {
            NodeAdapterMBean adapter = (NodeAdapterMBean)i.next();
	    if (NetifNames.isFaultedAdapter(adapter)) {
		faultedList.add(adapter);
	    }
	}
	return faultedList;
    }


    /**
     * Get IP Versions
     */
    public String getIPVersions(NodeAdapterMBean adapter) {

	// This stays empty when neither flag is set or when reading the flags fails.
	String result = new String("");

	// Get interface name and node
        String interfaceName = adapter.getInterfaceName();
	// This local shadows the field: flags are read on the adapter's own node.
	String nodeName = adapter.getNodeName();

	// Get IP versions
	boolean isIpv4 = false;
	boolean isIpv6 = false;
        // An IOException is ignored. If the IPv6 check fails after the IPv4 check succeeded, the
        // result shows IPv4 only.
        try {
	    isIpv4 = NetifCommand.isFlagIPV4(getRequestContext(), nodeName, interfaceName);
	    isIpv6 = NetifCommand.isFlagIPV6(getRequestContext(), nodeName, interfaceName);
        } catch (IOException ioe) {
        }
        if (isIpv4) {
	    if (isIpv6) {
	        result = SpmUtil.getCCI18N().getMessage("netif.publicAdapters.ipboth");
	    } else {
	        result = SpmUtil.getCCI18N().getMessage("netif.publicAdapters.ipv4");
	    }
	} else if (isIpv6) {
	    result = SpmUtil.getCCI18N().getMessage("netif.publicAdapters.ipv6");
	}
	return result;
    }


    // Class variables
    private static Class ccActionTableClass;			// class of child CHILD_ACTION_TABLE
    private static Class publicInterfaceStatusViewBeanClass;	// class of public interface status view bean
    private static Class publicAdapterPropertiesViewBeanClass;	// class of public adapter properties view bean

    /**
     * Get class for given class name
     */
    static Class classForName(
        String className
    ) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so the lazy class lookups need no
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
