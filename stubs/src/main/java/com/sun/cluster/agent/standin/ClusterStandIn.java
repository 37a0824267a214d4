/*
 * Stand-in for the cluster's management agents: the com.sun.cluster.agent.* MBeans over one
 * in-memory cluster loaded from a data file, served over JMX, one MBeanServer and connector per
 * endpoint (the cluster endpoint and one per node, named after the node).
 */
package com.sun.cluster.agent.standin;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.cluster.ClusterMBean;
import com.sun.cluster.agent.logquery.LogQueryMBean;
import com.sun.cluster.agent.logquery.LogRecord;
import com.sun.cluster.agent.logquery.syslogquery.SysLogSeverityEnum;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.node.NodeProcess;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;

/**
 * The in-memory cluster and its endpoints. Started by {@link #main}; the data
 * file is a list of lines {@code kind|key=value|key=value...} (lists are comma
 * separated), see cluster.data.
 */
public class ClusterStandIn {

    private static Logger logger = Logger.getLogger("com.sun.cluster.agent.standin");

    /** The command name shown in the command lines the operations carry out. */
    static final String CMD = "cladm";

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Endpoint name of the cluster-wide MBeans: setting cluster.endpoint, else the data's. */
    String clusterEndpoint;
    Map<String, String> clusterData;
    Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    RgmAgents rgm;
    StorageAgents storage;
    NetworkAgents network;
    TransportAgents transport;
    List<LogRecord> log = new ArrayList<LogRecord>();

    private Map<String, MBeanServer> servers = new LinkedHashMap<String, MBeanServer>();
    private List<JMXConnectorServer> connectors = new ArrayList<JMXConnectorServer>();

