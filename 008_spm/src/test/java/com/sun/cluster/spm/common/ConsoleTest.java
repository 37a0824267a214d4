/*
 * Drives the console's shared machinery end to end: the navigation tree, the tree reload that
 * pages trigger, plain-text monitor and topology data, the error page, tabs, and the JMX
 * connection cache. A single ConsoleFixture is started before the first test and stopped after the
 * last, so every test talks to the same server and sees whatever the earlier ones left behind.
 * Page tests fetch HTML with open, openAs or click and check for fragments of it. The JMX test
 * instead calls JmxServerConnection.getConnection directly, through a RequestContextImpl built on
 * proxy request and session objects defined at the end of the class.
 */
package com.sun.cluster.spm.common;

import static com.sun.cluster.spm.ConsoleFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import com.iplanet.jato.RequestContextImpl;
import com.sun.cluster.spm.ConsoleFixture;
import com.sun.cluster.spm.node.NodeTreeNode;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's common jobs, served as its host serves them: the cluster
 * stand-in and the webapp in Jetty on loopback ports (ConsoleFixture), used
 * with HTTP requests as a browser would.
 */
class ConsoleTest {

    /**
     * Shared by all tests in the class: created once in start() and stopped once in stop(), so it
     * is never rebuilt between tests.
     */
    private static ConsoleFixture console;

    @BeforeAll
    static void start() throws Exception {
        console = new ConsoleFixture();
    }

    @AfterAll
    static void stop() throws Exception {
        console.stop();
    }

    @Test
    void treeListsTheBranchesTheUserMaySee() throws Exception {
        // open fetches as the fixture's default user, who sees the Disk Paths and Quorum branches
        // that guest lacks further down.
        String tree = console.open("tree/Tree");
        assertTrue(tree.contains("<b>Cluster cluster1</b>"), tree);
        // Both labels and link targets are checked; the FromTree=yes in a node link is what keeps
        // the opened page from reloading the tree (see treeFollowsThePageShown).
        for (String branch : new String[] { ">Nodes<", ">Disk Paths", ">Quorum<",
                "/node/Node?FromTree=yes", "/disk/DiskStatus" }) {
            assertTrue(tree.contains(branch), branch);
        }

        // guest holds cluster.read and cluster.node.read only
        String guestTree = console.openAs("guest", "tree/Tree");
        assertTrue(guestTree.contains(">Nodes<"), guestTree);
        assertFalse(guestTree.contains("Disk Paths"), guestTree);
        assertFalse(guestTree.contains(">Quorum<"), guestTree);
    }

    @Test
    void treeFollowsThePageShown() throws Exception {
        String page = console.open("node/NodeDetail?node=node2");
        // A page opened directly puts a tree key in its hidden field: the serialized array of page
        // kind, parameter name and value, which the expected string rebuilds with
        // SpmUtil.httpSerialize.
        String key = field(page, "NodeDetail.TreeNodeHiddenField");
        assertEquals(SpmUtil.httpSerialize(new String[] { NodeTreeNode.NODE_DETAIL, "node", "node2" }),
            key);

        // Sent back as NodeParameters, the key moves the highlighted (bold) entry from the cluster
        // heading to node2.
        String tree = console.open("tree/Tree?NodeParameters=" + key);
        assertTrue(tree.contains("<b>node2</b>"), tree);
        assertFalse(tree.contains("<b>Cluster cluster1</b>"), tree);

        // the same page again, or a page opened from the tree, leaves the tree as it is
        assertEquals("", field(console.open("node/NodeDetail?node=node2"), "NodeDetail.TreeNodeHiddenField"));
        // A link from the tree carries FromTree=yes, and the page then leaves the hidden field
        // empty so the tree is not moved.
        assertEquals("", field(console.open("node/NodeDetail?node=node1&FromTree=yes"),
            "NodeDetail.TreeNodeHiddenField"));
    }

