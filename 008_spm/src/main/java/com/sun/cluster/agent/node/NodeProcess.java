/*
 * Records one process's figures, which the constructor sets and the getters only read back; no
 * field is reassigned afterwards.
 */
package com.sun.cluster.agent.node;

import java.io.Serializable;
import java.util.Date;

/**
 * A process running on a node. Sizes are in KB.
 */
public class NodeProcess implements Serializable {

    private long pid;
    private String user;
    private long size;
    private long residentSize;
    private float cpuPercent;
    private Date startTime;
    private String command;

    public NodeProcess(long pid, String user, long size, long residentSize, float cpuPercent,
        Date startTime, String command) {
        this.pid = pid;
        this.user = user;
        this.size = size;
        this.residentSize = residentSize;
        this.cpuPercent = cpuPercent;
        this.startTime = startTime;
        this.command = command;
    }

    public long getPID() {
        return pid;
    }

    public String getUser() {
        return user;
    }

    public long getSize() {
        return size;
    }

    public long getResidentSize() {
        return residentSize;
    }

    public float getCpuPercent() {
        return cpuPercent;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this record; the
     * constructor likewise keeps the caller's Date rather than copying it.
     */
    public Date getStartTime() {
        return startTime;
    }

    public String getCommand() {
        return command;
    }
}
