/*
 * Holds one node-to-disk path whose fields are set once by the constructor and only read back
 * through getters; toString joins the two names with a colon.
 */
package com.sun.cluster.agent.dpm;

import java.io.Serializable;

/**
 * The path from a node to a disk.
 */
public class DiskPath implements Serializable {

    private String nodeName;
    private String diskName;
    private Boolean online;
    private boolean monitored;

    /**
     * @param online null when the state is unknown
     */
    public DiskPath(String nodeName, String diskName, Boolean online, boolean monitored) {
        this.nodeName = nodeName;
        this.diskName = diskName;
        this.online = online;
        this.monitored = monitored;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getDiskName() {
        return diskName;
    }

    /**
     * Returns the boxed state, so an unknown state reaches callers as null, and unboxing it
     * without a check throws NullPointerException.
     */
    public Boolean isOnline() {
        return online;
    }

    public boolean isMonitored() {
        return monitored;
    }

    /**
     * For node "n1" and disk "d3" this gives "n1:d3".
     */
    public String toString() {
        return nodeName + ":" + diskName;
    }
}
