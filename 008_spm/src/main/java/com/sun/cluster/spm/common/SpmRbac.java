/*
 * Checks whether the signed-in user may read one cluster area. Each area has one
 * authorization-name constant and one check method that passes that constant to
 * SpmUtil.isRbacAuthorized with the request context.
 */
package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;

/**
 * Checks whether the signed-in user may read one area of the cluster. The
 * authorization names are the ones listed in GenericViewBean.properties
 * and tree.properties.
 */
public class SpmRbac {

    /**
     * Every name has the form cluster.<area>.read, so the six constants differ only in the area
     * word.
     */
    public static final String NODES_AUTH = "cluster.node.read";

    public static final String RGM_AUTH = "cluster.resource.read";

    public static final String DEVICEGROUP_AUTH = "cluster.device.read";

    public static final String QUORUM_AUTH = "cluster.quorum.read";

    public static final String TRANSPORT_AUTH = "cluster.transport.read";

    public static final String NETWORK_AUTH = "cluster.network.read";

    /**
     * All six checks pass the same false flag, so their results differ only by the authorization
     * name they test.
     */
    public static boolean isNodesRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, NODES_AUTH, false);
    }

    public static boolean isRgmRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, RGM_AUTH, false);
    }

    public static boolean isDeviceGroupRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, DEVICEGROUP_AUTH, false);
    }

    public static boolean isQuorumRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, QUORUM_AUTH, false);
    }

    public static boolean isTransportRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, TRANSPORT_AUTH, false);
    }

    public static boolean isNetworkRbacAuthorized(RequestContext rc) {
	return SpmUtil.isRbacAuthorized(rc, NETWORK_AUTH, false);
    }
}
