/*
 * Stand-in for the cluster's public network agents (com.sun.cluster.agent.ipmpgroup MBeans and
 * com.sun.cluster.agent.transport.NodeAdapterMBean): the IPMP groups and network interfaces of
 * the nodes of the in-memory cluster.
 */
package com.sun.cluster.agent.standin;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupManagerMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The network interfaces of the nodes and the IPMP groups they form. A group
 * exists while an interface of its node is in it. Keys are
 * {@code <node>/<interface>} and {@code <node>/<group>}. Test addresses are
 * logical interfaces {@code <interface>:<n>} flagged DEPRECATED and NOFAILOVER;
 * a logical interface reports no group of its own (only its adapter is a member).
 */
class NetworkAgents {

    private ClusterStandIn cl;
    Map<String, Adapter> adapters = new LinkedHashMap<String, Adapter>();
    private Map<String, Group> groups = new LinkedHashMap<String, Group>();

    NetworkAgents(ClusterStandIn cl, Map<String, List<Map<String, String>>> lines) {
        this.cl = cl;
        for (Map<String, String> m : ClusterStandIn.get(lines, "adapter")) {
            add(new Adapter(m.get("node"), m.get("if"), m.get("group"), m.get("ip"),
                !"false".equals(m.get("plumbed")), ClusterStandIn.mutableList(m.get("flags")),
                !"false".equals(m.get("ipv4")), Boolean.parseBoolean(m.get("ipv6"))));
        }
        for (String node : cl.nodes.keySet()) {
            cl.register(new Manager(node), IpmpGroupManagerMBean.class, null, node);
        }
        syncGroups();
    }

    void add(Adapter a) {
        adapters.put(a.getName(), a);
        cl.register(a, NodeAdapterMBean.class, a.getName(), a.node);
    }

    private void remove(Adapter a) {
        adapters.remove(a.getName());
        cl.unregister(NodeAdapterMBean.class, a.getName(), a.node);
    }

    /**
     * Registers the groups that adapters are in and unregisters those left empty.
     */
    private void syncGroups() {
        Set<String> keys = new LinkedHashSet<String>();
        for (Adapter a : adapters.values()) {
            if (a.group != null) {
                keys.add(a.node + "/" + a.group);
            }
        }
        for (String key : new ArrayList<String>(groups.keySet())) {
            if (!keys.contains(key)) {
                Group g = groups.remove(key);
                cl.unregister(IpmpGroupMBean.class, key, cl.clusterEndpoint, g.node);
            }
        }
        for (String key : keys) {
            if (!groups.containsKey(key)) {
                Group g = new Group(key.substring(0, key.indexOf('/')),
                    key.substring(key.indexOf('/') + 1));
                groups.put(key, g);
                cl.register(g, IpmpGroupMBean.class, key, cl.clusterEndpoint, g.node);
            }
        }
    }

    private Adapter adapter(String node, String ifName, String... cmd)
        throws CommandExecutionException {
        Adapter a = adapters.get(node + "/" + ifName);
        if (a == null) {
            throw ClusterStandIn.refused("unknown interface " + ifName + " on " + node, cmd);
        }
        return a;
    }

    /**
     * The logical interfaces of an adapter, test addresses only or all.
     */
    private List<Adapter> logicals(Adapter a, boolean testOnly) {
        List<Adapter> l = new ArrayList<Adapter>();
        for (Adapter b : adapters.values()) {
            if (b.node.equals(a.node) && b.ifName.startsWith(a.ifName + ":") &&
                    (!testOnly || (b.flags.contains("DEPRECATED") &&
                        b.flags.contains("NOFAILOVER")))) {
                l.add(b);
            }
        }
        return l;
    }

    /**
     * Sets the test address of an adapter: updates its test interface or
     * plumbs a new one. Nothing when the address is null or empty.
     */
    private void setTestAddress(Adapter a, String testAddress, List<ExitStatus> result) {
        if (testAddress == null || testAddress.length() == 0) {
            return;
        }
        List<Adapter> tests = logicals(a, true);
        if (!tests.isEmpty()) {
            tests.get(0).ip = testAddress;
            result.add(ClusterStandIn.ok("ifconfig", tests.get(0).ifName, testAddress,
                "deprecated", "-failover", "up"));
            return;
        }
        int n = 1;
        while (adapters.containsKey(a.node + "/" + a.ifName + ":" + n)) {
            n++;
        }
        // Only an in-memory Adapter and its MBean are added; on a real host, ifconfig addif would
        // plumb a logical interface with this address.
        add(new Adapter(a.node, a.ifName + ":" + n, a.group, testAddress, true,
            new ArrayList<String>(Arrays.asList("RUNNING", "DEPRECATED", "NOFAILOVER")),
            a.ipv4, a.ipv6));
        result.add(ClusterStandIn.ok("ifconfig", a.ifName, "addif", testAddress,
            "deprecated", "-failover", "up"));
    }

