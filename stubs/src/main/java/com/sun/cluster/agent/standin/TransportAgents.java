/*
 * Stand-in for the cluster's transport agents (com.sun.cluster.agent.transport MBeans): the
 * private interconnect adapters, junctions and cables of the in-memory cluster.
 */
package com.sun.cluster.agent.standin;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.transport.CableMBean;
import com.sun.cluster.agent.transport.ClusterAdapterMBean;
import com.sun.cluster.agent.transport.JunctionMBean;
import com.sun.cluster.agent.transport.Port;
import com.sun.cluster.agent.transport.TransportManagerMBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transport adapters, junctions and cables. An endpoint name is
 * {@code <adapter key>@<port>} or {@code <junction>@<port>}; a cable is named
 * {@code <endpoint1>,<endpoint2>}. Each transport adapter is also a plumbed,
 * private interface of its node.
 */
class TransportAgents implements TransportManagerMBean {

    private ClusterStandIn cl;
    Map<String, Adapter> adapters = new LinkedHashMap<String, Adapter>();
    Map<String, Junction> junctions = new LinkedHashMap<String, Junction>();
    Map<String, Cable> cables = new LinkedHashMap<String, Cable>();

    TransportAgents(ClusterStandIn cl, Map<String, List<Map<String, String>>> lines) {
        this.cl = cl;
        for (Map<String, String> m : ClusterStandIn.get(lines, "tadapter")) {
            Adapter a = new Adapter(m);
            adapters.put(a.getName(), a);
            cl.register(a, ClusterAdapterMBean.class, a.getName(), cl.clusterEndpoint);
            cl.network.add(cl.network.new Adapter(a.getNodeName(), a.getInterfaceName(), null,
                a.getIpAddress(), true, new ArrayList<String>(Arrays.asList("RUNNING",
                    "PRIVATE")), true, false));
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "junction")) {
            addJunction(new Junction(m.get("name"), m.get("type"),
                ClusterStandIn.mutableList(m.get("ports"))));
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "cable")) {
            Cable c = new Cable(m.get("ep1"), m.get("ep2"));
            c.enabled = Boolean.parseBoolean(m.get("enabled"));
            addCable(c);
        }
        cl.register(this, TransportManagerMBean.class, null, cl.clusterEndpoint);
    }

    private void addJunction(Junction j) {
        junctions.put(j.getName(), j);
        cl.register(j, JunctionMBean.class, j.getName(), cl.clusterEndpoint);
    }

    private void addCable(Cable c) {
        cables.put(c.getName(), c);
        cl.register(c, CableMBean.class, c.getName(), cl.clusterEndpoint);
    }

    private static Port[] ports(List<String> ids) {
        Port[] p = new Port[ids.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Port(ids.get(i));
        }
        return p;
    }

    class Adapter implements ClusterAdapterMBean {

        private Map<String, String> m;
        private boolean enabled;
        private List<String> ports;

        Adapter(Map<String, String> m) {
            this.m = m;
            enabled = Boolean.parseBoolean(m.get("enabled"));
            ports = ClusterStandIn.mutableList(m.get("ports"));
        }

        public String getName() {
            return getNodeName() + "/" + getInterfaceName();
        }

        public String getNodeName() {
            return m.get("node");
        }

        public String getInterfaceName() {
            return m.get("if");
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getType() {
            return m.get("type");
        }

        /**
         * The attributes of the line's keys "attr.<name>".
         */
        public Map getAttributes() {
            Map<String, String> a = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (e.getKey().startsWith("attr.")) {
                    a.put(e.getKey().substring(5), e.getValue());
                }
            }
            return a;
        }

        public String getNetmask() {
            return m.get("netmask");
        }

        public String getIpAddress() {
            return m.get("ip");
        }

        public String getIpv6Address() {
            return m.get("ipv6");
        }

        public Port[] getPorts() {
            return ports(ports);
        }
    }

    class Junction implements JunctionMBean {

        private String name;
        private String type;
        private boolean enabled = true;
        private List<String> ports;

        Junction(String name, String type, List<String> ports) {
            this.name = name;
            this.type = type;
            this.ports = ports;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Port[] getPorts() {
            return ports(ports);
        }
    }

    class Cable implements CableMBean {

        private String endpoint1;
        private String endpoint2;
        private boolean enabled = true;

        Cable(String endpoint1, String endpoint2) {
            this.endpoint1 = endpoint1;
            this.endpoint2 = endpoint2;
        }

        public String getName() {
            return endpoint1 + "," + endpoint2;
        }

        public String getEndpoint1() {
            return endpoint1;
        }

        public String getEndpoint2() {
            return endpoint2;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Up when the cable and both its ends are enabled and their nodes online.
         */
        public boolean isOnline() {
            synchronized (cl) {
                return enabled && up(endpoint1) && up(endpoint2);
            }
        }

        public boolean isWaiting() {
            return enabled && !isOnline();
        }

        private boolean up(String endpoint) {
            String element = endpoint.substring(0, endpoint.lastIndexOf('@'));
            Adapter a = adapters.get(element);
            if (a != null) {
                return a.enabled && cl.nodes.get(a.getNodeName()).online;
            }
            Junction j = junctions.get(element);
            return j != null && j.enabled;
        }
    }

    private Cable cable(String cableName, String... cmd) throws CommandExecutionException {
        Cable c = cables.get(cableName);
        if (c == null) {
            throw ClusterStandIn.refused("unknown cable " + cableName, cmd);
        }
        return c;
    }

    private Junction junction(String junctionName, String... cmd)
        throws CommandExecutionException {
        Junction j = junctions.get(junctionName);
        if (j == null) {
            throw ClusterStandIn.refused("unknown junction " + junctionName, cmd);
        }
        return j;
    }

    /**
     * The port list of an endpoint's adapter (adapterOnly) or junction.
     */
    private List<String> endpointPorts(String endpoint, boolean adapterOnly, String... cmd)
        throws CommandExecutionException {
        int at = endpoint.lastIndexOf('@');
        String element = (at == -1) ? endpoint : endpoint.substring(0, at);
        boolean port = at != -1 && at < endpoint.length() - 1;
        if (port && adapters.containsKey(element)) {
            return adapters.get(element).ports;
        }
        if (port && !adapterOnly && junctions.containsKey(element)) {
            return junctions.get(element).ports;
        }
        throw ClusterStandIn.refused("no " + (adapterOnly ? "adapter" : "adapter or junction") +
            " endpoint " + endpoint, cmd);
    }

    private static void addPort(List<String> ports, String endpoint) {
        String port = endpoint.substring(endpoint.lastIndexOf('@') + 1);
        if (!ports.contains(port)) {
            ports.add(port);
        }
    }

    // TransportManagerMBean

    public ExitStatus[] addCable(String endpoint1, String endpoint2)
        throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "cable", "add", endpoint1 + "," + endpoint2 };
            List<String> ports1 = endpointPorts(endpoint1, true, cmd);
            List<String> ports2 = endpointPorts(endpoint2, false, cmd);
            for (Cable c : cables.values()) {
                for (String e : new String[] { c.endpoint1, c.endpoint2 }) {
                    if (e.equals(endpoint1) || e.equals(endpoint2)) {
                        throw ClusterStandIn.refused("endpoint " + e + " is already cabled", cmd);
                    }
                }
            }
            addPort(ports1, endpoint1);
            addPort(ports2, endpoint2);
            addCable(new Cable(endpoint1, endpoint2));
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] removeCable(String cableName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "cable", "remove", cableName };
            cable(cableName, cmd);
            cables.remove(cableName);
            cl.unregister(CableMBean.class, cableName, cl.clusterEndpoint);
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] enableCable(String cableName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "cable", "enable", cableName };
            cable(cableName, cmd).enabled = true;
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] disableCable(String cableName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "cable", "disable", cableName };
            cable(cableName, cmd).enabled = false;
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] addJunction(String junctionName, String type)
        throws CommandExecutionException {
        synchronized (cl) {
            String t = (type == null) ? "switch" : type;
            String[] cmd = { ClusterStandIn.CMD, "junction", "add", "-t", t, junctionName };
            if (junctions.containsKey(junctionName) || adapters.containsKey(junctionName)) {
                throw ClusterStandIn.refused("junction " + junctionName + " exists", cmd);
            }
            addJunction(new Junction(junctionName, t, new ArrayList<String>()));
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] removeJunction(String junctionName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "junction", "remove", junctionName };
            junction(junctionName, cmd);
            for (Cable c : cables.values()) {
                if (c.endpoint2.startsWith(junctionName + "@")) {
                    throw ClusterStandIn.refused("cable " + c.getName() + " uses " +
                        junctionName, cmd);
                }
            }
            junctions.remove(junctionName);
            cl.unregister(JunctionMBean.class, junctionName, cl.clusterEndpoint);
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] enableJunction(String junctionName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "junction", "enable", junctionName };
            junction(junctionName, cmd).enabled = true;
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] disableJunction(String junctionName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "junction", "disable", junctionName };
            junction(junctionName, cmd).enabled = false;
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }
}
