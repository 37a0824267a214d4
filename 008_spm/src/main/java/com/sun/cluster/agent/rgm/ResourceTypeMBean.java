package com.sun.cluster.agent.rgm;

import java.util.List;

/**
 * A resource type installed on the cluster, registered or not. Instance name:
 * the type name.
 */
public interface ResourceTypeMBean {

    String getDescription();

    boolean isFailover();

    boolean isRegistered();

    /**
     * @return the system properties (ResourceProperty)
     */
    List getSystemProperties();

    /**
     * @return the extension properties (ResourceProperty), may be null
     */
    List getExtProperties();
}
