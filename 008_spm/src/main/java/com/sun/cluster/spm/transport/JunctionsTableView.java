/*
 * Renders the cluster's transport junctions as an action table whose layout comes from
 * junctions.xml, and fills one row per junction each time the view begins display. The junction
 * list is fetched from the cluster endpoint at most once per view instance and then reused. A
 * failed fetch sends the parent page to its communication error display instead of filling rows.
 * Clicking a junction's link reads that row's name and forwards to the junction properties page
 * with the name stored in its page session.
 */
package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

public class JunctionsTableView extends RequestHandlingViewBase {
    public static final String CHILD_ACTION_TABLE =
	"Table";
    public static final String CHILD_EMBEDDED_JUNCTION_HREF =
	"JunctionHref";
    public static final String CHILD_EMBEDDED_JUNCTION_NAME =
	"Text0";
    public static final String CHILD_EMBEDDED_JUNCTION_TYPE =
	"Text1";
    public static final String CHILD_EMBEDDED_JUNCTION_STATUS =
	"Text2";
    public static final String CHILD_EMBEDDED_JUNCTION_ALARM =
	"Alarm";

    private CCActionTableModel  tableModel = null;

    /**
     * Cached result of getJunctions. It stays null until a fetch returns a list, so a failed fetch
     * is tried again on the next call.
     */
    private List junctions = null;

    public JunctionsTableView(View parent, String name) {
	super(parent, name);
	// The model must exist before registerChildren runs, because registering delegates to the
	// model for its row children.
	tableModel = createTableModel();
	registerChildren();
    }

    /**
     * Called during view instantiation to register all children for the
     * current (dynamic) state of the table.
     */
    protected void registerChildren() {
        registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	// Registers the row-level children defined by the table model, so createChild can later build
	// them through the same model.
	tableModel.registerChildren(this);
    }

    /**
     * Creates the child view with the given name.
     */
    protected View createChild(String name) {
        // The table itself is built here. Any other name must be one the model supports, otherwise
        // the lookup fails with IllegalArgumentException.
        if (name.equals(CHILD_ACTION_TABLE))
	    return new CCActionTable(
		this, tableModel, name);
	else if (tableModel.isChildSupported(name)) 
	    return tableModel.createChild(this, name);
	else
	    throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	// Rows are filled after the base display setup, so they reflect the junction list at render
	// time.
	populateTableModel(tableModel);
    }

    private CCActionTableModel createTableModel() {
	RequestContext requestContext = RequestManager.getRequestContext();
        ServletContext servletContext = requestContext.getServletContext();
        return new CCActionTableModel(
            servletContext, "/jsp/transport/junctions.xml");
    }

    private void populateTableModel(CCActionTableModel tableModel) {
	// Sets columns Col0 to Col2 to the heading keys transport.junctions.TableHeading.0 to
	// transport.junctions.TableHeading.2.
	for (int i = 0; i < 3; i++) {
	    tableModel.setActionValue("Col" + i,
		"transport.junctions.TableHeading" + "." + i);
	}

	List junctionList = null;
        JunctionMBean junction = null;

	try {		    
	    junctionList = getJunctions();
	} catch (IOException e) {
	    GenericViewBean vb = getGenericViewBean();
	    vb.forwardToCommunicationError(e);
	    // Returns without touching any rows, since the request has already been handed to the
	    // error page.
	    return;
	}

        Iterator i = junctionList.iterator();

        while (i.hasNext()) {
            junction = (JunctionMBean)i.next();
	    tableModel.setValue(CHILD_EMBEDDED_JUNCTION_HREF,
		junction.getName());
	    tableModel.setValue(CHILD_EMBEDDED_JUNCTION_NAME,
		TransportNames.getJunctionName(junction));
	    tableModel.setValue(CHILD_EMBEDDED_JUNCTION_TYPE,
		junction.getType());
	    if(junction.isEnabled()) {
		// The status column holds a label key rather than the boolean itself.
		tableModel.setValue(CHILD_EMBEDDED_JUNCTION_STATUS,
		"yesLabel");
	    } else {
		tableModel.setValue(CHILD_EMBEDDED_JUNCTION_STATUS,
		"noLabel");
	    }
		
	    // appendRow is called only between junctions, so three junctions give two calls and an
	    // empty list gives none.
	    if (i.hasNext()) {
		tableModel.appendRow();
	    }
	}
    }

    public void handleJunctionHrefRequest(RequestInvocationEvent event) {
	// The href value for the clicked row is the junction name that populateTableModel stored under
	// this child.
	String jnName = (String)getDisplayFieldValue(
	    CHILD_EMBEDDED_JUNCTION_HREF);		
	JunctionPropertiesViewBean jvb =
            (JunctionPropertiesViewBean)getViewBean(
                JunctionPropertiesViewBean.class);
	jvb.setPageSessionAttribute(JunctionPropertiesViewBean.JUNCTION_KEY_NAME,
	    jnName);
	jvb.forwardTo(getRequestContext());	            
    }

    private GenericViewBean getGenericViewBean() {
        // This view must sit inside a GenericViewBean page, or the cast fails.
        return (GenericViewBean)getParentViewBean();
    }

    public List getJunctions() throws IOException {
        // The junction list is fetched once and cached in this view.
        if (junctions == null) {
            RequestContext requestContext =
                RequestManager.getRequestContext();
            // A null result is stored as is, so it would be fetched again on the next call.
            junctions = TransportCommand.getJunctions(
                requestContext, SpmUtil.getClusterEndpoint(), true);
        }
        return junctions;
    }

}
