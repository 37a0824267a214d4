package com.sun.cluster.spm.transport;

import com.sun.cluster.agent.transport.ClusterAdapterMBean;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.agent.transport.Port;

/**
 * Static helpers for the names of the transport elements. An adapter key name
 * is "node/interface"; an endpoint name is "adapter key name@port" or
 * "junction name@port".
 */
public class TransportNames {

    // separator between an adapter or junction name and the port
    static final String PORT_SEPARATOR = "@"; // NOI18N

    // separator between the node name and the interface in an adapter key
    static final String NODE_SEPARATOR = "/"; // NOI18N

    /**
     * Fully qualified endpoint name of a port of an adapter or junction
     */
    public static String createEndpointName(String endpoint, String port) {
	return endpoint + PORT_SEPARATOR + port;
    }

    /**
     * Node of an endpoint (with or without port), null for a junction
     */
    public static String getNodeName(String endpointName) {
	int i = endpointName.indexOf(NODE_SEPARATOR);
	return (i < 0) ? null : endpointName.substring(0, i);
    }

    /**
     * Name shown for a junction
     */
    public static String getJunctionName(JunctionMBean junction) {
	return junction.getName();
    }

    public static String getJunctionPortsAsString(JunctionMBean junction) {
        return getPortsAsString(junction.getPorts());
    }

    public static String getAdapterPortsAsString(ClusterAdapterMBean adapter) {
        return getPortsAsString(adapter.getPorts());
    }

    private static String getPortsAsString(Port[] p) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < p.length; i++) {
                s.append(p[i].getId());
                if (i < p.length-1)
                    s.append("; ");
        }

        return s.toString();
    }
}
