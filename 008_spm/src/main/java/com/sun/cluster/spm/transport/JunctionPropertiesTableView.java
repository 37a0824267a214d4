/*
 * Shows the properties of a single transport junction, chosen by the key name passed to the
 * constructor, as a two-column table of property names and values. Construction and child creation
 * follow the same pattern as the other table views: build the model from its XML descriptor, then
 * register the table and the model's children. On display, populateTableModel gets the junction
 * through the cached getJunction, sets a title that includes the junction name, and writes four
 * rows. An I/O failure forwards to the generic error page, and an IllegalArgumentException is
 * treated as "no such junction" and reported with a localized message that names the key.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;

/**
 * This class contains all the request handling methods for performing
 * various operations on the JunctionsTable contained in the jsp.
 */
public class JunctionPropertiesTableView extends RequestHandlingViewBase {

    /* Child Table View Definitions */
    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_PROPERTY_NAME = "Text0";
    public static final String CHILD_EMBEDDED_VALUE_NAME = "Text1";

    private CCActionTableModel tableModel = null; // extends TableModel
    /**
     * Used both to look up the junction and to fill in the not-found error message.
     */
    private String junctionKeyName = null;
    private JunctionMBean junction = null;

    public JunctionPropertiesTableView(
        View parent,
        String name,
	String junctionKeyName
    ) {
        super(parent, name);
	this.junctionKeyName = junctionKeyName;
        tableModel = createTableModel();
        registerChildren();
    }

    protected void registerChildren() {
        registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
        tableModel.registerChildren(this);
    }

    protected View createChild(
        String name
    ) {
        if (name.equals(CHILD_ACTION_TABLE)) {
            return new CCActionTable(this, tableModel, name);
        } else if (tableModel.isChildSupported(name)) {
            return (tableModel.createChild(this, name));
        } else {
            throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");
        }
    }

    public void beginDisplay(
	DisplayEvent event
    ) throws
	ModelControlException {
	super.beginDisplay(event);
        populateTableModel(tableModel);
    }

    private CCActionTableModel createTableModel() {
        CCActionTableModel model =
            new CCActionTableModel(RequestManager.getRequestContext()
                .getServletContext(),
                "/jsp/transport/junctionProperties.xml");
        return model;
    }

    private void populateTableModel(CCActionTableModel model) {
        // This local shadows the field, which getJunction still fills as its cache.
        JunctionMBean junction;
        try {
            junction = getJunction();
        } catch (IOException e) {
            getGenericViewBean().forwardToError(e);
            return;
        } catch (IllegalArgumentException e) {
            String msg = SpmUtil.getCCI18N().getMessage(
                "transport.junctions.noelement.error",
                new String[] { junctionKeyName });
	    getGenericViewBean().forwardToNoElementError(msg, e);
            return;
        }
	// The enabled state is shown as localized yes/no text built here, not as a label key.
	String yes = SpmUtil.getCCI18N().getMessage("yesValue");
        String no = SpmUtil.getCCI18N().getMessage("noValue");
	String name = TransportNames.getJunctionName(junction);
	// Passed into the title message so that the junction name appears in the table heading.
	String[] param = {name}; // for table title
        // The order must match the row label keys field0 to field3: name, type, enabled, ports.
        String[] fields = {
                name,
                junction.getType(),
                junction.isEnabled() ? yes : no,
                TransportNames.getJunctionPortsAsString(junction)
        };
        model.setTitle(SpmUtil.getCCI18N().getMessage(
	    "transport.junctions.properties.TableTitle", param));
        model.setActionValue("Col0",
	    "transport.junctions.properties.TableHeading.0");
        model.setActionValue("Col1",
	    "transport.junctions.properties.TableHeading.1");
        for (int i = 0; i < fields.length; i++) {
            // The first value goes into the current row, and each later one appends a row first,
            // giving exactly four rows.
            if (i != 0) {
                model.appendRow();
            }
            model.setValue(CHILD_EMBEDDED_PROPERTY_NAME,
		"transport.junctions.properties.field" + i);
            model.setValue(CHILD_EMBEDDED_VALUE_NAME, fields[i]);
	}
    }

// -- CALLBACK UTILITIES METHODS ------------------------------------------
    private GenericViewBean getGenericViewBean() {
        return (GenericViewBean) getParentViewBean();
    }

    public JunctionMBean getJunction() throws
	IOException, IllegalArgumentException {
        // Once set, the cached junction is reused; only a null cache causes a new fetch.
        if (junction != null)
            return junction;
        junction = TransportCommand.getJunction(
                RequestManager.getRequestContext(),
                SpmUtil.getClusterEndpoint(), true, junctionKeyName);
        return junction;
    }
}
