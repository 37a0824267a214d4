package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Tree node for the shared storage section, with one child node for each
 * NAS device.
 */
public class DeviceGroupTreeNode extends CCNavNode {

    private static String BASE = TreeViewBean.SPM_ROOT + "/devicegroup";
    private static String DG_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/devicegroup/devicegroup_16_pad.gif";
    public static String DG_STATUS = BASE + "/DeviceGroupStatus";
    public static String ND_PROPERTIES = BASE + "/NasDeviceProperties";
    private static String DG_TITLE = "tree.deviceGroupTitle";

    /**
     *	Constructor for the device group tree nodes
     *	@param rootNode root tree node
     *	@param requestContext
     *	@param endpoint
     * 	@param i18n Handle to CCI18N
     * 	@exception IOException
     */
    public DeviceGroupTreeNode(RootTreeNode rootNode,
	RequestContext requestContext, String endpoint, CCI18N i18n)
	throws IOException {

	super(rootNode.getNextNodeId(), rootNode,
	    i18n.getMessage(DG_TITLE), null, null, true);
	setValue(DG_STATUS + "?" + "FromTree=yes");
	setValue("NodeParameters", DG_STATUS);
	setImage(DG_IMG);

	if (!DeviceGroupUtil.getInvalidSharedStorage().isEmpty()) {
	    setAlarmSeverity(2);
	}

	// one child per NAS device
	Set nasNames = MBeanModel.getInstanceNames(requestContext, endpoint,
	    NasDeviceMBean.class, null);
	for (Iterator i = nasNames.iterator(); i.hasNext();) {
	    String nasName = (String) i.next();
	    CCNavNode ndNode = new CCNavNode(rootNode.getNextNodeId(),
		nasName, null, null, false);
	    ndNode.setValue(ND_PROPERTIES + "?" + "nasDeviceName" + "=" +
		nasName + "&" + "FromTree=yes");
	    String[] leadViewParams = {ND_PROPERTIES, "nasDeviceName", nasName};
	    ndNode.setValue("NodeParameters", leadViewParams);
	    addChild(ndNode);
	}
    }
}
