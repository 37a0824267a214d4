package com.sun.cluster.agent.rgm;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

import java.util.List;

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

    boolean isEnabled();

    /**
     * @return the system properties (ResourceProperty) with their values
     */
    List getSystemProperties();

    /**
     * @return the extension properties (ResourceProperty) with their values
     */
    List getExtProperties();

    /**
     * Give the resource's properties the values of these (ResourceProperty).
     *
     * @param execute false to check and return the commands only
     */
    ExitStatus[] changeProperties(List systemProperties, List extProperties,
        boolean execute) throws CommandExecutionException;
}
