/*
 * Lists the cluster's transport cables in an action table whose layout comes from an XML
 * descriptor, and sends a click on a cable's link to the cable properties page. The constructor
 * builds the table model and then registers the table along with the model's own children;
 * createChild later builds each child on demand by name. On every display, beginDisplay fills the
 * model from getCables, which fetches the list once and caches it in the view. If the fetch fails
 * with an I/O error, the parent page is sent to the communication error page instead.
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
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains all the request handling methods for performing
 * various operations on the CablesTable contained in the jsp.
 */
public class CablesTableView extends RequestHandlingViewBase {

    /* Child Table View Definitions */
    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_EMBEDDED_CABLE_HREF = "CableHref";
    public static final String CHILD_EMBEDDED_CABLE_NAME = "Text0";
    public static final String CHILD_EMBEDDED_CABLE_STATUS = "Text1";
    public static final String CHILD_EMBEDDED_CABLE_ALARM = "Alarm";

    private CCActionTableModel tableModel = null; // extends TableModel
    /**
     * Cache filled by getCables; the local variable in populateTableModel shadows it, but
     * getCables still writes here.
     */
    private List cables = null;

    public CablesTableView(
        View parent,
        String name
    ) {
        super(parent, name);
        // The model must exist before registerChildren runs, because registerChildren hands it
        // this view.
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
        // Only the table itself is built here; embedded fields such as CableHref come from the
        // model, and any other name is rejected.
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
                "/jsp/transport/cables.xml");
        return model;
    }

    private void populateTableModel(CCActionTableModel model) {

	// Sets resource keys for the two column headers, Col0 and Col1.
	for (int i = 0; i < 2; i++) {
	    model.setActionValue("Col" + i,
		"transport.cables.TableHeading." + i);
	}

        List cables = null;
	try {
	    cables = getCables();
        } catch (IOException e) {
            // Returns right after forwarding, so no rows are written.
            getGenericViewBean().forwardToCommunicationError(e);
            return;
	}
        for (Iterator i = cables.iterator(); i.hasNext();) {
            TransportCommand.Cable cable =
                (TransportCommand.Cable) i.next();
            String cableKeyName = cable.getName();

            model.setValue(
		CHILD_EMBEDDED_CABLE_HREF, cableKeyName);
            model.setValue(
		CHILD_EMBEDDED_CABLE_NAME, cable.getCableName());
            // Stores a label key rather than displayed text: "yesLabel" for enabled cables and
            // "noLabel" otherwise.
            if (cable.isEnabled()) {
                model.setValue(
                    CHILD_EMBEDDED_CABLE_STATUS, "yesLabel");
            } else {
                model.setValue(
                    CHILD_EMBEDDED_CABLE_STATUS, "noLabel");
            }

            // A row is appended only when another cable follows, so no blank row is left at the
            // end: with three cables, the first fills the current row and appends happen after the
            // first and second, giving three rows.
            if (i.hasNext()) {
                model.appendRow();
            }
        }
    }

 // -- CALLBACK METHODS --------------------------------------------------
    public void handleCableHrefRequest(RequestInvocationEvent event) {
        // The href value is the cable's getName() key written by populateTableModel, not its
        // display name.
        String kn =
            (String) getDisplayFieldValue(CHILD_EMBEDDED_CABLE_HREF);
        CablePropertiesViewBean vb = (CablePropertiesViewBean)
            getViewBean(CablePropertiesViewBean.class);
        // The key reaches the properties page through a page session attribute stored under
        // CABLE_KEY_NAME.
        vb.setPageSessionAttribute(CablePropertiesViewBean.CABLE_KEY_NAME, kn);
        vb.forwardTo(getRequestContext());
    }

// -- CALLBACK UTILITIES METHODS ------------------------------------------
    private GenericViewBean getGenericViewBean() {
        return (GenericViewBean) getParentViewBean();
    }

    public List getCables() throws IOException {
        // The list is fetched again only while the cache is null.
        if (cables == null) {
            cables = TransportCommand.getCables(
                RequestManager.getRequestContext(),
                SpmUtil.getClusterEndpoint(), true);
        }
        return cables;
    }
}
