/*
 * Stand-in for the agent container's ModuleMBean (com.sun.cacao): the management interface the
 * container registers for each module it loads.
 */
package com.sun.cacao;

import com.sun.cacao.element.OperationalStateEnum;

public interface ModuleMBean {

    DeploymentDescriptor getDeploymentDescriptor();

    /** True when the module is enabled and has not failed. */
    boolean isHealthy();

    String getName();

    /** Starts the module. */
    void unlock();

    /** Stops the module. */
    void lock();

    OperationalStateEnum getOperationalState();
}
