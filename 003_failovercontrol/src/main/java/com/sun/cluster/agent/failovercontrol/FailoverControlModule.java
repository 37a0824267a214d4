package com.sun.cluster.agent.failovercontrol;

import com.sun.cacao.DeploymentDescriptor;
import com.sun.cacao.Module;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.element.AvailabilityStatusEnum;
import com.sun.cacao.element.OperationalStateEnum;
import com.sun.cluster.common.ClusterRuntimeException;

import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * The failovercontrol Module Class. Registers the FailoverControl MBean in the
 * MBeanServer on start and unregisters it on stop.
 */
public class FailoverControlModule extends Module {

    // Defines a private logger
    private static Logger logger =
        Logger.getLogger("com.sun.cluster.agent.failovercontrol");

    // Defines a TAG for log messages
    private static final String logTag = "FailoverControlModule";

    // the FailoverControlMBean ObjectName
    private ObjectName objectName;

    // cached FailoverControlMBean class
    static Class failoverControlMBeanClass;

    /**
     * Constructor of the failovercontrol module.
     *
     * @param  descriptor  the failovercontrol deployment descriptor (given by Cacao).
     */
    public FailoverControlModule(DeploymentDescriptor descriptor) {

        // Create the Module
        super(descriptor);
    }

    /**
     * Lifecycle operation : registers the FailoverControl MBean in the
     * MBeanServer.
     */
    protected void start() throws ClusterRuntimeException {

        // Trace entering in start()
        logger.entering(logTag, "start");

        // Any failure while creating or registering marks the module FAILED and DISABLED before
        // the exception is rethrown.
        try {

            // Prepare the MBean to be registered
            logger.finest("create FailoverControlMBean");

            // Create the FailoverControlMBean
            ObjectNameFactory onf =
                new ObjectNameFactory(getDomainName());
            // The MBean name comes from this module's domain. FailoverControl keeps this factory
            // but looks modules up through its own com.sun.cacao factory.
            FailoverControl moduleMBeanInstance =
                new FailoverControl(this, getMbs(), onf);

            // Build the MBean ObjectName
            objectName = onf.getObjectName((
                        failoverControlMBeanClass == null) ?
                    (failoverControlMBeanClass = classForName(
                            "com.sun.cluster.agent.failovercontrol.FailoverControlMBean")) :
                    failoverControlMBeanClass, null);

            // Register it in the MBeanServer
            logger.fine("register FailoverControlMBean");
            // The name built above stays in objectName for stop() to unregister. The interface
            // class is kept in the static field after the first start.
            getMbs().registerMBean(moduleMBeanInstance, objectName);
        } catch (Exception e) {
            availabilityStatusSetAdd(AvailabilityStatusEnum.FAILED);
            this.setOperationalState(OperationalStateEnum.DISABLED);

            // Log error
            logger.warning(
                "Unable to start Failover Control module : " +
                e.getMessage());

            // Re-throw a ClusterRuntimeException
            throw new ClusterRuntimeException(e.getMessage());
        } finally {
            // Exit is traced on both success and failure.
            logger.exiting(logTag, "start");
        }
    }

    protected void stop() {

        logger.entering(logTag, "stop");

        try {
            logger.fine("unregister FailoverControlMBean");
            // Uses the name stored by start(). A failure gets the same FAILED and DISABLED marking
            // as in start().
            getMbs().unregisterMBean(objectName);
        } catch (Exception e) {
            availabilityStatusSetAdd(AvailabilityStatusEnum.FAILED);
            this.setOperationalState(OperationalStateEnum.DISABLED);

            // Log error
            logger.warning(
                "Unable to stop Failover Control module : " +
                e.getMessage());

            // Re-throw a ClusterRuntimeException
            throw new ClusterRuntimeException(e.getMessage());
        } finally {
            logger.exiting(logTag, "stop");
        }
    }

    // utility to create Classes from their fully qualified names
    static Class classForName(java.lang.String x) {

        // Wraps the checked lookup failure in an unchecked error.
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
