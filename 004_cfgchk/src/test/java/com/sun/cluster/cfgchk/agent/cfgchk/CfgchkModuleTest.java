/*
 * Starts agent containers loaded with the checker's module descriptors and runs the checker
 * through them. One test works in process through a JMX proxy to the Administrator MBean. The
 * other starts two child JVMs as the agents of n1 and n2 and drives a run from a command stream
 * client process. Nodes find each other's agent ports through cacao.port.<node> properties or a
 * cacao.properties file, and cluster membership through a cluster properties file. Every system
 * property a test sets is cleared in its finally block.
 */
package com.sun.cluster.cfgchk.agent.cfgchk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.cacao.Container;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cluster.cfgchk.Globals;
import com.sun.cluster.cfgchk.datasrc.LiveClusterDataSrcMBean;
import com.sun.cluster.cfgchk.utils.ClusterUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.management.JMX;
import javax.management.ObjectName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker's module in the agent container; the checker run through Administrator and
 * through the command stream, with the live data sources of the nodes' agents.
 */
class CfgchkModuleTest {

    static final String TESTJAR = "/usr/cluster/lib/cfgchk/cfgchk_testchecks.jar";
    /**
     * Object name of the Administrator MBean in the checker's domain; it is also the target passed
     * to the command stream client.
     */
    static final ObjectName ADMIN = new ObjectNameFactory(Globals.DOMAIN_CFGCHK)
        .getObjectName(AdministratorMBean.class, null);

    @TempDir
    File tmp;