    /**
     * Loads the cluster from the data lines and registers its MBeans; nothing is served yet.
     */
    public ClusterStandIn(InputStream data) throws IOException {
        Map<String, List<Map<String, String>>> lines = parse(data);
        clusterData = lines.get("cluster").get(0);
        clusterEndpoint = System.getProperty("cluster.endpoint", clusterData.get("endpoint"));
        servers.put(clusterEndpoint, MBeanServerFactory.newMBeanServer());
        for (Map<String, String> m : get(lines, "node")) {
            Node n = new Node(m);
            nodes.put(n.getName(), n);
            servers.put(n.getName(), MBeanServerFactory.newMBeanServer());
        }
        for (Map<String, String> m : get(lines, "process")) {
            nodes.get(m.get("node")).processes.add(new NodeProcess(
                Long.parseLong(m.get("pid")), m.get("user"), Long.parseLong(m.get("size")),
                Long.parseLong(m.get("rss")), Float.parseFloat(m.get("cpu")),
                date(m.get("start")), m.get("cmd")));
        }
        for (Map<String, String> m : get(lines, "log")) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("facility", m.get("facility"));
            log.add(new LogRecord(date(m.get("date")), m.get("source"),
                SysLogSeverityEnum.values()[Integer.parseInt(m.get("severity"))],
                m.get("text"), attributes));
        }
        register(new Cluster(), ClusterMBean.class, null, clusterEndpoint);
        register(new LogQuery(null), LogQueryMBean.class, "/var/adm/messages", clusterEndpoint);
        for (Node n : nodes.values()) {
            register(n, NodeMBean.class, n.getName(), clusterEndpoint, n.getName());
            register(new LogQuery(n.getName()), LogQueryMBean.class, "/var/adm/messages",
                n.getName());
        }
        rgm = new RgmAgents(this, lines);
        storage = new StorageAgents(this, lines);
        network = new NetworkAgents(this, lines);
        transport = new TransportAgents(this, lines);
    }

    /**
     * Serves every endpoint over JMX on the loopback port its setting names
     * ({@code cacao.port.<endpoint>}, see JmxClient.getPort).
     */
    public void start() throws IOException {
        for (Map.Entry<String, MBeanServer> e : servers.entrySet()) {
            int port = JmxClient.getPort(e.getKey());
            connectors.add(JmxClient.serve(e.getValue(), port));
            logger.info("endpoint " + e.getKey() + " on 127.0.0.1:" + port);
        }
    }

    public void stop() throws IOException {
        for (JMXConnectorServer c : connectors) {
            c.stop();
        }
        connectors.clear();
    }

    /**
     * Starts the cluster stand-in.
     *
     * @param args the data file; none for the built-in cluster.data
     */
    public static void main(String[] args) throws IOException {
        InputStream in = (args.length > 0) ? new FileInputStream(args[0])
            : ClusterStandIn.class.getResourceAsStream("cluster.data");
        ClusterStandIn cluster = new ClusterStandIn(in);
        in.close();
        cluster.start();
    }

    // MBean registration

    void register(Object impl, Class iface, String instance, String... endpoints) {
        try {
            for (String ep : endpoints) {
                servers.get(ep).registerMBean(new StandardMBean(impl, iface),
                    name(iface, instance));
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    void unregister(Class iface, String instance, String... endpoints) {
        try {
            for (String ep : endpoints) {
                servers.get(ep).unregisterMBean(name(iface, instance));
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectName name(Class iface, String instance) {
        return new ObjectNameFactory(iface.getPackage().getName())
            .getObjectName(iface, instance);
    }

    // Command results

    /**
     * The status of a command carried out successfully.
     */
    static ExitStatus ok(String... cmd) {
        // No command is run here: the status always carries exit code 0 and empty output and error
        // lists, whereas the real agent runs the command line on the cluster and reports what it
        // returned.
        return new ExitStatus(cmd, Integer.valueOf(0), new ArrayList<String>(),
            new ArrayList<String>());
    }

    /**
     * The exception of a refused command: its status has return code 1 and the message.
     */
    static CommandExecutionException refused(String message, String... cmd) {
        List<String> err = new ArrayList<String>();
        err.add(message);
        return new CommandExecutionException(message, new ExitStatus[] {
                new ExitStatus(cmd, Integer.valueOf(1), new ArrayList<String>(), err) });
    }

    /**
     * @throws CommandExecutionException if the node is unknown or offline
     */
    Node onlineNode(String name, String... cmd) throws CommandExecutionException {
        Node n = nodes.get(name);
        if (n == null) {
            throw refused("unknown node " + name, cmd);
        }
        if (!n.online) {
            throw refused("node " + name + " is not online", cmd);
        }
        return n;
    }

    // Data file

    private static Map<String, List<Map<String, String>>> parse(InputStream data)
        throws IOException {
        Map<String, List<Map<String, String>>> lines =
            new HashMap<String, List<Map<String, String>>>();
        BufferedReader r = new BufferedReader(new InputStreamReader(data, "UTF-8"));
        for (String line; (line = r.readLine()) != null;) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> m = new LinkedHashMap<String, String>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                m.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            List<Map<String, String>> kind = lines.get(fields[0]);
            if (kind == null) {
                kind = new ArrayList<Map<String, String>>();
                lines.put(fields[0], kind);
            }
            kind.add(m);
        }
        return lines;
    }

    static List<Map<String, String>> get(Map<String, List<Map<String, String>>> lines,
        String kind) {
        List<Map<String, String>> l = lines.get(kind);
        return (l == null) ? new ArrayList<Map<String, String>>() : l;
    }

    /**
     * A comma separated list; empty when the value is missing or empty.
     */
    static String[] list(String value) {
        return (value == null || value.length() == 0) ? new String[0] : value.split(",");
    }

    static List<String> mutableList(String value) {
        return new ArrayList<String>(Arrays.asList(list(value)));
    }

    static String[] array(List<String> l) {
        return l.toArray(new String[l.size()]);
    }

    static Date date(String value) {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(value);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(value);
        }
    }

    // The cluster, its nodes and its log

    class Cluster implements ClusterMBean {

        public String getName() {
            return clusterData.get("name");
        }

        public String getClusterId() {
            return clusterData.get("id");
        }

        public String getProductVersion() {
            return clusterData.get("version");
        }

        public boolean isInInstallMode() {
            return Boolean.parseBoolean(clusterData.get("installMode"));
        }

        public String getNewNodeAuthType() {
            return clusterData.get("authType");
        }

        public String[] getNewNodeList() {
            return list(clusterData.get("newNodes"));
        }
    }

    class Node implements NodeMBean {

        private Map<String, String> m;
        boolean online;
        private long bootTime;
        List<NodeProcess> processes = new ArrayList<NodeProcess>();

        Node(Map<String, String> m) {
            this.m = m;
            online = Boolean.parseBoolean(m.get("online"));
            bootTime = System.currentTimeMillis() - 1000 * Long.parseLong(m.get("uptime"));
        }

        public String getName() {
            return m.get("name");
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isEnabled() {
            return Boolean.parseBoolean(m.get("enabled"));
        }

        public int getNodeId() {
            return Integer.parseInt(m.get("id"));
        }

        public String getPrivateHostname() {
            return m.get("privateHostname");
        }

        public int getQuorumCurrentVotes() {
            return online ? getQuorumPossibleVotes() : 0;
        }

        public int getQuorumPossibleVotes() {
            return Integer.parseInt(m.get("votes"));
        }

        public String getReservationKey() {
            return m.get("reservationKey");
        }

        public String getMachineType() {
            return m.get("machine");
        }

        public String getOperatingSystemInfo() {
            return m.get("os");
        }

        public long getMemorySize() {
            return Long.parseLong(m.get("memory"));
        }

        public int getCpuCount() {
            return Integer.parseInt(m.get("cpus"));
        }

        public long getUptime() {
            return online ? (System.currentTimeMillis() - bootTime) / 1000 : 0;
        }

        public String getPublicInetAddress() {
            return m.get("publicAddress");
        }

        /**
         * Switches each resource group and device group mastered here to
         * the next online node of its node list.
         */
        public ExitStatus[] evacuate() throws CommandExecutionException {
            synchronized (ClusterStandIn.this) {
                String[] cmd = { CMD, "node", "evacuate", getName() };
                onlineNode(getName(), cmd);
                List<ExitStatus> result = new ArrayList<ExitStatus>();
                result.add(ok(cmd));
                rgm.evacuate(getName(), result);
                storage.evacuate(getName(), result);
                return result.toArray(new ExitStatus[result.size()]);
            }
        }

        public NodeProcess[] obtainProcesses() {
            return processes.toArray(new NodeProcess[processes.size()]);
        }
    }

    /**
     * The next online node after the given one in a node list, or null.
     */
    String nextOnlineNode(String[] nodeList, String from, List<String> exclude) {
        for (String n : nodeList) {
            Node node = nodes.get(n);
            if (!n.equals(from) && node != null && node.online && !exclude.contains(n)) {
                return n;
            }
        }
        return null;
    }

    /**
     * The system log: on a node's endpoint only the records of that node (their source).
     */
    class LogQuery implements LogQueryMBean {

        private String node;

        LogQuery(String node) {
            this.node = node;
        }

        public LogRecord[] queryLog(int maxRecords, Date start, Date end,
            SysLogSeverityEnum severity, boolean descending, boolean unused, String regexp) {
            Pattern p = (regexp == null) ? null : Pattern.compile(regexp);
            List<LogRecord> found = new ArrayList<LogRecord>();
            synchronized (ClusterStandIn.this) {
                for (LogRecord r : log) {
                    if ((node == null || node.equals(r.getSource())) &&
                            (start == null || !r.getDate().before(start)) &&
                            (end == null || !r.getDate().after(end)) &&
                            (severity == null || severity.equals(r.getSeverity())) &&
                            (p == null || p.matcher(r.getMessageText()).find())) {
                        found.add(r);
                    }
                }
            }
            Collections.sort(found, (a, b) -> a.getDate().compareTo(b.getDate()));
            if (descending) {
                Collections.reverse(found);
            }
            if (found.size() > maxRecords) {
                found = found.subList(0, maxRecords);
            }
            return found.toArray(new LogRecord[found.size()]);
        }
    }
}
