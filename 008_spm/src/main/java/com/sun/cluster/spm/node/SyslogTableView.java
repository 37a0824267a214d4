/*
 * Wraps a syslog action table whose columns come from the nodeSyslogTable.xml layout, registering
 * the table child and the model's own children as soon as it is constructed.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.table.CCActionTable;

public class SyslogTableView extends RequestHandlingViewBase {

    // -- Children --
    public static final String CHILD_ACTION_TABLE = "Table";

    // -- PROPERTIES --
    private CCActionTableModel model = null;

    public SyslogTableView(View parent, String name) {
	super(parent, name);
	// The model has to exist before registerChildren runs, because that method calls
	// model.registerChildren.
	model = new CCActionTableModel(getRequestContext().getServletContext(),
	 "/jsp/node/nodeSyslogTable.xml");
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	model.registerChildren(this);
    }

    protected View createChild(String name) {
	return null;
    }
}
