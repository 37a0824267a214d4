/*
 * Shows one cable's properties as a two-column action table. The constructor stores the cable key
 * and builds the table model from an XML descriptor before registering children. At display time
 * the cable is fetched once and cached, and its values fill four name/value rows. A failed lookup
 * or a communication failure forwards the parent page to an error view instead of filling the
 * table.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

/*
 * This class displays the properties table for a given cable.
 */

public class CablePropertiesTableView extends RequestHandlingViewBase {

    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_PROPERTY_NAME = "Text0";
    public static final String CHILD_EMBEDDED_VALUE_NAME = "Text1";

    private CCActionTableModel tableModel = null;
    /**
     * Key passed to TransportCommand.getCable and shown in the no-element error message.
     */
    private String cableKeyName = null;
    /**
     * Cached cable; stays null until the first getCable call succeeds.
     */
    private TransportCommand.Cable cable = null;

   /**
     * Constructor that creates CablePropertiesTableView object.
     */
    public CablePropertiesTableView(View parent, String name, String cableName) {
	super(parent, name);
	this.cableKeyName = cableName;
	// The model must exist before registerChildren, which asks it to register the table's children
	// on this view.
	tableModel = createTableModel();
	registerChildren();
    }

    /**
     * Regsiter table view.
     */
    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

    /**
     * Create table view.
     */
    protected View createChild(String name) {
	View child = null;
	if (name.equals(CHILD_ACTION_TABLE)) {
            child = new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
            child = tableModel.createChild(this, name);
        } else {
            throw new IllegalArgumentException(
		"Invalid child name ["+name+"]");
        }
	return child;
    }

    // Operation methods

    /**
     * Display event method.
     * <p>
     *
     * @param event Display event.
     * @throws ModelControlException if thrown by a child viewbean's
     *		<code>setDefaultModel()</code> method.
     */
    public void beginDisplay(DisplayEvent event)
	    throws ModelControlException {

	// Delegate to superclass first
	super.beginDisplay(event);
	populateTableModel(tableModel);
    }

    /**
     * Create table model.
     */
    private CCActionTableModel createTableModel() {
        return new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
                "/jsp/transport/cableProperties.xml");
    }

    /*
     * Populates the table with the properties of the cable.
     */
    private void populateTableModel(CCActionTableModel model) {

	TransportCommand.Cable aCable = null;
	try {
	    // The catch below treats an IllegalArgumentException from the lookup as the cable not
	    // existing.
	    aCable = getCable();
	} catch (IllegalArgumentException e) {
	    String msg = SpmUtil.getCCI18N().getMessage(
		"transport.cables.noelement.error",
		new String[] {cableKeyName});
	    getGenericViewBean().forwardToNoElementError(msg, e);
	    return;
	} catch (IOException e) {
	    getGenericViewBean().forwardToCommunicationError(e);
	    return;
	}

	// Localized labels used for the enabled flag in the last row.
	String yes = (SpmUtil.getCCI18N().getMessage("yesValue"));
	String no = (SpmUtil.getCCI18N().getMessage("noValue"));

	String name = aCable.getCableName();
	String[] messageParams = new String[] {name};
	model.setTitle(SpmUtil.getCCI18N().getMessage(
		"transport.cables.properties.TableTitle", messageParams));

	model.setActionValue("Col0", "transport.cables.properties.TableHeading.0");
	model.setActionValue("Col1", "transport.cables.properties.TableHeading.1");

	// Order must match the field keys field0 to field3: cable name, first endpoint, second
	// endpoint, enabled.
	String[] values = new String[] {  name,
					  aCable.getEndpoint1().getEndpointName(),
					  aCable.getEndpoint2().getEndpointName(),
					  (aCable.isEnabled())?yes:no};

	// The model already has one row, so rows are appended only from the second value on; four
	// values give three appendRow calls. Each setValue pair writes to the current row.
	for (int i = 0; i < values.length; i++) {
	    if (i != 0) {
		model.appendRow();
	    }
	    model.setValue(CHILD_EMBEDDED_PROPERTY_NAME,
			   "transport.cables.properties.field" + i);
	    model.setValue(CHILD_EMBEDDED_VALUE_NAME,
			   values[i]);
	}
    }

    /*
     * Retrieve the generic viewbean related to this view page.
     * @return A reference to the viewbean.
     */
    private GenericViewBean getGenericViewBean() {
	// Assumes the enclosing page is a GenericViewBean, since its error-forwarding methods are
	// needed.
	return (GenericViewBean) getParentViewBean();
    }

    /**
     * Returns the cable, retrieving it on first use.
     */
    public TransportCommand.Cable getCable() throws IOException,
	    IllegalArgumentException {
	// Returns the cached cable so repeated calls on this view make no further remote lookup.
	if (cable != null)
	    return cable;
	cable = TransportCommand.getCable(RequestManager.getRequestContext(),
					   SpmUtil.getClusterEndpoint(), true, cableKeyName);
	return cable;
    }
}
