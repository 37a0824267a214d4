/*
 * Builds a list of two-element rows for a node property table, whose heading keys are given in
 * headings. The constructor obtains a node MBean proxy from the node's own endpoint before adding
 * rows. If that lookup throws IOException, the trace is printed and the list stays empty.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;

import java.io.IOException;
import java.util.ArrayList;

public final class NodeDetailModel extends ArrayList {
    public static final String headings[] = {
	"nodes.propTable.heading1",
	"nodes.propTable.heading2"
    };
    /**
     * Cached on first use through loadClass and shared by all instances.
     */
    static Class nodeMBeanClass;
    public NodeDetailModel(RequestContext req, String node, CCI18N i18n) {
	Object values[] = null;
	try {
	    NodeMBean nodeMBean = (NodeMBean)MBeanModel.getMBeanProxy(req,
		SpmUtil.getNodeEndpoint(req, node),
		(nodeMBeanClass == null)?
		 (nodeMBeanClass = loadClass("com.sun.cluster.agent.node.NodeMBean")):
		      nodeMBeanClass, node);
            // The two rows are added only when the proxy lookup above returned without an
            // IOException.
            super.add(new Object[] {"foo", "bar"});
            super.add(new Object[] {"foo2", "bar2"});
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	}
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
