/*
 * Stand-in for the agent container's Module (com.sun.cacao): base class of the modules the
 * container creates from deployment descriptors; keeps operational state and health.
 */
package com.sun.cacao;

import com.sun.cacao.element.AvailabilityStatusEnum;
import com.sun.cacao.element.OperationalStateEnum;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServer;

public abstract class Module implements ModuleMBean {

    private static Logger logger = Logger.getLogger("com.sun.cacao");

    private DeploymentDescriptor descriptor;

    private MBeanServer mbs;

    private volatile OperationalStateEnum operationalState =
        OperationalStateEnum.DISABLED;

    private Set availabilityStatus =
        EnumSet.noneOf(AvailabilityStatusEnum.class);

    protected Module(DeploymentDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** Lifecycle: called by unlock(). */
    protected abstract void start();

    /** Lifecycle: called by lock(). */
    protected abstract void stop();

    /**
     * The domain of the module's own MBeans: the descriptor's domain, else the module class's
     * package.
     */
    public String getDomainName() {
        String domain = descriptor.getDomain();
        return (domain != null) ? domain : getClass().getPackage().getName();
    }

    public MBeanServer getMbs() {
        return mbs;
    }

    /** Set by the container before the module is started. */
    void setMbs(MBeanServer mbs) {
        this.mbs = mbs;
    }

    public synchronized void availabilityStatusSetAdd(
        AvailabilityStatusEnum status) {
        availabilityStatus.add(status);
    }

    public void setOperationalState(OperationalStateEnum state) {
        operationalState = state;
    }

    public OperationalStateEnum getOperationalState() {
        return operationalState;
    }

    public DeploymentDescriptor getDeploymentDescriptor() {
        return descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public synchronized boolean isHealthy() {
        return operationalState == OperationalStateEnum.ENABLED &&
            !availabilityStatus.contains(AvailabilityStatusEnum.FAILED);
    }

    /**
     * Starts the module. A start that throws leaves it DISABLED and FAILED.
     */
    public synchronized void unlock() {
        if (operationalState == OperationalStateEnum.ENABLED)
            return;
        availabilityStatus.clear();
        try {
            start();
            operationalState = OperationalStateEnum.ENABLED;
            logger.info("started module " + getName());
        } catch (RuntimeException e) {
            availabilityStatus.add(AvailabilityStatusEnum.FAILED);
            operationalState = OperationalStateEnum.DISABLED;
            logger.warning("start of module " + getName() + " failed : " + e);
        }
    }

    /**
     * Stops the module; it is DISABLED afterwards.
     */
    public synchronized void lock() {
        if (operationalState == OperationalStateEnum.DISABLED)
            return;
        try {
            stop();
            logger.info("stopped module " + getName());
        } finally {
            operationalState = OperationalStateEnum.DISABLED;
        }
    }
}
