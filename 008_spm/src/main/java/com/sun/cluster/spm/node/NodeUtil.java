package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.management.Query;
import javax.management.QueryExp;

/**
 * Helpers reading the nodes of the cluster.
 */
public class NodeUtil {

    /**
     * Names of the nodes that are not cluster members (faulted).
     */
    public static Set getInvalidNode() throws IOException {
	return getNodesByStatus(false);
    }

    /**
     * Names of the nodes that are (online true) or are not (false) cluster
     * members.
     */
    public static Set getNodesByStatus(boolean online) throws IOException {
	QueryExp qExp = Query.eq(Query.attr("Online"), Query.value(online));

	return MBeanModel.getInstanceNames(RequestManager.getRequestContext(),
	    SpmUtil.getClusterEndpoint(), NodeMBean.class, qExp);
    }

    /**
     * Proxies of every node of the cluster.
     */
    public static List getNodes(RequestContext rc) throws IOException {
	return MBeanModel.getMBeanProxies(rc, SpmUtil.getClusterEndpoint(),
	    NodeMBean.class, true, null);
    }

    /**
     * Localized uptime text.
     *
     * @param uptime time since the node booted, in seconds
     */
    public static String getUptimeString(long uptime, CCI18N i18n) {
	long minutes = uptime / 60;

	return i18n.getMessage("nodes.uptime", new Object[] {
	    Long.toString(minutes / (24 * 60)),
	    Long.toString((minutes / 60) % 24),
	    Long.toString(minutes % 60) });
    }
}
