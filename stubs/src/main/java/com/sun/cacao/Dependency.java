/*
 * Stand-in for the agent container's Dependency (com.sun.cacao): one entry of a deployment
 * descriptor's dependency list, naming another module.
 */
package com.sun.cacao;

import java.io.Serializable;

public class Dependency implements Serializable {

    private String moduleName;

    public Dependency(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public boolean equals(Object o) {
        return o instanceof Dependency &&
            moduleName.equals(((Dependency) o).moduleName);
    }

    public int hashCode() {
        return moduleName.hashCode();
    }

    public String toString() {
        return moduleName;
    }
}
