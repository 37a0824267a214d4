package com.sun.cluster.agent.standin;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.agent.dpm.DiskPathMonitorMBean;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupStatusEnum;
import com.sun.cluster.agent.transport.NodeAdapterMBean;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.Query;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cluster stand-in, started from its data file, used over JMX through the
 * management interfaces as the console uses them.
 */
class ClusterStandInTest {

    private static final String[] ENDPOINTS = { "localhost", "node1", "node2", "node3" };

    private ClusterStandIn cluster;
    private List<JMXConnector> connectors = new ArrayList<JMXConnector>();

    @BeforeEach
    void start() throws Exception {
        for (String ep : ENDPOINTS) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                System.setProperty("cacao.port." + ep, String.valueOf(s.getLocalPort()));
            }
        }
        try (InputStream in = ClusterStandIn.class.getResourceAsStream("cluster.data")) {
            cluster = new ClusterStandIn(in);
        }
        cluster.start();
    }

    @AfterEach
    void stop() throws Exception {
        for (JMXConnector c : connectors) {
            c.close();
        }
        cluster.stop();
        for (String ep : ENDPOINTS) {
            System.clearProperty("cacao.port." + ep);
        }
    }

    private MBeanServerConnection connect(String endpoint) throws Exception {
        JMXConnector c = JmxClient.getUnknownJmxClientConnection(null, null, null, null,
            endpoint, null);
        connectors.add(c);
        return c.getMBeanServerConnection();
    }

    private static Object proxy(MBeanServerConnection c, Class iface, String instance) {
        return JmxClient.getMBeanProxy(c, new ObjectNameFactory(iface.getPackage().getName()),
            iface, instance, false);
    }

    private static List proxies(MBeanServerConnection c, Class iface,
        javax.management.QueryExp query) {
        return JmxClient.getMBeanProxies(c, new ObjectNameFactory(iface.getPackage().getName()),
            iface, false, query);
    }

    private static List<String> primaries(MBeanServerConnection c, String group) {
        return Arrays.asList(((ResourceGroupMBean) proxy(c, ResourceGroupMBean.class, group))
            .getCurrentPrimaries());
    }

    @Test
    void listsNodesGroupsAndAnswersQueries() throws Exception {
        MBeanServerConnection ce = connect("localhost");
        Set<String> nodes = new HashSet<String>();
        for (Object o : proxies(ce, NodeMBean.class, null)) {
            nodes.add(((NodeMBean) o).getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("node1", "node2", "node3")), nodes);
        Set<String> groups = new HashSet<String>();
        for (Object o : proxies(ce, ResourceGroupMBean.class, null)) {
            groups.add(((ResourceGroupMBean) o).getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("web-rg", "sa-rg", "ora-rg", "nfs-rg")),
            groups);
        // the queries of the console's look-ups
        assertEquals(1, proxies(ce, QuorumDeviceMBean.class,
            Query.eq(Query.attr("Online"), Query.value(false))).size());
        assertEquals(1, proxies(ce, NodeMBean.class, Query.initialSubString(
            Query.attr("OperatingSystemInfo"), Query.value("SunOS 5.8"))).size());
        // node endpoint: only its own adapters; those in a group (not their test addresses)
        List inGroup = proxies(connect("node1"), NodeAdapterMBean.class,
            Query.initialSubString(Query.attr("IpmpGroup"), Query.value("")));
        assertEquals(2, inGroup.size());
        assertEquals("node1", ((NodeAdapterMBean) inGroup.get(0)).getNodeName());
    }

    @Test
    void switchesGroupToAnotherNode() throws Exception {
        MBeanServerConnection ce = connect("localhost");
        ResourceGroupMBean rg = (ResourceGroupMBean) proxy(ce, ResourceGroupMBean.class, "sa-rg");
        ExitStatus[] s = rg.switchPrimaries(new String[] { "node2" });
        assertEquals(0, s[0].getReturnCode().intValue());
        assertTrue(String.join(" ", s[0].getCmdExecuted()).contains("switch -n node2 sa-rg"));
        assertEquals(Arrays.asList("node2"), primaries(ce, "sa-rg"));
        // a failover group takes one primary only; none takes it offline
        assertThrows(CommandExecutionException.class,
            () -> rg.switchPrimaries(new String[] { "node1", "node2" }));
        rg.switchPrimaries(new String[0]);
        assertEquals(ResourceGroupStatusEnum.OFFLINE, rg.getOverallStatus());
        assertEquals(0, rg.getCurrentPrimaries().length);
    }

    @Test
    void evacuatesNode() throws Exception {
        MBeanServerConnection ce = connect("localhost");
        NodeMBean node1 = (NodeMBean) proxy(ce, NodeMBean.class, "node1");
        ExitStatus[] s = node1.evacuate();
        assertTrue(s.length > 1);
        for (String g : new String[] { "sa-rg", "ora-rg", "web-rg" }) {
            assertEquals(Arrays.asList("node2"), primaries(ce, g));
        }
        DeviceGroupMBean dg = (DeviceGroupMBean) proxy(ce, DeviceGroupMBean.class, "oradg");
        assertEquals("node2", dg.getPrimaryNodeName());
        assertEquals(Arrays.asList("node1"), Arrays.asList(dg.getSecondaryNodeNames()));
        // an offline node cannot be evacuated
        NodeMBean node3 = (NodeMBean) proxy(ce, NodeMBean.class, "node3");
        assertThrows(CommandExecutionException.class, () -> node3.evacuate());
    }

    @Test
    void refusesUnknownNode() throws Exception {
        MBeanServerConnection ce = connect("localhost");
        assertThrows(IllegalArgumentException.class, () -> proxy(ce, NodeMBean.class, "node9"));
        ResourceGroupMBean rg = (ResourceGroupMBean) proxy(ce, ResourceGroupMBean.class, "sa-rg");
        CommandExecutionException e = assertThrows(CommandExecutionException.class,
            () -> rg.switchPrimaries(new String[] { "node9" }));
        ExitStatus last = e.getExitStatusArray()[e.getExitStatusArray().length - 1];
        assertEquals(1, last.getReturnCode().intValue());
        assertTrue(last.getErrStrings().get(0).toString().contains("node9"));
        assertEquals(Arrays.asList("node1"), primaries(ce, "sa-rg"));
        DeviceGroupMBean dg = (DeviceGroupMBean) proxy(ce, DeviceGroupMBean.class, "oradg");
        assertThrows(CommandExecutionException.class, () -> dg.changePrimaryNode("node9"));
        DiskPathMonitorMBean dpm = (DiskPathMonitorMBean) proxy(ce, DiskPathMonitorMBean.class,
            null);
        assertThrows(CommandExecutionException.class,
            () -> dpm.monitorDiskPath("node9", "/dev/did/rdsk/d1"));
    }
}
