package com.sun.cluster.spm.transport;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.transport.CableMBean;
import com.sun.cluster.agent.transport.ClusterAdapterMBean;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.agent.transport.TransportManagerMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Query;

/**
 * Static helpers that read the private interconnect (adapters, junctions,
 * cables and the paths over them) and turn page requests on cables and
 * junctions into calls on the transport manager MBean.
 */
public class TransportCommand {

    // keys of the parameters map of execute, also used as page session keys
    public static String ELEMENT_TYPE = "element type";
    public static String CABLE_TYPE = "cable";
    public static String JUNCTION_TYPE = "junction";
    public static String ENDPOINT1_NAME = "endpoint1_name";
    public static String ENDPOINT2_NAME = "endpoint2_name";
    public static String ENDPOINT_KEY_NAME = "endpoint_key_name";
    public static String CABLE_KEY_NAME = "cable_key_name";
    public static String CABLE_NAME = "cable_name";
    public static String JUNCTION_KEY_NAME = "junction_key_name";
    public static String JUNCTION_NAME = "junction_name";
    public static String NODE_NAME = "node_name";

    // operations; they are also part of the result message keys
    public static String ADD_OPERATION = "add";
    public static String ENABLE_OPERATION = "enable";
    public static String DISABLE_OPERATION = "disable";
    public static String REMOVE_OPERATION = "remove";

    // type given to the junctions added from the console
    private static String JUNCTION_TYPE_SWITCH = "switch";

    /**
     * A transport cable between two endpoints
     */
    public static class Cable {
	private CableMBean mbean;
	private Endpoint endpoint1;
	private Endpoint endpoint2;

	Cable(CableMBean mbean) {
	    this.mbean = mbean;
	    endpoint1 = new Endpoint(mbean.getEndpoint1());
	    endpoint2 = new Endpoint(mbean.getEndpoint2());
	}

	/** key name of the cable */
	public String getName() {
	    return mbean.getName();
	}

	/** name of the cable as shown */
	public String getCableName() {
	    return endpoint1.getEndpointName() + " - " +
		endpoint2.getEndpointName();
	}

	public Endpoint getEndpoint1() {
	    return endpoint1;
	}

	public Endpoint getEndpoint2() {
	    return endpoint2;
	}

	public boolean isEnabled() {
	    return mbean.isEnabled();
	}
    }

    /**
     * One end of a cable: a port of an adapter or of a junction
     */
    public static class Endpoint {
	private String name;

	Endpoint(String name) {
	    this.name = name;
	}

	/** key name: "adapter key name@port" or "junction name@port" */
	public String getName() {
	    return name;
	}

	public String getEndpointName() {
	    return name;
	}

	public boolean isAdapter() {
	    return TransportNames.getNodeName(name) != null;
	}

	/** key name of the adapter of the endpoint */
	public String getAdapterName() {
	    return getDeviceName();
	}

	/** name of the junction of the endpoint */
	public String getJunctionName() {
	    return getDeviceName();
	}

	private String getDeviceName() {
	    int i = name.lastIndexOf(TransportNames.PORT_SEPARATOR);
	    return (i < 0) ? name : name.substring(0, i);
	}
    }

    /**
     * The path over a cable
     */
    public static class Path {
	private CableMBean mbean;
	private Cable cable;

	Path(CableMBean mbean) {
	    this.mbean = mbean;
	    cable = new Cable(mbean);
	}

	public Cable getCable() {
	    return cable;
	}

	public boolean isOnline() {
	    return mbean.isOnline();
	}

	public boolean isWaiting() {
	    return mbean.isWaiting();
	}
    }

    /**
     * Run an operation on a cable or a junction
     * @param requestContext the request context
     * @param endpoint endpoint of the cluster
     * @param operation ADD_OPERATION, ENABLE_OPERATION, DISABLE_OPERATION
     * or REMOVE_OPERATION
     * @param params ELEMENT_TYPE and the names the operation needs
     * @return the exit statuses of the commands run
     */
    public static ExitStatus[] execute(RequestContext requestContext,
	String endpoint, String operation, Map params)
	throws CommandExecutionException, IOException, Exception {

	TransportManagerMBean manager = (TransportManagerMBean)
	    MBeanModel.getMBeanProxy(requestContext, endpoint,
		TransportManagerMBean.class, null);
	String type = (String) params.get(ELEMENT_TYPE);

	if (CABLE_TYPE.equals(type)) {
	    String cableKey = (String) params.get(CABLE_KEY_NAME);
	    if (operation.equals(ADD_OPERATION)) {
		return manager.addCable((String) params.get(ENDPOINT1_NAME),
		    (String) params.get(ENDPOINT2_NAME));
	    } else if (operation.equals(ENABLE_OPERATION)) {
		return manager.enableCable(cableKey);
	    } else if (operation.equals(DISABLE_OPERATION)) {
		return manager.disableCable(cableKey);
	    } else if (operation.equals(REMOVE_OPERATION)) {
		return manager.removeCable(cableKey);
	    }
	} else if (JUNCTION_TYPE.equals(type)) {
	    String junctionKey = (String) params.get(JUNCTION_KEY_NAME);
	    if (operation.equals(ADD_OPERATION)) {
		return manager.addJunction((String) params.get(JUNCTION_NAME),
		    JUNCTION_TYPE_SWITCH);
	    } else if (operation.equals(ENABLE_OPERATION)) {
		return manager.enableJunction(junctionKey);
	    } else if (operation.equals(DISABLE_OPERATION)) {
		return manager.disableJunction(junctionKey);
	    } else if (operation.equals(REMOVE_OPERATION)) {
		return manager.removeJunction(junctionKey);
	    }
	}
	throw new Exception("Invalid parameters, can't execute");
    }