    @Test
    void pagesWithoutJspReloadTheTreeToo() throws Exception {
        // The page emits the onload call to reloadTree and the script that reads its own hidden
        // field, and FromTree=yes suppresses both, just as on JSP pages.
        String page = console.openAs("root", "rgm/ResourceGroupsStatus");
        assertTrue(page.contains("<body onload=\"reloadTree();\">"), page);
        assertTrue(page.contains("scForm.elements[\"ResourceGroupsStatus.TreeNodeHiddenField\"]"), page);
        assertFalse(console.openAs("root", "rgm/ResourceGroupsStatus?FromTree=yes").contains("reloadTree"));
    }

    @Test
    void nodeMonitorDataPrintsTheClusterState() throws Exception {
        // The output is plain key=value lines. Stripping \r makes the comparison independent of
        // the server's line endings.
        String text = console.open("node/NodeMonitorData");
        // the domain is the request host from its first dot (.0.0.1 for 127.0.0.1)
        assertEquals("CLUSTER_STATE=Faulted: node3.0.0.1\nONLINE_NODELIST=node1.0.0.1,node2.0.0.1\n",
            text.replace("\r", ""));
    }

    @Test
    void topologyDataListsTheNodesAndLinksOfEachMode() throws Exception {
        // In each row the first entry is the mode parameter, a class path under the console
        // package, and the rest are whole lines expected somewhere in that mode's output.
        String[][] modes = {
            { "devicegroup.DeviceGroupTopologyModel", "NODE=0 SPM_NODE:node3 node3 1 3",
                "NODE=1 SPM_DEVICE:oradg oradg 3 0", "LINK=SPM_NODE:node2 SPM_DEVICE:obandg 1 null" },
            { "rgm.ResourceGroupToNodeTopologyModel", "NODE=0 SPM_RG:web-rg web-rg 1 0",
                "LINK=SPM_RG:web-rg SPM_NODE:node2 5 null" },
            { "rgm.ResourceGroupDependenciesTopologyModel",
                "NODE=0 null rgm.resourcegroups.topology.network 4 0",
                "LINK=SPM_RG:web-rg SPM_RG:sa-rg 0 null",
                "LINK=SPM_RG:web-rg rgm.resourcegroups.topology.network 0 null" },
            { "transport.PrivateAdapterTopologyModel", "NODE=2 SPM_SWITCH:switch2 switch2 2 0",
                "LINK=SPM_ADAPTER:node2/ce1 SPM_SWITCH:switch2 7 SPM_CABLE:node2/ce1@0,switch2@2" } };
        for (String[] mode : modes) {
            // \r is removed and each expected line is matched with its trailing \n, so an expected
            // line cannot match merely as the prefix of a longer one.
            String text = console.open("cluster/ClusterTopologyData?mode=" + mode[0]).replace("\r", "");
            for (int i = 1; i < mode.length; i++) {
                assertTrue(text.contains(mode[i] + "\n"), mode[i] + " in " + text);
            }
        }
        // A mode naming a class that is not a topology model produces the generic error alert
        // instead of data lines.
        String error = console.open("cluster/ClusterTopologyData?mode=common.SpmUtil");
        assertTrue(error.contains("<b>error: An unexpected error occurred</b>"), error);
    }

    @Test
    void errorPagesShowTheirAlert() throws Exception {
        // Opened directly, the error page has no specific cause and shows the generic alert.
        String error = console.open("error/Error");
        assertTrue(error.contains("<b>error: An unexpected error occurred</b>"), error);

        // a page the user may not see forwards to the error page with the refusal
        String refused = console.openAs("guest", "disk/DiskStatus");
        // guest lacks the authorization for disk pages, so the request is forwarded to the error
        // page with the refusal alert and its detail text.
        assertTrue(refused.contains("id=\"Error.Alert\"><b>error: Access refused</b>"
            + "<div class=\"detail\">You are not authorized to view this page."), refused);
        // The disk table must not be rendered at all, not just hidden behind the alert.
        assertFalse(refused.contains("DiskStatus.StatusTable"), refused);
    }

