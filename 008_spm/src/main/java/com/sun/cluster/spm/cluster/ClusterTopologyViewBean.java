package com.sun.cluster.spm.cluster;

import com.iplanet.jato.view.View;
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

    protected void genericRegisterChildren() {
    }

    protected View genericCreateChild(String name) {
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }
}