    /**
     * Transport adapters, all of them or those of one node
     * @return List of ClusterAdapterMBean
     */
    public static List getAdapters(RequestContext requestContext,
	String endpoint, boolean refresh, String nodeName) throws IOException {
	return MBeanModel.getMBeanProxies(requestContext, endpoint,
	    ClusterAdapterMBean.class, refresh, (nodeName == null) ? null :
	    Query.eq(Query.attr("NodeName"), Query.value(nodeName)));
    }

    public static ClusterAdapterMBean getAdapter(RequestContext requestContext,
	String endpoint, boolean refresh, String adapterKey)
	throws IOException {
	return (ClusterAdapterMBean) MBeanModel.getMBeanProxy(requestContext,
	    endpoint, ClusterAdapterMBean.class, adapterKey, refresh);
    }

    /**
     * @return List of JunctionMBean
     */
    public static List getJunctions(RequestContext requestContext,
	String endpoint, boolean refresh) throws IOException {
	return MBeanModel.getMBeanProxies(requestContext, endpoint,
	    JunctionMBean.class, refresh, null);
    }

    public static JunctionMBean getJunction(RequestContext requestContext,
	String endpoint, boolean refresh, String junctionKey)
	throws IOException {
	return (JunctionMBean) MBeanModel.getMBeanProxy(requestContext,
	    endpoint, JunctionMBean.class, junctionKey, refresh);
    }

    /**
     * @return List of Cable
     */
    public static List getCables(RequestContext requestContext,
	String endpoint, boolean refresh) throws IOException {
	List cables = new ArrayList();
	Iterator i = MBeanModel.getMBeanProxies(requestContext, endpoint,
	    CableMBean.class, refresh, null).iterator();
	while (i.hasNext()) {
	    cables.add(new Cable((CableMBean) i.next()));
	}
	return cables;
    }

    public static Cable getCable(RequestContext requestContext,
	String endpoint, boolean refresh, String cableKey) throws IOException {
	return new Cable((CableMBean) MBeanModel.getMBeanProxy(requestContext,
	    endpoint, CableMBean.class, cableKey, refresh));
    }

    /**
     * @return List of Path, one per cable
     */
    public static List getPaths(RequestContext requestContext,
	String endpoint, boolean refresh) throws IOException {
	List paths = new ArrayList();
	Iterator i = MBeanModel.getMBeanProxies(requestContext, endpoint,
	    CableMBean.class, refresh, null).iterator();
	while (i.hasNext()) {
	    paths.add(new Path((CableMBean) i.next()));
	}
	return paths;
    }

    /**
     * @return List of NodeMBean of the cluster
     */
    public static List getNodes(RequestContext requestContext,
	boolean refresh) throws IOException {
	return MBeanModel.getMBeanProxies(requestContext,
	    SpmUtil.getClusterEndpoint(),
	    NodeMBean.class, refresh, null);
    }

    /**
     * Endpoints a new cable may use: [0] the transport adapters no cable uses
     * yet, [1] the junctions, whose ports are vacant.
     * @return two Lists of names, without port
     */
    public static List[] getAvailableEndpoints(RequestContext requestContext,
	String endpoint) throws IOException {

	Set used = new HashSet();
	for (Iterator i = getCables(requestContext, endpoint, true).iterator();
	    i.hasNext();) {
	    Cable cable = (Cable) i.next();
	    used.add(cable.getEndpoint1().getAdapterName());
	    used.add(cable.getEndpoint2().getAdapterName());
	}

	List free = new ArrayList();
	for (Iterator i = getAdapters(requestContext, endpoint, true, null)
	    .iterator(); i.hasNext();) {
	    String name = ((ClusterAdapterMBean) i.next()).getName();
	    if (!used.contains(name)) {
		free.add(name);
	    }
	}

	List vacant = new ArrayList();
	for (Iterator i = getJunctions(requestContext, endpoint, true)
	    .iterator(); i.hasNext();) {
	    vacant.add(((JunctionMBean) i.next()).getName());
	}
	return new List[] { free, vacant };
    }
}
