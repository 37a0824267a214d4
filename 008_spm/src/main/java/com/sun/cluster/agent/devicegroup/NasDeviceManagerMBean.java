package com.sun.cluster.agent.devicegroup;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * Adds and removes NAS devices (singleton, cluster endpoint).
 */
public interface NasDeviceManagerMBean {

    /**
     * @param execute false to return the commands only, without carrying them out
     */
    ExitStatus[] addNasDevice(String name, String type, String login, String password,
        String[] exports, boolean execute) throws CommandExecutionException;

    ExitStatus[] removeNasDevice(String name) throws CommandExecutionException;
}