    /**
     * Puts the adapter in a group, sets its standby flag and test address,
     * and ends with writing its hostname file.
     */
    private ExitStatus[] configure(Adapter a, String group, boolean ipv4, boolean ipv6,
        String testAddress, boolean standby) {
        List<ExitStatus> result = new ArrayList<ExitStatus>();
        a.ipv4 = ipv4;
        a.ipv6 = ipv6;
        if (group != null && !group.equals(a.group)) {
            a.group = group;
            for (Adapter b : logicals(a, false)) {
                b.group = group;
            }
            result.add(ClusterStandIn.ok("ifconfig", a.ifName, "group", group));
        }
        if (standby != a.flags.contains("STANDBY")) {
            a.flags.remove("STANDBY");
            if (standby) {
                a.flags.add("STANDBY");
            }
            result.add(ClusterStandIn.ok("ifconfig", a.ifName, standby ? "standby" : "-standby"));
        }
        setTestAddress(a, testAddress, result);
        syncGroups();
        result.add(hostnameFile(a));
        return result.toArray(new ExitStatus[result.size()]);
    }

    /**
     * The command writing the adapter's settings into its hostname file.
     */
    private ExitStatus hostnameFile(Adapter a) {
        StringBuilder line = new StringBuilder(String.valueOf(a.ip));
        if (a.group != null) {
            line.append(" group ").append(a.group);
        }
        if (a.flags.contains("STANDBY")) {
            line.append(" standby");
        }
        for (Adapter t : logicals(a, true)) {
            line.append(" addif ").append(t.ip).append(" deprecated -failover");
        }
        line.append(" up");
        // The hostname file is not written: this only records an echo command line in the status,
        // whereas on a real host this step persists the interface settings in
        // /etc/hostname.<interface> or /etc/hostname6.<interface>.
        return ClusterStandIn.ok("echo", "\"" + line + "\"", ">",
            (a.ipv4 || !a.ipv6 ? "/etc/hostname." : "/etc/hostname6.") + a.ifName);
    }

    /**
     * Takes the adapter out of its group and unplumbs its test addresses.
     */
    private void leaveGroup(Adapter a, List<ExitStatus> result) {
        for (Adapter t : logicals(a, true)) {
            remove(t);
            result.add(ClusterStandIn.ok("ifconfig", a.ifName, "removeif", t.ip));
        }
        a.group = null;
        for (Adapter b : logicals(a, false)) {
            b.group = null;
        }
        result.add(ClusterStandIn.ok("ifconfig", a.ifName, "group", "\"\""));
    }

    class Group implements IpmpGroupMBean {

        private String node;
        private String group;

        Group(String node, String group) {
            this.node = node;
            this.group = group;
        }

        public String getName() {
            return node + "/" + group;
        }

        public String getGroupName() {
            return group;
        }

        public String getNodeName() {
            return node;
        }

        /**
         * Online when its node is, an adapter of the group runs and none has faulted.
         */
        public boolean isOnline() {
            boolean running = false;
            synchronized (cl) {
                if (!cl.nodes.get(node).online) {
                    return false;
                }
                for (Adapter a : adapters.values()) {
                    if (a.node.equals(node) && group.equals(a.group) && !a.isLogical()) {
                        if (!a.isFlagOFFLINE() && (a.isFlagFAILED() || !a.isFlagRUNNING())) {
                            return false;
                        }
                        running |= a.isFlagRUNNING();
                    }
                }
            }
            return running;
        }

        public ExitStatus[] addAdapter(String adapterName, boolean ipv4, boolean ipv6,
            String testAddress, boolean standby, boolean force)
            throws CommandExecutionException {
            synchronized (cl) {
                String[] cmd = { "ifconfig", adapterName, "group", group };
                Adapter a = adapter(node, adapterName, cmd);
                if (a.group != null || a.isLogical()) {
                    throw ClusterStandIn.refused(adapterName + " is already in group " +
                        a.group, cmd);
                }
                return configure(a, group, ipv4, ipv6, testAddress, standby);
            }
        }
    }

    class Manager implements IpmpGroupManagerMBean {

        private String node;

        Manager(String node) {
            this.node = node;
        }

        public ExitStatus[] addIpmpGroup(String groupName, String adapterName, boolean ipv4,
            boolean ipv6, String testAddress, boolean standby, boolean force)
            throws CommandExecutionException {
            synchronized (cl) {
                String[] cmd = { "ifconfig", adapterName, "group", groupName };
                if (groups.containsKey(node + "/" + groupName)) {
                    throw ClusterStandIn.refused("group " + groupName + " exists on " + node,
                        cmd);
                }
                Adapter a = adapter(node, adapterName, cmd);
                if (a.group != null || a.isLogical()) {
                    throw ClusterStandIn.refused(adapterName + " is already in group " +
                        a.group, cmd);
                }
                return configure(a, groupName, ipv4, ipv6, testAddress, standby);
            }
        }

