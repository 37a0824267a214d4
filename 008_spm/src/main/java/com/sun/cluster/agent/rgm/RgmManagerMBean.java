package com.sun.cluster.agent.rgm;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

import java.util.List;
import java.util.Set;

/**
 * Registers resource types and creates resources (singleton, cluster endpoint).
 */
public interface RgmManagerMBean {

    /**
     * @return the project names (String) resources may use
     */
    Set getProjectNames();

    ExitStatus[] registerResourceType(String typeName) throws CommandExecutionException;

    /**
     * Create a resource group, offline. Fails when a group of that name exists.
     *
     * @param nodeNames the nodes that can master it, in preference order
     * @param dependencies the names of the groups it depends on
     * @param affinities the group names, each with its affinity prefix
     * @param execute false to check and return the commands only
     */
    ExitStatus[] addResourceGroup(String name, ResourceGroupModeEnum mode,
        String[] nodeNames, int desiredPrimaries, int maxPrimaries, String[] dependencies,
        String[] affinities, boolean networkDependent, boolean execute)
        throws CommandExecutionException;

    /**
     * Create a resource. Fails when a resource of that name exists.
     *
     * @param groupName the group that holds it
     * @param typeName its resource type
     * @param systemProperties the system properties set (ResourceProperty)
     * @param extProperties the extension properties set (ResourceProperty)
     * @param execute false to check and return the commands only
     */
    ExitStatus[] addResource(String name, String groupName, String typeName,
        List systemProperties, List extProperties, boolean execute)
        throws CommandExecutionException;
}
