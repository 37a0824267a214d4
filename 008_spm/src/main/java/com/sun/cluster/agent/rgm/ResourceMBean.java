package com.sun.cluster.agent.rgm;

/**
 * A resource. Instance name: the resource name.
 */
public interface ResourceMBean {

    String getName();

    String getResourceGroupName();

    /**
     * @return the resource type name, possibly with a ":version" suffix
     */
    String getType();
}
