package com.sun.cluster.agent.transport;

import java.io.Serializable;

/**
 * A port of a transport adapter or junction.
 */
public class Port implements Serializable {

    private String id;

    public Port(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
