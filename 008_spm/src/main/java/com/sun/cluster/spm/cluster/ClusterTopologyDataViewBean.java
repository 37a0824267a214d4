package com.sun.cluster.spm.cluster;

import com.iplanet.jato.view.ViewBeanBase;
import com.sun.cluster.spm.common.SpmTopologyModel;
import com.sun.cluster.spm.common.TopologyLink;
import com.sun.cluster.spm.error.ErrorViewBean;
import com.sun.web.ui.model.CCTopologyNode;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * ViewBean to write the nodes and links of a topology diagram to the HTTP
 * response. The request parameter mode names the model by its class under
 * com.sun.cluster.spm, e.g. devicegroup.DeviceGroupTopologyModel.
 */
public class ClusterTopologyDataViewBean extends ViewBeanBase {

    // The page name for this class
    public static final String PAGE_NAME = "ClusterTopologyData";

    // The request parameter naming the model
    public static final String MODE = "mode";

    // line headers
    private static final String NODE = "NODE=";
    private static final String LINK = "LINK=";

    /**
     * Default Constructor
     */
    public ClusterTopologyDataViewBean() {
	super(PAGE_NAME); // Call base class constructor
    }

    /**
     * The class of the model the mode names.
     *
     * @exception ClassNotFoundException if no class has that name
     * @exception ClassCastException if the class is no topology model
     */
    private static Class getModelClass(String mode)
	throws ClassNotFoundException {
	return Class.forName("com.sun.cluster.spm." + mode)
	    .asSubclass(SpmTopologyModel.class);
    }

    /**
     * This is the default request handler. Builds the model of the mode
     * and writes its nodes, then its links, to the response; an unknown
     * mode goes to the error page.
     *
     * @return true if the rest of the request handling chain
     *                  should continue. Return false to cause
     *                  control to return to the broker.
     * @exception Exception if an unhandled exception occurs
     */
    public boolean invokeRequestHandler() throws Exception {
	SpmTopologyModel model;
	try {
	    model = (SpmTopologyModel) getModelClass(
		getRequestContext().getRequest().getParameter(MODE))
		.getConstructor(ServletContext.class)
		.newInstance(getRequestContext().getServletContext());
	} catch (ReflectiveOperationException | ClassCastException e) {
	    getViewBean(ErrorViewBean.class).forwardTo(getRequestContext());
	    return false;
	}

	// Get the HTTP response
	HttpServletResponse res = getRequestContext().getResponse();
	// Get the Output Stream
	PrintWriter out = res.getWriter();

	outputData(out, model);

	out.flush();
	return true;
    }

    // Dump the tiers' nodes, then the links, to the PrintWriter object
    private void outputData(PrintWriter out, SpmTopologyModel model) {
	CCTopologyNode tiers[][] = model.getTiers();

	for (int t = 0; t < tiers.length; t++) {
	    for (int i = 0; i < tiers[t].length; i++) {
		CCTopologyNode node = tiers[t][i];
		out.println(NODE + t + " " + node.getId() + " " +
		    node.getLabel() + " " + node.getKind() + " " +
		    node.getStatus());
	    }
	}

	for (Iterator i = model.getLinks().iterator(); i.hasNext();) {
	    TopologyLink link = (TopologyLink) i.next();
	    out.println(LINK + name(link.getFrom()) + " " +
		name(link.getTo()) + " " + link.getType() + " " + link.getId());
	}
    }

    // A link's end by its id, or by its label when it has no id
    private static String name(CCTopologyNode node) {
	return (node.getId() != null) ? node.getId() : node.getLabel();
    }
}
