package com.sun.cluster.spm.cluster;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;

/**
 * Page of a topology diagram: the topology applet with the requested mode
 * (see ClusterTopologyDataViewBean).
 */
public class ClusterTopologyViewBean extends GenericViewBean {

    /* The pagename for this page */
    public static final String PAGE_NAME = "ClusterTopology";

    /* default display URL for this ViewBean. */
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/cluster/ClusterTopology.jsp";

    public ClusterTopologyViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	registerChildren();
    }

    /**
     * An unknown mode goes to the error page, so that only a model's name
     * reaches the applet tag.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	try {
	    ClusterTopologyDataViewBean.getModelClass(getRequestContext()
		.getRequest().getParameter(ClusterTopologyDataViewBean.MODE));
	} catch (ClassNotFoundException | ClassCastException e) {
	    forwardToError(e);
	}
    }

    protected void genericRegisterChildren() {
    }

    protected View genericCreateChild(String name) {
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }
}