    /**
     * Port 0 lets the system pick a free port; the socket is closed again before the port is
     * handed out.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static File descriptors() throws Exception {
        // The module descriptors are a classpath resource found through Container. They must be a
        // directory on disk for the File built from toURI to work.
        return new File(Container.class.getResource("/cacao/cfgchk").toURI());
    }

    @Test
    void administratorExecuteRunsTheChecker() throws Exception {
        int port = freePort();
        // cfgchk.nodename makes this JVM node a1, and cacao.port.a1 gives the port the container
        // below listens on.
        System.setProperty("cfgchk.nodename", "a1");
        System.setProperty("cacao.port.a1", "" + port);
        Container c = new Container(new File[] { descriptors() }, port);
        try {
            AdministratorMBean admin =
                JMX.newMBeanProxy(c.getMBeanServer(), ADMIN, AdministratorMBean.class);
            ByteArrayOutputStream out;
            int rc;
            // 121 is the exit when the run lock is held; busy sleeps and allows at most 100
            // retries in this test.
            do {	// another run on this machine may hold the lock for a moment
                out = new ByteArrayOutputStream();
                // Session log, node a1, then name|value options. stdin is empty, stdout is
                // captured for the assertions and stderr goes to a buffer nobody reads.
                rc = admin.execute(tmp + "/s.log|a1|OUTPUTDIR|" + tmp + "/out|CHECKJARS|" + TESTJAR
                    + "|INCLUDECHECKIDS|STest101,STest004|VERBOSE", new ByteArrayInputStream(new byte[0]),
                    out, new ByteArrayOutputStream(), Map.of("encoding", "UTF-8"));
            } while (rc == 121 && busy());
            assertEquals(104, rc, out.toString());
            assertTrue(out.toString().contains("STest101       passed on a1"), out.toString());
            assertTrue(new File(tmp, "out/checkresults.xml").isFile());
        } finally {
            // Stopped and cleared even on failure, so later tests don't see node a1.
            c.stop();
            System.clearProperty("cfgchk.nodename");
            System.clearProperty("cacao.port.a1");
        }
    }

    @Test
    void commandStreamClientChecksTwoNodesThroughTheirAgents() throws Exception {
        File cacao = new File(tmp, "cacao.properties");
        File cluster = new File(tmp, "cluster.properties");
        int p1 = freePort();
        int p2 = freePort();
        // This JVM, both agents and the client read the agents' ports from this file, keyed by
        // node name.
        Files.writeString(cacao.toPath(), "cacao.port.n1=" + p1 + "\ncacao.port.n2=" + p2 + "\n");
        Files.writeString(cluster.toPath(), "cluster.name=c1\ncluster.mode=true\nnode.1=n1\nnode.2=n2\n");
        List<Process> agents = new ArrayList<>();
        // Set here too so that remote() in this JVM can reach both agents and read the cluster
        // facts.
        System.setProperty("cacao.properties", cacao.getPath());
        System.setProperty(ClusterUtils.CLUSTER_PROPERTY, cluster.getPath());
        try {
            for (int n = 1; n <= 2; n++) {
                // Each agent listens on its own port via cacao.port.localhost, calls itself n1 or
                // n2, and reads the same cluster file, which gives n1 ID 1 and n2 ID 2.
                agents.add(java(new File(tmp, "agent" + n + ".log"), "-Dcacao.port.localhost=" + (n == 1 ? p1 : p2),
                    "-Dcacao.properties=" + cacao, "-Dcfgchk.nodename=n" + n,
                    "-Dcfgchk.cluster.properties=" + cluster, "com.sun.cacao.Container", descriptors().getPath()));
            }
            for (int n = 1; n <= 2; n++) {
                // remote blocks until the agent answers, so this loop also waits for both agents
                // to start.
                LiveClusterDataSrcMBean ds = remote("n" + n);
                assertEquals("n" + n, ds.getSystemName());
                assertEquals("" + n, ds.getNodeID());
            }
            File log = new File(tmp, "client.log");
            int rc;
            do {	// another run on this machine may hold the lock for a moment
                // The client runs in its own JVM against n1's agent. Its output goes to
                // client.log, and its exit code is compared with the checker's codes.
                rc = java(log, "-Dcacao.properties=" + cacao,
                    "com.sun.cacao.commandstream.CommandStreamClient", "n1", ADMIN.toString(),
                    tmp + "/s.log|n1|OUTPUTDIR|" + tmp + "/out|CHECKJARS|" + TESTJAR
                    + "|INCLUDECHECKIDS|STest101,MTest050|VERBOSE").waitFor();
            } while (rc == 121 && busy());
            assertEquals(101, rc);
            String out = Files.readString(log.toPath());
            assertTrue(out.contains("STest101       passed on n1"), out);
            assertTrue(out.contains("STest101       passed on n2"), out);
            // The multi-node check lists both nodes together, which needs the run on n1 to reach
            // n2's agent.
            assertTrue(out.contains("MTest050       violated on n1, n2"), out);
        } finally {
            for (Process p : agents) {
                // Each agent is stopped and waited for so that no child JVM outlives the test.
                p.destroy();
                p.waitFor();
            }
            System.clearProperty("cacao.properties");
            System.clearProperty(ClusterUtils.CLUSTER_PROPERTY);
        }
    }

    /**
     * Shared by every busy call in one test, so the 100 retries are a total, not a count per loop.
     */
    int waits = 0;

    /** Waits a moment for the lock of another run; false after 10 s. */
    boolean busy() throws Exception {
        Thread.sleep(100);
        // Returns true 100 times and then false, because the post-increment compares the count
        // from before this call.
        return waits++ < 100;
    }

    /** The live data source of a node's agent, once the agent answers. */
    LiveClusterDataSrcMBean remote(String node) throws Exception {
        // Retries every 200 ms and rethrows the RuntimeException after 102 failed tries.
        for (int i = 0; ; i++) {
            try {
                LiveClusterDataSrcMBean ds = ClusterUtils.getRemoteLiveClusterDataSrc(node,
                    Logger.getLogger("com.sun.cluster.cfgchk.session"));
                // Called only to prove that the agent answers.
                ds.getDataSrcName();
                return ds;
            } catch (RuntimeException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    static Process java(File log, String... args) throws Exception {
        // Child JVMs use this JVM's java binary and classpath, so they load the same classes;
        // their stdout and stderr both go to log.
        List<String> cmd = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    }
}