        public ExitStatus[] removeIpmpGroup(String groupName, boolean force)
            throws CommandExecutionException {
            synchronized (cl) {
                if (!groups.containsKey(node + "/" + groupName)) {
                    throw ClusterStandIn.refused("unknown group " + groupName + " on " + node,
                        "ifconfig", "-a", "group", groupName);
                }
                List<ExitStatus> result = new ArrayList<ExitStatus>();
                for (Adapter a : new ArrayList<Adapter>(adapters.values())) {
                    if (a.node.equals(node) && groupName.equals(a.group) && !a.isLogical()) {
                        leaveGroup(a, result);
                        result.add(hostnameFile(a));
                    }
                }
                syncGroups();
                return result.toArray(new ExitStatus[result.size()]);
            }
        }

        public ExitStatus[] isFlagIPV4(String interfaceName) throws CommandExecutionException {
            synchronized (cl) {
                Adapter a = adapter(node, interfaceName, "ifconfig", interfaceName, "inet");
                return new ExitStatus[] { new ExitStatus(
                    new String[] { "ifconfig", interfaceName, "inet" },
                    Integer.valueOf(a.ipv4 ? 0 : 1), new ArrayList<String>(),
                    new ArrayList<String>()) };
            }
        }

        public ExitStatus[] isFlagIPV6(String interfaceName) throws CommandExecutionException {
            synchronized (cl) {
                Adapter a = adapter(node, interfaceName, "ifconfig", interfaceName, "inet6");
                return new ExitStatus[] { new ExitStatus(
                    new String[] { "ifconfig", interfaceName, "inet6" },
                    Integer.valueOf(a.ipv6 ? 0 : 1), new ArrayList<String>(),
                    new ArrayList<String>()) };
            }
        }
    }

    class Adapter implements NodeAdapterMBean {

        private String node;
        private String ifName;
        private String group;
        private String ip;
        private boolean plumbed;
        private List<String> flags;
        private boolean ipv4;
        private boolean ipv6;

        Adapter(String node, String ifName, String group, String ip, boolean plumbed,
            List<String> flags, boolean ipv4, boolean ipv6) {
            this.node = node;
            this.ifName = ifName;
            this.group = (group == null || group.length() == 0) ? null : group;
            this.ip = ip;
            this.plumbed = plumbed;
            this.flags = flags;
            this.ipv4 = ipv4;
            this.ipv6 = ipv6;
        }

        public String getName() {
            return node + "/" + ifName;
        }

        public String getNodeName() {
            return node;
        }

        public String getInterfaceName() {
            return ifName;
        }

        public String getIpmpGroup() {
            return isLogical() ? null : group;
        }

        public String getIpAddress() {
            return ip;
        }

        public boolean isPlumbed() {
            return plumbed;
        }

        public boolean isLogical() {
            return ifName.indexOf(':') != -1;
        }

        public boolean isFlagSTANDBY() {
            return flags.contains("STANDBY");
        }

        public boolean isFlagDEPRECATED() {
            return flags.contains("DEPRECATED");
        }

        public boolean isFlagNOFAILOVER() {
            return flags.contains("NOFAILOVER");
        }

        public boolean isFlagPRIVATE() {
            return flags.contains("PRIVATE");
        }

        public boolean isFlagFAILED() {
            return flags.contains("FAILED");
        }

        public boolean isFlagRUNNING() {
            return flags.contains("RUNNING");
        }

        public boolean isFlagOFFLINE() {
            return flags.contains("OFFLINE");
        }

        private void inGroup(String... cmd) throws CommandExecutionException {
            if (group == null) {
                throw ClusterStandIn.refused(ifName + " on " + node + " is in no group", cmd);
            }
        }

        public ExitStatus[] changeIpmpGroup(String newGroupName, boolean ipv4, boolean ipv6,
            boolean force) throws CommandExecutionException {
            synchronized (cl) {
                inGroup("ifconfig", ifName, "group", newGroupName);
                return configure(this, newGroupName, ipv4, ipv6, null, isFlagSTANDBY());
            }
        }

        public ExitStatus[] editAdapter(String testAddress, boolean standby, boolean force)
            throws CommandExecutionException {
            synchronized (cl) {
                return configure(this, null, this.ipv4, this.ipv6, testAddress, standby);
            }
        }

        public ExitStatus[] editIpmpGroup(String testAddress, boolean standby, boolean force,
            boolean ipv4, boolean ipv6, boolean oldIpv4, boolean oldIpv6,
            String currentGroupName) throws CommandExecutionException {
            synchronized (cl) {
                inGroup("ifconfig", ifName, "group", currentGroupName);
                return configure(this, null, ipv4, ipv6, testAddress, standby);
            }
        }

        public ExitStatus[] removeFromIpmpGroup(boolean ipv4, boolean ipv6, boolean force)
            throws CommandExecutionException {
            synchronized (cl) {
                inGroup("ifconfig", ifName, "group", "\"\"");
                List<ExitStatus> result = new ArrayList<ExitStatus>();
                leaveGroup(this, result);
                syncGroups();
                result.add(hostnameFile(this));
                return result.toArray(new ExitStatus[result.size()]);
            }
        }
    }
}
