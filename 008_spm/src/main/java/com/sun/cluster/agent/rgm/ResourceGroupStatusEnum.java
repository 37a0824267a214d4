package com.sun.cluster.agent.rgm;

/**
 * The overall status of a resource group. Every status after OFFLINE is a
 * faulted or transient one.
 */
public enum ResourceGroupStatusEnum {
    UNMANAGED, ONLINE, OFFLINE, PENDING_ONLINE, PENDING_OFFLINE, ERROR_STOP_FAILED,
    ONLINE_FAULTED
}
