/*
 * Builds a two-column property table for one cluster transport adapter, shown through a
 * CCActionTable child whose model is laid out by an XML file. The constructor creates the model
 * before registering children, and createChild hands out either the table or the model's embedded
 * text fields. Each display calls populateTableModel, which gets the adapter MBean through
 * getAdapter, which looks it up once by key and caches it in a field. A failed lookup forwards the
 * parent view bean to an error page instead of filling rows.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.transport.ClusterAdapterMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.Map;

public class AdapterPropertiesTableView extends RequestHandlingViewBase {

    // Children
    public static final String CHILD_ACTION_TABLE = "Table";
    /**
     * Per-row embedded text children: populateTableModel writes the property label key into Text0
     * and the matching value into Text1.
     */
    public static final String CHILD_EMBEDDED_PROPERTY_NAME = "Text0";
    public static final String CHILD_EMBEDDED_VALUE_NAME = "Text1";

    private CCActionTableModel tableModel = null;
    private boolean privateAdapter = true;
    private String adapterKeyName = null;
    /**
     * Cache for getAdapter; it stays null until a lookup succeeds.
     */
    private ClusterAdapterMBean adapter = null;

    public AdapterPropertiesTableView(
	View parent,
	String name,
	String adapterKeyName) {
	super(parent, name);
	this.adapterKeyName = adapterKeyName;
	// The model must exist before registerChildren runs, because that method delegates to
	// tableModel.registerChildren.
	tableModel = createTableModel();
	registerChildren();
    }

    public AdapterPropertiesTableView(
	View parent,
	String name,
	String adapterKeyName,
	boolean privateAdapter) {
	this(parent, name, adapterKeyName);
	this.privateAdapter = privateAdapter;
    }

    /**
     * Register child views.
     */
    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

    /**
     * Create child views. This method is called when an attempt is made to access an unregistered
     * child.
     *
     * @param name child name
     * @return requested child view
     */
    protected View createChild(String name) {
	// The table itself is matched first; any other name is offered to the model, and a name
	// neither knows is rejected.
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    return tableModel.createChild(this, name);
	} else {
	    throw new IllegalArgumentException("Invalid child name [" + name + "]");
	}
    }

    /**
     * The display callback method.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);

	// Rows are filled at display time, so the adapter data is read when the page renders, not when
	// the view is built.
	populateTableModel(tableModel);
    }

    /**
     * Create the table model
     */

    private CCActionTableModel createTableModel() {
	return new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/transport/adapterProperties.xml");
    }

    /**
     * Populate the table model with data
     */

    private void populateTableModel(CCActionTableModel model) {
	ClusterAdapterMBean adapter = null;

	// An IllegalArgumentException from the lookup is reported as no adapter with this key, and an
	// IOException as a communication failure; both return before any row is written.
	try {
	    adapter = getAdapter();
	} catch (IllegalArgumentException e) {
	    String msg = SpmUtil.getCCI18N().getMessage(
		"transport.adapters.noelement.error",
		new String[] {adapterKeyName});
	    getGenericViewBean().forwardToNoElementError(msg, e);
	    return;
	} catch (IOException e) {
	    getGenericViewBean().forwardToCommunicationError(e);
	    return;
	}

	// Localized yes/no strings, used only to show whether the adapter is enabled.
	String yes = SpmUtil.getCCI18N().getMessage("yesValue");
	String no = SpmUtil.getCCI18N().getMessage("noValue");
	String[] args = { adapter.getInterfaceName() };

	tableModel.setTitle(SpmUtil.getCCI18N().getMessage(
	    "transport.adapters.properties.TableTitle",
	    args));

	tableModel.setActionValue("Col0", "transport.adapters.properties.TableHeading.0");
	tableModel.setActionValue("Col1", "transport.adapters.properties.TableHeading.1");

	Map attributes = adapter.getAttributes();
        Object vlanIdObject = attributes.get("vlan_id");

        // The vlan_id row is displayed only when the attribute is
        // present and its value is not zero.
        String vlan_id = null;
        if (vlanIdObject != null) {
            vlan_id = vlanIdObject.toString();
        }

        String propValues[];
        // Thirteen rows are always shown, and a fourteenth is added for a nonzero vlan_id; for
        // example, vlan_id 5 gives 14 rows, while an absent value or 0 gives 13.
        if ((vlan_id != null) && !vlan_id.equals("0")) {
            propValues = new String[14];
        } else {
            propValues = new String[13];
        }
        // Interface Name
	propValues[0] = adapter.getInterfaceName();

	// The name of the node to which this adapter belongs.
	propValues[1] = adapter.getNodeName();

	// The state of the adapter
	propValues[2] = adapter.isEnabled() ? yes:no;

	// The type of the adapter
	propValues[3] = adapter.getType();

	// Lazy  Free
	propValues[4] = attributes.get("lazy_free").toString();

	// Timeout
	propValues[5] = attributes.get("dlpi_heartbeat_timeout").toString();

	// Heartbeat Quantum
	propValues[6] = attributes.get("dlpi_heartbeat_quantum").toString();

	// Network Bandwidth
	propValues[7] = attributes.get("network_bandwidth").toString();

	// Bandwidth
	propValues[8] = attributes.get("bandwidth").toString();

	// Network mask
	propValues[9] = (adapter.getNetmask() != null) ? adapter.getNetmask() : "undefinedProperty";

	// IP Address
	propValues[10] = (adapter.getIpAddress() != null) ? adapter.getIpAddress() : "undefinedProperty";

	// IPv6 Address
	propValues[11] = (adapter.getIpv6Address() != null) ? adapter.getIpv6Address() : "undefinedProperty";

	// Adapter Ports
	propValues[12] = (adapter.getPorts() != null) ? TransportNames.getAdapterPortsAsString(adapter) : "undefinedProperty";

        // Only the longer array has index 13, which holds the VLAN value string.
        if (propValues.length == 14) {
            propValues[13] = vlan_id;
        }

	// Row 0 is written into the model's current row without appendRow, and every later index
	// appends a row first. Each label key is built from the index, so j = 9 uses
	// transport.adapters.properties.field9, and the order of propValues must match those keys.
	for (int j = 0; j < propValues.length; j++) {
	    if (j != 0)
		tableModel.appendRow();

	    tableModel.setValue(CHILD_EMBEDDED_PROPERTY_NAME,
				"transport.adapters.properties.field" + j);
	    tableModel.setValue(CHILD_EMBEDDED_VALUE_NAME, propValues[j]);
	}
    }

    private GenericViewBean getGenericViewBean() {
	// The cast fails with a ClassCastException if the parent view bean is not a GenericViewBean.
	return (GenericViewBean)getParentViewBean();
    }


    public ClusterAdapterMBean getAdapter() throws IOException,
	IllegalArgumentException {
	// Once an adapter is cached, later calls on this view skip the remote lookup.
	if (adapter != null) {
	    return adapter;
	}
	// Looks up the adapter by adapterKeyName through the current request context and cluster
	// endpoint; if it throws, nothing is cached and the exception reaches the caller.
	adapter = TransportCommand.getAdapter(
            RequestManager.getRequestContext(),
            SpmUtil.getClusterEndpoint(), false, adapterKeyName );
	return adapter;
    }
}
