package com.sun.cluster.spm.quorum;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * Tree node for the quorum section, with one child node for each quorum device MBean instance
 * found on the endpoint.
 */
public class QuorumTreeNode extends CCNavNode {

    private static String QUORUM_IMG =
	ClusterTreeNode.IMAGE_ROOT + "/quorum/quorum_device_16_pad.gif";
    public static String QUORUM =
	TreeViewBean.SPM_ROOT + "/quorum/QuorumStatus";
    public static String QUORUM_DETAIL =
	TreeViewBean.SPM_ROOT + "/quorum/QuorumDetail";
    private static String QUORUM_TITLE = "tree.quorumTitle";

    /**
     * Filled on first use, so later trees reuse the loaded class instead of looking it up again.
     */
    static Class quorumDeviceMBeanClass;

    /**
     *	Constructor for the quorum tree nodes
     *	@param rootNode root tree node
     *	@param requestContext
     *	@param endpoint
     * 	@param i18n Handle to CCI18N
     * 	@exception IOException
     * 	@exception AttributeNotFoundException
     *	@exception InstanceNotFoundException
     * 	@exception MBeanException
     * 	@exception ReflectionException
     */
    public QuorumTreeNode(RootTreeNode rootNode, RequestContext requestContext,
		String endpoint, CCI18N i18n) throws IOException,
		AttributeNotFoundException, InstanceNotFoundException,
		MBeanException, ReflectionException {

	super(rootNode.getNextNodeId(), rootNode,
		i18n.getMessage(QUORUM_TITLE), null, null, true);
	setValue(QUORUM + "?" + "FromTree=yes");
	setValue("NodeParameters", QUORUM);

	// fetch all the quorum devices
	Set quorumNames = MBeanModel.getInstanceNames(requestContext, endpoint,
		quorumDeviceMBeanClass == null ?
		(quorumDeviceMBeanClass = classForName(
		 "com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
		quorumDeviceMBeanClass, null);

	// The offline set is queried against SpmUtil.getClusterEndpoint() and the current request
	// context, not the endpoint argument. Names only match when both refer to the same cluster.
	Set quorumStatusInstances = QuorumUtil.getNodesByStatus(false);
	Iterator iterator = quorumNames.iterator();

	while (iterator.hasNext()) {
	    String quorumName = (String)iterator.next();
	    // create the quorum device node
	    CCNavNode qdNode = new CCNavNode(rootNode.getNextNodeId(),
		quorumName, null, null, false);
	    // add the quorum image
	    qdNode.setImage(QUORUM_IMG);
	    // quorum detail page
	    qdNode.setValue(QUORUM_DETAIL + "?" + "QUORUM_NAME" +
			"=" + quorumName + "&" + "FromTree=yes");
	    // Set initial node parameters for the lead view
	    String[] leadViewParams = {QUORUM_DETAIL, "QUORUM_NAME",
				quorumName};
	    // Holds the detail page, the parameter name and the parameter value, matching the query
	    // string set just above.
	    qdNode.setValue("NodeParameters", leadViewParams);
	    // Offline quorum devices get an alarm
	    if (quorumStatusInstances.contains(quorumName)) {
		// Severity 2 flags offline devices. Online devices get no alarm set.
		qdNode.setAlarmSeverity(2);
	    }
	    addChild(qdNode);
	}
    }

    // Utility method to get the class of a given class name
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns a missing class into an unchecked Error so callers need not declare
            // ClassNotFoundException. It propagates out of the constructor.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
