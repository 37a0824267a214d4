/*
 * Stand-in for the console server's scripts the status applet (001) polls under its code base
 * (mapped to /applets/* of the console's webapp), answering from the cluster stand-in over JMX
 * (endpoint: the setting com.sun.cluster.spm.clusterEndpoint, default localhost):
 *   cgi-bin/node/monitor.pl  goes on to the console's NodeMonitorData page;
 *   cgi-bin/cluster/cluster_status.pl, cgi-bin/banner/banner.pl, cgi-bin/rg/rg_view.pl?rg=<group>,
 *   cgi-bin/node/node_view.pl?node=<node>  the pages the applet opens: each redirects, with its
 *                            query, to the console's page for it (ClusterStatus, Banner, the
 *                            group's ResourceGroupStatus, NodeDetail), whose links are relative;
 *   cgi-bin/node/nodes.pl    the node list: one line per node, "<name> online|offline", by name;
 *   cgi-bin/rg/rg.pl         the group count, the group names, then per group one line per node
 *                            (nodes in the node list's order): the group's state where the node
 *                            is a current primary, else 0;
 *   eventlog                 one line per event, "<date> <event> <key>=<value>...", from the
 *                            changes of node and group state seen at each request;
 *   images/..., SPMEvents.jar  the applet's files (the jar from the setting spm.appletJar,
 *                            default target/SPMEvents-applet.jar);
 *   SPMView.jar              the topology applet's jar, target/SPMView-topology.jar.
 */
package applethost;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletScripts extends HttpServlet {

    private List<String> eventlog = new ArrayList<String>();

    // last seen state, by "node <name>" or "rg <name>"; null before the first look
    private Map<String, String> last;

    // the console's page for each page the applet opens
    private static final Map<String, String> PAGES = Map.of(
        "/cgi-bin/cluster/cluster_status.pl", "/cluster/ClusterStatus",
        "/cgi-bin/banner/banner.pl", "/banner/Banner",
        "/cgi-bin/rg/rg_view.pl", "/rgm/ResourceGroupStatus",
        "/cgi-bin/node/node_view.pl", "/node/NodeDetail");

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        String path = String.valueOf(req.getPathInfo());
        if (path.equals("/cgi-bin/node/monitor.pl")) {
            getServletContext().getRequestDispatcher("/node/NodeMonitorData")
                .forward(req, res);
        } else if (path.startsWith("/images/") || path.equals("/SPMEvents.jar")) {
            InputStream in = path.startsWith("/images/")
                ? AppletScripts.class.getResourceAsStream(path)
                : Files.newInputStream(Paths.get(System.getProperty(
                    "spm.appletJar", "target/SPMEvents-applet.jar")));
            if (in == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            try (OutputStream out = res.getOutputStream()) {
                in.transferTo(out);
            }
            in.close();
        } else if (path.equals("/cgi-bin/node/nodes.pl") ||
                path.equals("/cgi-bin/rg/rg.pl") || path.equals("/eventlog")) {
            res.setContentType("text/plain");
            Map<String, NodeMBean> nodes = new TreeMap<String, NodeMBean>();
            Map<String, ResourceGroupMBean> groups =
                new TreeMap<String, ResourceGroupMBean>();
            try (JMXConnector c = JmxClient.getWellknownJmxClientConnection(
                    System.getProperty("com.sun.cluster.spm.clusterEndpoint",
                        "localhost"), null, null)) {
                MBeanServerConnection mbsc = c.getMBeanServerConnection();
                for (Object o : JmxClient.getMBeanProxies(mbsc,
                        new ObjectNameFactory("com.sun.cluster.agent.node"),
                        NodeMBean.class, false, null)) {
                    nodes.put(((NodeMBean) o).getName(), (NodeMBean) o);
                }
                for (Object o : JmxClient.getMBeanProxies(mbsc,
                        new ObjectNameFactory("com.sun.cluster.agent.rgm"),
                        ResourceGroupMBean.class, false, null)) {
                    groups.put(((ResourceGroupMBean) o).getName(),
                        (ResourceGroupMBean) o);
                }
                PrintWriter out = res.getWriter();
                if (path.equals("/cgi-bin/node/nodes.pl")) {
                    for (NodeMBean n : nodes.values()) {
                        out.println(n.getName() + " " +
                            (n.isOnline() ? "online" : "offline"));
                    }
                } else if (path.equals("/cgi-bin/rg/rg.pl")) {
                    out.println(groups.size());
                    for (String g : groups.keySet()) {
                        out.println(g);
                    }
                    for (ResourceGroupMBean g : groups.values()) {
                        List<String> primaries =
                            java.util.Arrays.asList(g.getCurrentPrimaries());
                        for (String n : nodes.keySet()) {
                            out.println(primaries.contains(n)
                                ? g.getOverallStatus().toString() : "0");
                        }
                    }
                } else {
                    for (String line : events(nodes, groups)) {
                        out.println(line);
                    }
                }
            }
        } else if (PAGES.containsKey(path)) {
            String query = req.getQueryString();
            res.sendRedirect(req.getContextPath() + PAGES.get(path) +
                (query == null ? "" : "?" + query));
        } else if (path.equals("/SPMView.jar")) {
            try (OutputStream out = res.getOutputStream()) {
                Files.copy(Paths.get("target/SPMView-topology.jar"), out);
            }
        } else {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Adds an event line for each node and group whose state changed since the last request.
     */
    private synchronized List<String> events(Map<String, NodeMBean> nodes,
        Map<String, ResourceGroupMBean> groups) {
        Map<String, String> now = new HashMap<String, String>();
        for (NodeMBean n : nodes.values()) {
            now.put("node " + n.getName(), "ESC_cluster_node_state_change node=" +
                n.getName() + " online=" + n.isOnline());
        }
        for (ResourceGroupMBean g : groups.values()) {
            now.put("rg " + g.getName(), "ESC_cluster_rg_state rg=" + g.getName() +
                " state=" + g.getOverallStatus() + " primaries=" +
                String.join(",", g.getCurrentPrimaries()));
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map.Entry<String, String> e : new TreeMap<String, String>(now).entrySet()) {
            if (last != null && !e.getValue().equals(last.get(e.getKey()))) {
                eventlog.add(date + " " + e.getValue());
            }
        }
        if (last != null) {
            for (String key : last.keySet()) {
                if (!now.containsKey(key) && key.startsWith("rg ")) {
                    eventlog.add(date + " ESC_cluster_rg_config_change rg=" +
                        key.substring(3) + " removed");
                }
            }
        }
        last = now;
        return new ArrayList<String>(eventlog);
    }
}
