package com.sun.cluster.spm.node;

import com.iplanet.jato.view.ViewBeanBase;
import com.sun.cluster.spm.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * ViewBean to write the status of all nodes to the HTTP response
 */
public class NodeMonitorDataViewBean extends ViewBeanBase {

    // The page name for this class
    public static final String PAGE_NAME = "Node";

    // CLUSTER_STATE values
    private static final String STATUS_OK = "CLUSTER_STATE=Up";
    /**
     * The comma-separated offline node names follow this prefix.
     */
    private static final String STATUS_FAULT = "CLUSTER_STATE=Faulted: ";

    // list header
    private static final String NODELIST = "ONLINE_NODELIST=";

    /**
     * Default Constructor
     */
    public NodeMonitorDataViewBean() {
	super(PAGE_NAME); // Call base class constructor
    }

    /**
     * This is the default request handler. Writes the cluster state and
     * the list of online nodes to the response.
     *
     * @return true if the rest of the request handling chain
     *                  should continue. Return false to cause
     *                  control to return to the broker.
     * @exception Exception if an unhandled exception occurs
     */
    public boolean invokeRequestHandler() throws Exception {
	// Get the HTTP response
	HttpServletResponse res = getRequestContext().getResponse();
        // Get the Output Stream
	PrintWriter out = res.getWriter();

	// The response is flushed and the request reported as handled even when outputData writes
	// nothing.
	outputData(out);

	out.flush();
	return true;
    }

    // Dump the data to the PrintWriter object
    private void outputData(
	PrintWriter out)
	throws Exception {

	Set onlineSet = null;
	Set offlineSet = null;
	try {
	    onlineSet = NodeUtil.getNodesByStatus(true);
	    offlineSet = NodeUtil.getNodesByStatus(false);
	} catch (IOException e) {
	    e.printStackTrace();
	    // If either status lookup fails, nothing is written to the response.
	    return;
	}

	String domain = RequestUtil.getDomain(getRequestContext());
	Iterator i;

	// Get the online nodes
	String nodeNames = "";
	for (i = onlineSet.iterator(); i.hasNext();) {
	    // The domain is appended to each name as is, with no separator added. Set iteration order
	    // decides the list order.
	    nodeNames += (String)i.next() + domain;

	    if (i.hasNext()) {
		nodeNames += ",";
	    }
	}

	// Get the offline nodes
	String offlineNodes = "";
	for (i = offlineSet.iterator(); i.hasNext();) {
	    offlineNodes += (String)i.next() + domain;

	    if (i.hasNext()) {
		offlineNodes += ",";
	    }
	}
	// Any offline node makes the state Faulted. An empty online set still prints ONLINE_NODELIST=
	// with nothing after it.
	if (offlineNodes.equals("")) {
	    out.println(STATUS_OK);
	} else {
	    out.println(STATUS_FAULT + offlineNodes);
	}
	out.println(NODELIST + nodeNames);
    }
}
