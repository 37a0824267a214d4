package com.sun.cluster.agent.transport;

import java.util.Map;

/**
 * A transport (private interconnect) adapter, on the cluster endpoint.
 * Instance name: its key name, the same as its NodeAdapterMBean's.
 */
public interface ClusterAdapterMBean extends AdapterMBean {

    boolean isEnabled();

    /**
     * @return the transport type, for example "dlpi"
     */
    String getType();

    /**
     * @return the transport attributes by name (String to String)
     */
    Map getAttributes();

    String getNetmask();

    String getIpAddress();

    String getIpv6Address();

    Port[] getPorts();
}
