/*
 * Part of the agent container stand-in (com.sun.cacao): a module that does nothing but change
 * state, to make up failover groups. The settings (System properties, a module name)
 * cacao.unhealthy makes that module report itself unhealthy, cacao.failstart makes its start
 * fail.
 */
package com.sun.cacao;

public class PlainModule extends Module {

    public PlainModule(DeploymentDescriptor descriptor) {
        super(descriptor);
    }

    protected void start() {
        if (getName().equals(System.getProperty("cacao.failstart")))
            throw new IllegalStateException("cacao.failstart=" + getName());
    }

    protected void stop() {
    }

    public boolean isHealthy() {
        return super.isHealthy() &&
            !getName().equals(System.getProperty("cacao.unhealthy"));
    }
}
