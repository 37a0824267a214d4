package com.sun.cluster.agent.rgm;

/**
 * The mode of a resource group.
 */
public enum ResourceGroupModeEnum {
    NONE, FAILOVER, SCALABLE
}