    @Test
    void tabsFollowTheAuthorizationsAndOpenTheirPage() throws Exception {
        // The selected tab is drawn as its bracketed label in bold. click follows the link with
        // the given label on the page passed in.
        String status = console.open("cluster/ClusterStatus");
        assertTrue(status.contains("<b>[Status]</b>"), status);
        String config = console.click(status, "Configuration");
        assertTrue(config.contains("<title>ClusterConfiguration</title>"), config);
        assertTrue(config.contains("<b>[Configuration]</b>"), config);
        assertTrue(config.contains(">cluster1<"), config);

        // a node tab hands the node on to the page it opens
        String detail = console.open("node/NodeDetail?node=node1");
        assertTrue(detail.contains(">System Log</a>"), detail);
        // The node tab's link carries node=node1, so the configuration page knows which node to
        // show.
        String nodeConfig = console.click(detail, "Configuration");
        assertTrue(nodeConfig.contains("Configuration of node node1"), nodeConfig);

        // the system log tab needs cluster.log.read, which guest lacks
        String guestDetail = console.openAs("guest", "node/NodeDetail?node=node1");
        // guest keeps every tab it is authorized for; only the log tab is left out.
        assertTrue(guestDetail.contains(">Configuration</a>"), guestDetail);
        assertFalse(guestDetail.contains("System Log"), guestDetail);
    }

    @Test
    void oneJmxConnectionPerSessionAndHost() throws Exception {
        // getConnection caches one connector per session and host under the session attribute
        // "JMX_CONNECTION : " plus the host, as the close below shows. The same session and host
        // return the same object, while another host or another session gets a new one.
        HttpSession session = session();
        // Only the request is supplied, and the proxies throw on any method they do not handle, so
        // the test fails if getConnection needs anything beyond the session and the Authorization
        // header.
        RequestContextImpl rc = new RequestContextImpl(request(session), null, null);

        MBeanServerConnection first = JmxServerConnection.getConnection(rc, "localhost");
        assertSame(first, JmxServerConnection.getConnection(rc, "localhost"));
        assertNotSame(first, JmxServerConnection.getConnection(rc, "node1"));
        assertNotSame(first, JmxServerConnection.getConnection(
            new RequestContextImpl(request(session()), null, null), "localhost"));

        // a closed connection is dropped and a new one made
        ((JMXConnector) session.getAttribute("JMX_CONNECTION : localhost")).close();
        // The cached connector was closed behind the cache's back; getConnection must notice this
        // and store a fresh one rather than hand back the dead one.
        MBeanServerConnection again = JmxServerConnection.getConnection(rc, "localhost");
        assertNotSame(first, again);
        // A remote call on the new connection proves it is actually usable, not just a different
        // object.
        assertNotNull(again.getDefaultDomain());
    }

    /**
     * Each call builds an HttpSession proxy with its own map, so two calls give two independent
     * sessions. Only attribute get, set and remove are served; any other method throws
     * UnsupportedOperationException naming it.
     */
    private static HttpSession session() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpSession) Proxy.newProxyInstance(ConsoleTest.class.getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "getAttribute": return attributes.get(a[0]);
                // Map.put returns the previous value, but setAttribute is void, so the proxy
                // machinery discards it.
                case "setAttribute": return attributes.put((String) a[0], a[1]);
                case "removeAttribute": return attributes.remove(a[0]);
                default: throw new UnsupportedOperationException(m.getName());
                }
            });
    }

    /**
     * A request proxy that returns the given session for getSession, a Basic Authorization header
     * built with Base64 for that header name, and null for any other header; every other method
     * throws.
     */
    private static HttpServletRequest request(HttpSession session) {
        return (HttpServletRequest) Proxy.newProxyInstance(ConsoleTest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "getSession": return session;
                case "getHeader": return "Authorization".equals(a[0]) ? "Basic "
                    + Base64.getEncoder().encodeToString("root:root".getBytes(StandardCharsets.UTF_8))
                    : null;
                default: throw new UnsupportedOperationException(m.getName());
                }
            });
    }
}
