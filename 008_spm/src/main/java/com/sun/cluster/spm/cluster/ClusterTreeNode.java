package com.sun.cluster.spm.cluster;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.common.Globals;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;

/**
 * Root of the navigation tree: the cluster. It opens the cluster status
 * page; its branches are listed in tree.properties.
 */
public class ClusterTreeNode extends RootTreeNode {

    /**
     * URL prefix of the tree icons.
     */
    public static String IMAGE_ROOT = TreeViewBean.SPM_ROOT + "/images";

    /**
     * The cluster status page, also the root's tree key.
     */
    public static String CLUSTER_STATUS =
	TreeViewBean.SPM_ROOT + "/cluster/ClusterStatus";

    private static String CLUSTER_IMG = IMAGE_ROOT + "/cluster/cluster_16_pad.gif";

    private static String CLUSTER_TITLE = "tree.clusterTitle";

    /**
     * Creates the tree of the cluster served by endpoint.
     */
    public ClusterTreeNode(RequestContext request, String endpoint,
	CCI18N i18n) {
	super(request, endpoint, i18n,
	    i18n.getMessage(CLUSTER_TITLE,
		new Object[] { SpmUtil.getClusterName() }),
	    CLUSTER_STATUS, CLUSTER_IMG, Globals.TREE_FILE);
    }
}
