package com.sun.cluster.cfgchk.agent.cfgchk;

import com.sun.cacao.DeploymentDescriptor;
import com.sun.cacao.Module;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.element.AvailabilityStatusEnum;
import com.sun.cacao.element.OperationalStateEnum;
import com.sun.cluster.cfgchk.common.CfgchkRuntimeException;
import com.sun.cluster.cfgchk.datasrc.LiveClusterDataSrc;
import com.sun.cluster.cfgchk.utils.Utils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * The checker's module of the agent container. On start it registers the Administrator MBean,
 * which runs the checker, and the live data source MBean of this node, which the checker
 * running on any node reads; on stop it unregisters both.
 */
public class CfgchkModule extends Module {

    private static Logger logger = RemoteLogger.getRemoteLogger();

    private ObjectName adminON = null;
    private ObjectName dataSrcON = null;

    public CfgchkModule(DeploymentDescriptor descriptor) {
	super(descriptor);
    }

    protected void start() {
	try {
	    ObjectNameFactory onf = new ObjectNameFactory(getDomainName());

	    Administrator admin = new Administrator(onf);
	    adminON = admin.createON();
	    getMbs().registerMBean(admin, adminON);
	    admin.start();

	    LiveClusterDataSrc ds = new LiveClusterDataSrc(onf, Utils.getLocalHostname());
	    dataSrcON = ds.createON();
	    getMbs().registerMBean(ds, dataSrcON);
	    ds.start();
	    logger.info("registered " + adminON + " and " + dataSrcON);
	} catch (Exception e) {
	    availabilityStatusSetAdd(AvailabilityStatusEnum.FAILED);
	    setOperationalState(OperationalStateEnum.DISABLED);
	    logger.warning("Unable to start cfgchk module: " + e);
	    throw new CfgchkRuntimeException(e.getMessage());
	}
    }

    protected void stop() {
	try {
	    if (adminON != null) {
		getMbs().unregisterMBean(adminON);
	    }
	    if (dataSrcON != null) {
		getMbs().unregisterMBean(dataSrcON);
	    }
	} catch (Exception e) {
	    logger.warning("Unable to stop cfgchk module: " + e);
	}
	adminON = null;
	dataSrcON = null;
    }
}
