package com.sun.cluster.spm.common;

import static org.junit.jupiter.api.Assertions.*;

import com.iplanet.jato.RequestContextImpl;
import com.sun.cluster.agent.standin.ClusterStandIn;
import com.sun.cluster.spm.node.NodeTreeNode;

import consolehost.ConsoleHost;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's common jobs, served as its host serves them: the cluster
 * stand-in and the webapp in Jetty on loopback ports, used with HTTP
 * requests as a browser would.
 */
class ConsoleTest {

    private static final String[] ENDPOINTS = { "localhost", "node1", "node2", "node3" };

    private static ClusterStandIn cluster;
    private static Server server;
    private static String root;

    @BeforeAll
    static void start() throws Exception {
        for (String ep : ENDPOINTS) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                System.setProperty("cacao.port." + ep, String.valueOf(s.getLocalPort()));
            }
        }
        System.setProperty(SpmUtil.CLUSTER_ENDPOINT_PROPERTY, "localhost");
        try (InputStream in = ClusterStandIn.class.getResourceAsStream("cluster.data")) {
            cluster = new ClusterStandIn(in);
        }
        cluster.start();

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(ConsoleHost.webapp("008_spm/src/main/webapp"));
        server.start();
        root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
            + "/SunPlexManager";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        cluster.stop();
        for (String ep : ENDPOINTS) {
            System.clearProperty("cacao.port." + ep);
        }
        System.clearProperty(SpmUtil.CLUSTER_ENDPOINT_PROPERTY);
    }

    /** A browser: its own cookies (HTTP session), signed in as user. */
    private static class Browser {
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        final String auth;

        Browser(String user) {
            auth = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + user).getBytes(StandardCharsets.UTF_8));
        }

        String get(String page) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(root + page)).GET());
        }

        /** Submits the form of a page: the page session it wrote and the fields given. */
        String post(String page, String shownPage, String... fields) throws Exception {
            StringBuilder body = new StringBuilder("jato.pageSession=");
            if (shownPage != null) {
                body.append(URLEncoder.encode(field(shownPage, "jato.pageSession"), "UTF-8"));
            }
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return send(HttpRequest.newBuilder(URI.create(root + page))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
        }

        private String send(HttpRequest.Builder b) throws Exception {
            HttpResponse<String> r = client.send(b.header("Authorization", auth).build(),
                HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode(), r.body());
            return r.body();
        }
    }

    /** The value of the form field of that name. */
    private static String field(String html, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"")
            .matcher(html);
        assertTrue(m.find(), name + " in " + html);
        return m.group(1);
    }

    @Test
    void treeListsTheBranchesTheUserMaySee() throws Exception {
        String tree = new Browser("root").get("/tree/Tree");
        assertTrue(tree.contains("<b>Cluster cluster1</b>"), tree);
        for (String branch : new String[] { ">Nodes<", ">Disk Paths", ">Quorum<",
                "/node/Node?FromTree=yes", "/disk/DiskStatus" }) {
            assertTrue(tree.contains(branch), branch);
        }

        // guest holds cluster.read and cluster.node.read only
        String guestTree = new Browser("guest").get("/tree/Tree");
        assertTrue(guestTree.contains(">Nodes<"), guestTree);
        assertFalse(guestTree.contains("Disk Paths"), guestTree);
        assertFalse(guestTree.contains(">Quorum<"), guestTree);
    }

    @Test
    void treeFollowsThePageShown() throws Exception {
        Browser b = new Browser("root");
        String page = b.get("/node/NodeDetail?node=node2");
        String key = field(page, "NodeDetail.TreeNodeHiddenField");
        assertEquals(SpmUtil.httpSerialize(new String[] { NodeTreeNode.NODE_DETAIL, "node", "node2" }),
            key);

        String tree = b.get("/tree/Tree?NodeParameters=" + key);
        assertTrue(tree.contains("<b>node2</b>"), tree);
        assertFalse(tree.contains("<b>Cluster cluster1</b>"), tree);

        // the same page again, or a page opened from the tree, leaves the tree as it is
        assertEquals("", field(b.get("/node/NodeDetail?node=node2"), "NodeDetail.TreeNodeHiddenField"));
        assertEquals("", field(b.get("/node/NodeDetail?node=node1&FromTree=yes"),
            "NodeDetail.TreeNodeHiddenField"));
    }

    @Test
    void nodeMonitorDataPrintsTheClusterState() throws Exception {
        String text = new Browser("root").get("/node/NodeMonitorData");
        // the domain is the request host from its first dot (.0.0.1 for 127.0.0.1)
        assertEquals("CLUSTER_STATE=Faulted: node3.0.0.1\nONLINE_NODELIST=node1.0.0.1,node2.0.0.1\n",
            text.replace("\r", ""));
    }

    @Test
    void errorPagesShowTheirAlert() throws Exception {
        String error = new Browser("root").get("/error/Error");
        assertTrue(error.contains("<b>error: An unexpected error occurred</b>"), error);

        // a page the user may not see forwards to the error page with the refusal
        String refused = new Browser("guest").get("/disk/DiskStatus");
        assertTrue(refused.contains("id=\"Error.Alert\"><b>error: Access refused</b>"
            + "<div class=\"detail\">You are not authorized to view this page."), refused);
        assertFalse(refused.contains("DiskStatus.StatusTable"), refused);
    }

    @Test
    void tabsFollowTheAuthorizationsAndOpenTheirPage() throws Exception {
        Browser b = new Browser("root");
        String status = b.get("/cluster/ClusterStatus");
        assertTrue(status.contains("<b>[Status]</b>"), status);
        String config = b.get("/cluster/ClusterStatus?ClusterStatus.GenericTabs.TabHref=3");
        assertTrue(config.contains("<title>ClusterConfiguration</title>"), config);
        assertTrue(config.contains("<b>[Configuration]</b>"), config);
        assertTrue(config.contains(">cluster1<"), config);

        // a node tab hands the node on to the page it opens
        String detail = b.get("/node/NodeDetail?node=node1");
        assertTrue(detail.contains(">System Log</a>"), detail);
        String nodeConfig = b.post("/node/NodeDetail", detail,
            "NodeDetail.GenericTabs.TabHref", "1");
        assertTrue(nodeConfig.contains("Configuration of node node1"), nodeConfig);

        // the system log tab needs cluster.log.read, which guest lacks
        String guestDetail = new Browser("guest").get("/node/NodeDetail?node=node1");
        assertTrue(guestDetail.contains(">Configuration</a>"), guestDetail);
        assertFalse(guestDetail.contains("System Log"), guestDetail);
    }

    @Test
    void commandResultAppearsOnThePageThatAskedForIt() throws Exception {
        Browser b = new Browser("root");
        String detail = b.get("/node/NodeDetail?node=node1");
        assertFalse(detail.contains("CommandResultAlert"), detail);

        String result = b.post("/node/NodeDetail", detail,
            "NodeDetail.NodeHeaderView.EvacuateButton", "Evacuate");
        assertTrue(result.contains("id=\"NodeDetail.CommandResultAlert\"><b>info: Node node1 was evacuated.</b>"),
            result);
        assertTrue(result.contains("Command invoked:"), result);

        // shown once: the page reloaded no longer shows it
        String reloaded = b.post("/node/NodeDetail", result, "jato.defaultCommand", "ReloadPage");
        assertTrue(reloaded.contains("<title>NodeDetail</title>"), reloaded);
        assertFalse(reloaded.contains("was evacuated"), reloaded);
    }

    @Test
    void addFormShowsSelectionErrorOrAddsAndShowsTheResult() throws Exception {
        Browser b = new Browser("root");
        String form = b.get("/transport/AddJunction");
        assertTrue(form.contains("name=\"AddJunction.AddButton\""), form);

        String blank = b.post("/transport/AddJunction", form,
            "AddJunction.AddButton", "OK", "AddJunction.JunctionName", "");
        assertTrue(blank.contains("id=\"AddJunction.SelectionErrorAlert\"><b>error:"), blank);
        assertFalse(b.get("/transport/JunctionsStatus").contains("switch7"));

        String added = b.post("/transport/AddJunction", form,
            "AddJunction.AddButton", "OK", "AddJunction.JunctionName", "switch7");
        assertTrue(added.contains("<title>JunctionsStatus</title>"), added);
        assertTrue(added.contains("id=\"JunctionsStatus.CommandResultAlert\"><b>info:"), added);
        assertTrue(b.get("/transport/JunctionsStatus").contains("switch7"));

        String cancelled = b.post("/transport/AddJunction", form, "AddJunction.CancelButton", "Cancel");
        assertTrue(cancelled.contains("<title>JunctionsStatus</title>"), cancelled);
    }

    @Test
    void oneJmxConnectionPerSessionAndHost() throws Exception {
        HttpSession session = session();
        RequestContextImpl rc = new RequestContextImpl(request(session), null, null);

        MBeanServerConnection first = JmxServerConnection.getConnection(rc, "localhost");
        assertSame(first, JmxServerConnection.getConnection(rc, "localhost"));
        assertNotSame(first, JmxServerConnection.getConnection(rc, "node1"));
        assertNotSame(first, JmxServerConnection.getConnection(
            new RequestContextImpl(request(session()), null, null), "localhost"));

        // a closed connection is dropped and a new one made
        ((JMXConnector) session.getAttribute("JMX_CONNECTION : localhost")).close();
        MBeanServerConnection again = JmxServerConnection.getConnection(rc, "localhost");
        assertNotSame(first, again);
        assertNotNull(again.getDefaultDomain());
    }

    private static HttpSession session() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpSession) Proxy.newProxyInstance(ConsoleTest.class.getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "getAttribute": return attributes.get(a[0]);
                case "setAttribute": return attributes.put((String) a[0], a[1]);
                case "removeAttribute": return attributes.remove(a[0]);
                default: throw new UnsupportedOperationException(m.getName());
                }
            });
    }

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
