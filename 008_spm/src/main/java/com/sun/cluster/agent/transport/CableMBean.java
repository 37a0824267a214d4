package com.sun.cluster.agent.transport;

/**
 * A transport cable and the path over it. Instance name: the cable name,
 * {@code <endpoint1>,<endpoint2>}. An endpoint name is
 * {@code <adapter key name>@<port>} or {@code <junction name>@<port>};
 * endpoint 1 is always an adapter.
 */
public interface CableMBean {

    String getName();

    String getEndpoint1();

    String getEndpoint2();

    boolean isEnabled();

    /**
     * @return the path over the cable is up
     */
    boolean isOnline();

    /**
     * @return the path over the cable is being set up
     */
    boolean isWaiting();
}
