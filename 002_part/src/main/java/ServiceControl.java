/*
 * Command-line tool that connects to a JMX agent at the given endpoint, gets a proxy for the
 * failover-control MBean, and runs unlock (start), lock (stop) or check (health) on the named
 * failover group. The result is reported only through the process exit code. A connection failure
 * exits 50 for unlock or check and 0 for lock. Otherwise a failed start exits 50, an unhealthy
 * group exits 100, and any other outcome exits 0.
 */
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cluster.agent.failovercontrol.FailoverControlMBean;

import java.io.IOException;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

public class ServiceControl {

    /**
     * Exit code for an unhealthy group; half of it (100 / 2 = 50) marks a failed unlock or an
     * unreachable agent.
     */
    private static int SCDS_PROBE_COMPLETE_FAILURE = 100;

    private static Logger logger =
	Logger.getLogger("com.sun.cluster.agent.servicecontrol");

    private static MBeanServerConnection mbsc = null;

    /**
     * Usage: cmasservicectl <endpoint> ( unlock | lock | check ) <failover
     * group name>
     */

    public static void main(String argv[]) {
	int result = 0;
	String endpoint = null;
	String commandString = null;
	String failoverGroupName = null;
	FailoverControlMBean failoverControlMBean = null;
	JMXConnector wellknownJmxClientConnection = null;

	try {
	    // usage() calls System.exit(1), so execution never goes past it with the wrong argument
	    // count.
	    if (argv.length != 3)
		usage();

	    endpoint = argv[0];
	    commandString = argv[1];
	    failoverGroupName = argv[2];

	    if (failoverGroupName == null)
		usage();

	    wellknownJmxClientConnection =
		JmxClient.getWellknownJmxClientConnection(endpoint, null,
		    null);
	    mbsc = wellknownJmxClientConnection.getMBeanServerConnection();
	    // The MBean is located by an ObjectNameFactory built from the package name of the
	    // FailoverControlMBean interface.
	    failoverControlMBean = (FailoverControlMBean) JmxClient
	    .getMBeanProxy(mbsc,
		new ObjectNameFactory(
		    FailoverControlMBean.class.getPackage().getName()),
		FailoverControlMBean.class, null, false);
	} catch (Exception e) {

	    logger.warning("Unable to connect to the CACAO agent. "
		+ "The agent may be down or restarting");

	    // A lock returns success; unlock and check return
	    // SCDS_PROBE_COMPLETE_FAILURE / 2.
	    if (commandString.equals("unlock") ||
		commandString.equals("check")) {
		result = SCDS_PROBE_COMPLETE_FAILURE / 2;
	    }

	    try {
		if (wellknownJmxClientConnection != null)
		    wellknownJmxClientConnection.close();
	    } catch (IOException ioe) {
		logger.warning("Unable to close the JMX Connection cleanly");
	    }

	    // Exit now as the other statements would definitely throw NPEs
	    System.exit(result);
	}

	// Commands are compared case-sensitively; anything else prints usage and exits with 1.
	if (commandString.equals("unlock")) {
	    if (!failoverControlMBean.startFailoverGroup(failoverGroupName)) {
		result = SCDS_PROBE_COMPLETE_FAILURE / 2;
	    }
	} else if (commandString.equals("lock")) {
	    // No result from stopping the group is checked, so lock exits 0 unless the call throws.
	    failoverControlMBean.stopFailoverGroup(failoverGroupName);
	} else if (commandString.equals("check")) {
	    if (!failoverControlMBean
		.isFailoverGroupHealthy(failoverGroupName)) {
		result = SCDS_PROBE_COMPLETE_FAILURE;
	    }
	} else {
	    usage();
	}

	try {
	    if (wellknownJmxClientConnection != null)
		wellknownJmxClientConnection.close();
	} catch (IOException ioe) {
	    logger.warning("Unable to close the JMX Connection cleanly");
	}

	System.exit(result);
    }

    /**
     * Exit code 1 sets usage errors apart from the probe codes 50 and 100.
     */
    private static void usage() {
	System.out.println(
	    "Usage: cmasservicectl <endpoint> ( unlock | lock | check ) <failover group name>");
	System.exit(1);
    }
}
