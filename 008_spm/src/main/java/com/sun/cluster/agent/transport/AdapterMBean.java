package com.sun.cluster.agent.transport;

/**
 * A network adapter of a node. Key name: {@code <node>/<interface>}.
 */
public interface AdapterMBean {

    /**
     * @return the key name, {@code <node>/<interface>}
     */
    String getName();

    String getNodeName();

    String getInterfaceName();
}
