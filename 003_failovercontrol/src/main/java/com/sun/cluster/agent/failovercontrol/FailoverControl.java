package com.sun.cluster.agent.failovercontrol;

import com.sun.cacao.ModuleMBean;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cacao.element.OperationalStateEnum;
import com.sun.cluster.common.ClusterRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;

/**
 * Implementation of the MBean. Locks, unlocks and health-checks the modules
 * belonging to a failover group.
 */
public class FailoverControl implements FailoverControlMBean {

    // Defines a private logger
    private static Logger logger =
        Logger.getLogger("com.sun.cluster.agent.failovercontrol");

    // Defines flags
    private final String UNLOCK = "UNLOCK";
    private final String LOCK = "LOCK";
    private final String CHECK = "CHECK";

    // Defines variables

    // Reference to the owning module
    private ModuleMBean myModule = null;

    // reference to the MBeanServer
    private MBeanServer mbeanServer;

    // reference to the local ObjectNameFactory
    private ObjectNameFactory myObjectNameFactory;

    // Contructor
    /**
     * Stores the references given by the owning module for further usage.
     *
     * @param  module  the owning module
     * @param  mbs     the MBeanServer
     * @param  onf     the ObjectNameFactory
     */
    public FailoverControl(ModuleMBean module, MBeanServer mbs,
        ObjectNameFactory onf) {
        myModule = module;
        mbeanServer = mbs;
        myObjectNameFactory = onf;
    }


    // Implementation of FailoverControlMBean
    public boolean startFailoverGroup(String groupName) {
        // A null group name does nothing and reports false.
        boolean noerror = false;

        if (groupName != null) {
            noerror = doOperation(UNLOCK, groupName);
        }

        return noerror;
    }

    public void stopFailoverGroup(String groupName) {

        // A null group name is ignored without any log or exception.
        if (groupName != null) {
            doOperation(LOCK, groupName);
        }
    }

    public boolean isFailoverGroupHealthy(String groupName) {
        boolean noerror = false;

        if (groupName != null) {
            noerror = doOperation(CHECK, groupName);
        }

        return noerror;
    }

    // Local methods
    /**
     * Will perform the expected operation on the given group
     *
     * @param  operation   the operation to perform
     * @param  groupName   the name of the group
     * @return false if a health check or an unlock failed, true otherwise
     */

    private boolean doOperation(String operation, String groupName) {
        ModuleMBean moduleMBeanPxyk = null;
        boolean isAnyUncessfull = true;
        String failoverGroupName = null;
        TreeSet moduleSet;
        ModuleComparator comparator;
        Map deplParam = null;

        // UNLOCK sorts with ModuleComparator(true) so a module's dependencies are unlocked before
        // it. LOCK and CHECK use the reverse order, so dependents are handled first.
        if (operation.equals(UNLOCK))
            comparator = new ModuleComparator(true);
        else
            comparator = new ModuleComparator(false);

        // Retrieve the list of ModuleMBeans
        ObjectNameFactory onf = new ObjectNameFactory("com.sun.cacao");

        // This is always null here, so the class is resolved by name on each call.
        Class moduleMBeanClass = null;

        try {
            List moduleMBeanProxies = (List) JmxClient.getMBeanProxies(
                    mbeanServer, onf, (moduleMBeanClass == null) ?
                        (moduleMBeanClass = classForName(
                                "com.sun.cacao.ModuleMBean")) : moduleMBeanClass,
                    false, null);

            // The comparator rates no two modules equal, so the TreeSet keeps every module.
            comparator.setModules(moduleMBeanProxies);
            moduleSet = new TreeSet(comparator);
            moduleSet.addAll(moduleMBeanProxies);

            // For each ModuleMBean parse deployment descriptor parameters
            for (Iterator i = moduleSet.iterator(); i.hasNext();) {
                moduleMBeanPxyk = (ModuleMBean) i.next();
                try {
                    deplParam = moduleMBeanPxyk.getDeploymentDescriptor()
                        .getParameters();

                    if (deplParam == null)
                        continue;

                    // The module.failover parameter names the group. Modules without it, or with
                    // another group, are left alone.
                    failoverGroupName = (String) deplParam.get(
                            "module.failover");

                    if (failoverGroupName != null) {
                        if (failoverGroupName.equals(groupName)) {
                            if (operation.equals(CHECK)) {
                                // Check on module health
                                boolean isHealthy = moduleMBeanPxyk
                                        .isHealthy();

                                // A failure clears the flag but the loop goes on, so every
                                // unhealthy module gets logged.
                                if (!isHealthy) {
		                    isAnyUncessfull = false;
                                    logger.log(Level.WARNING,
                                        "HealthCheck failed for module : " +
                                        moduleMBeanPxyk.getName());
                                }
                            } else if (operation.equals(UNLOCK)) {
                                // Unlock module, check if successful
                                logger.fine("UNLOCKing " +
                                    moduleMBeanPxyk.getName());
                                moduleMBeanPxyk.unlock();
                                // Unlock success is judged only by the state afterwards. Anything
                                // but DISABLED counts as started.
                                boolean isEnabled = (moduleMBeanPxyk
                                        .getOperationalState() !=
                                        OperationalStateEnum.DISABLED);

                                if (!isEnabled) {
             			    isAnyUncessfull = false;
                                    logger.log(Level.WARNING,
                                        "Start failed for module : " +
                                        moduleMBeanPxyk.getName());
                                }
                            } else if (operation.equals(LOCK)) {
                                // Lock module
                                logger.fine("LOCKing " +
                                    moduleMBeanPxyk.getName());
                                // The lock outcome is not checked, and stopFailoverGroup returns
                                // nothing.
                                moduleMBeanPxyk.lock();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warning(
                        "Unable to perform " + operation + " on " +
                        moduleMBeanPxyk.getName() + " : " + e.toString());
                    throw new ClusterRuntimeException("operation failed");
                }
            }
        } catch (Exception e) {
            logger.warning("Caught exception : " + e.toString());
            throw new ClusterRuntimeException("operation failed");
        }

        // True unless a matching module was unhealthy or stayed DISABLED. Also true when no module
        // carries this group name.
        return isAnyUncessfull;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error.
     */
    static Class classForName(java.lang.String x) {

        try {
            return Class.forName(x);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
