/*
 * Part of the agent container stand-in (com.sun.cacao): a module that does nothing but change
 * state, to make up failover groups. The setting cacao.unhealthy (System property, a module
 * name) makes that module report itself unhealthy.
 */
package com.sun.cacao;

public class PlainModule extends Module {

    public PlainModule(DeploymentDescriptor descriptor) {
        super(descriptor);
    }

    protected void start() {
    }

    protected void stop() {
    }

    public boolean isHealthy() {
        return super.isHealthy() &&
            !getName().equals(System.getProperty("cacao.unhealthy"));
    }
}
