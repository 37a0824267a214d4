package com.sun.cluster.agent.transport;

/**
 * A transport junction (switch). Instance name: the junction name.
 */
public interface JunctionMBean {

    String getName();

    /**
     * @return the junction type, for example "switch"
     */
    String getType();

    boolean isEnabled();

    Port[] getPorts();
}
