/*
 * Stand-in for the cluster's resource group manager agents (com.sun.cluster.agent.rgm MBeans):
 * resource groups, resources and resource types of the in-memory cluster.
 */
package com.sun.cluster.agent.standin;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.agent.rgm.ResourceGroupStatusEnum;
import com.sun.cluster.agent.rgm.ResourceMBean;
import com.sun.cluster.agent.rgm.ResourceTypeMBean;
import com.sun.cluster.agent.rgm.RgmManagerMBean;
import com.sun.cluster.agent.rgm.property.ResourceProperty;
import com.sun.cluster.agent.rgm.property.ResourcePropertyBoolean;
import com.sun.cluster.agent.rgm.property.ResourcePropertyEnum;
import com.sun.cluster.agent.rgm.property.ResourcePropertyInteger;
import com.sun.cluster.agent.rgm.property.ResourcePropertyString;
import com.sun.cluster.agent.rgm.property.ResourcePropertyStringArray;
import com.sun.cluster.agent.rgm.property.TunableEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resource groups, resources and resource types of the cluster.
 */
class RgmAgents implements RgmManagerMBean {

    private ClusterStandIn cl;
    private List<Map<String, String>> propertyLines;
    Map<String, Group> groups = new LinkedHashMap<String, Group>();
    Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    Map<String, Type> types = new LinkedHashMap<String, Type>();

    RgmAgents(ClusterStandIn cl, Map<String, List<Map<String, String>>> lines) {
        this.cl = cl;
        propertyLines = ClusterStandIn.get(lines, "prop");
        for (Map<String, String> m : ClusterStandIn.get(lines, "rt")) {
            Type t = new Type(m);
            types.put(m.get("name"), t);
            cl.register(t, ResourceTypeMBean.class, m.get("name"), cl.clusterEndpoint);
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "rg")) {
            add(new Group(m.get("name"), ResourceGroupModeEnum.valueOf(m.get("mode")),
                ResourceGroupStatusEnum.valueOf(m.get("status")),
                ClusterStandIn.list(m.get("nodes")), ClusterStandIn.mutableList(m.get("primaries")),
                Integer.parseInt(m.get("max")), ClusterStandIn.list(m.get("deps")),
                Boolean.parseBoolean(m.get("network")), Boolean.parseBoolean(m.get("storage"))));
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "resource")) {
            add(new Resource(m.get("name"), m.get("group"), m.get("type"),
                !"false".equals(m.get("enabled")), null, null));
        }
        cl.register(this, RgmManagerMBean.class, null, cl.clusterEndpoint);
    }

    private void add(Group g) {
        groups.put(g.getName(), g);
        cl.register(g, ResourceGroupMBean.class, g.getName(), cl.clusterEndpoint);
    }

    private void add(Resource r) {
        resources.put(r.getName(), r);
        cl.register(r, ResourceMBean.class, r.getName(), cl.clusterEndpoint);
    }

    /**
     * Moves the groups mastered by the node to other online nodes.
     */
    void evacuate(String node, List<ExitStatus> result) throws CommandExecutionException {
        Map<Group, List<String>> moves = new LinkedHashMap<Group, List<String>>();
        for (Group g : groups.values()) {
            if (!g.primaries.contains(node)) {
                continue;
            }
            if (g.status == ResourceGroupStatusEnum.ERROR_STOP_FAILED) {
                throw ClusterStandIn.refused("resource group " + g.getName() +
                    " failed to stop on " + node, ClusterStandIn.CMD, "node", "evacuate", node);
            }
            List<String> primaries = new ArrayList<String>(g.primaries);
            primaries.remove(node);
            if (g.mode == ResourceGroupModeEnum.FAILOVER || primaries.isEmpty()) {
                String next = cl.nextOnlineNode(g.nodeNames, node, primaries);
                if (next == null) {
                    throw ClusterStandIn.refused("no node to take resource group " +
                        g.getName() + " from " + node,
                        ClusterStandIn.CMD, "node", "evacuate", node);
                }
                primaries.add(next);
            }
            moves.put(g, primaries);
        }
        for (Map.Entry<Group, List<String>> e : moves.entrySet()) {
            e.getKey().primaries = e.getValue();
            result.add(ClusterStandIn.ok(e.getKey().switchCommand()));
        }
    }

    class Group implements ResourceGroupMBean {

        private String name;
        ResourceGroupModeEnum mode;
        private ResourceGroupStatusEnum status;
        String[] nodeNames;
        List<String> primaries;
        private int maxPrimaries;
        private String[] dependencies;
        private boolean networkDependent;
        private boolean sharedStorageUsed;

        Group(String name, ResourceGroupModeEnum mode, ResourceGroupStatusEnum status,
            String[] nodeNames, List<String> primaries, int maxPrimaries, String[] dependencies,
            boolean networkDependent, boolean sharedStorageUsed) {
            this.name = name;
            this.mode = mode;
            this.status = status;
            this.nodeNames = nodeNames;
            this.primaries = primaries;
            this.maxPrimaries = maxPrimaries;
            this.dependencies = dependencies;
            this.networkDependent = networkDependent;
            this.sharedStorageUsed = sharedStorageUsed;
        }

        public String getName() {
            return name;
        }

        public ResourceGroupModeEnum getMode() {
            return mode;
        }

        public ResourceGroupStatusEnum getOverallStatus() {
            return status;
        }

        public String[] getCurrentPrimaries() {
            return ClusterStandIn.array(primaries);
        }

        public String[] getNodeNames() {
            return nodeNames;
        }

        public String[] getDependencies() {
            return dependencies;
        }

        public boolean isSharedStorageUsed() {
            return sharedStorageUsed;
        }

        public boolean isNetworkDependent() {
            return networkDependent;
        }

        String[] switchCommand() {
            return primaries.isEmpty()
                ? new String[] { ClusterStandIn.CMD, "resourcegroup", "offline", name }
                : new String[] { ClusterStandIn.CMD, "resourcegroup", "switch", "-n",
                    String.join(",", primaries), name };
        }

        /**
         * The nodes become the primaries; none takes the group offline. A
         * group whose stop failed stays so, on its primaries.
         */
        public ExitStatus[] switchPrimaries(String[] nodes) throws CommandExecutionException {
            synchronized (cl) {
                String[] cmd = nodes.length == 0
                    ? new String[] { ClusterStandIn.CMD, "resourcegroup", "offline", name }
                    : new String[] { ClusterStandIn.CMD, "resourcegroup", "switch", "-n",
                        String.join(",", nodes), name };
                for (String n : nodes) {
                    cl.onlineNode(n, cmd);
                    if (!Arrays.asList(nodeNames).contains(n)) {
                        throw ClusterStandIn.refused("node " + n + " cannot master " + name, cmd);
                    }
                }
                if (nodes.length > maxPrimaries ||
                        (mode == ResourceGroupModeEnum.FAILOVER && nodes.length > 1)) {
                    throw ClusterStandIn.refused(name + " takes at most " +
                        (mode == ResourceGroupModeEnum.FAILOVER ? 1 : maxPrimaries) +
                        " primaries", cmd);
                }
                if (status != ResourceGroupStatusEnum.ERROR_STOP_FAILED) {
                    primaries = new ArrayList<String>(Arrays.asList(nodes));
                    status = nodes.length == 0 ? ResourceGroupStatusEnum.OFFLINE
                        : ResourceGroupStatusEnum.ONLINE;
                }
                return new ExitStatus[] { ClusterStandIn.ok(cmd) };
            }
        }
    }

    class Resource implements ResourceMBean {

        private String name;
        private String group;
        private String type;
        private boolean enabled;
        private List<ResourceProperty> systemProperties;
        private List<ResourceProperty> extProperties;

        /**
         * The properties are those of the type, with the values of the given
         * ones (null: none); every resource tells whether it is scalable.
         */
        Resource(String name, String group, String type, boolean enabled,
            List systemProperties, List extProperties) {
            this.name = name;
            this.group = group;
            this.type = type;
            this.enabled = enabled;
            Type t = types.get(type.split(":")[0]);
            this.systemProperties = merge(t.properties(false), systemProperties);
            this.extProperties = merge(t.properties(true), extProperties);
            if (find(this.systemProperties, "Scalable") == null) {
                this.systemProperties.add(new ResourcePropertyBoolean("Scalable",
                    Boolean.valueOf(!t.isFailover())));
            }
        }

        public String getName() {
            return name;
        }

        public String getResourceGroupName() {
            return group;
        }

        public String getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public List getSystemProperties() {
            return new ArrayList<ResourceProperty>(systemProperties);
        }

        public List getExtProperties() {
            return new ArrayList<ResourceProperty>(extProperties);
        }

        /**
         * Sets the properties whose value differs; refuses a property the
         * resource does not have or that cannot be changed now, unless it is
         * given with its default value, which leaves it as it is.
         */
        public ExitStatus[] changeProperties(List systemProperties, List extProperties,
            boolean execute) throws CommandExecutionException {
            synchronized (cl) {
                List<String> cmd = new ArrayList<String>(Arrays.asList(ClusterStandIn.CMD,
                    "resource", "set"));
                List<ResourceProperty[]> changes = new ArrayList<ResourceProperty[]>();
                for (List props : new List[] { systemProperties, extProperties }) {
                    List<ResourceProperty> own = (props == extProperties)
                        ? this.extProperties : this.systemProperties;
                    List<ResourceProperty> defaults =
                        types.get(type.split(":")[0]).properties(props == extProperties);
                    for (Object o : (props == null) ? new ArrayList() : props) {
                        ResourceProperty p = (ResourceProperty) o;
                        ResourceProperty q = find(own, p.getName());
                        ResourceProperty d = find(defaults, p.getName());
                        boolean keptDefault = q != null && d != null && !changeableNow(q) &&
                            String.valueOf(value(p)).equals(String.valueOf(value(d)));
                        if (!keptDefault && (q == null || !String.valueOf(value(p)).equals(
                                String.valueOf(value(q))))) {
                            cmd.add(props == extProperties ? "-x" : "-p");
                            cmd.add(p.getName() + "=" + value(p));
                            changes.add(new ResourceProperty[] { q, p });
                        }
                    }
                }
                cmd.add(name);
                String[] line = ClusterStandIn.array(cmd);
                for (ResourceProperty[] c : changes) {
                    if (c[0] == null) {
                        throw ClusterStandIn.refused("resource " + name + " has no property " +
                            c[1].getName(), line);
                    }
                    if (!changeableNow(c[0])) {
                        throw ClusterStandIn.refused("property " + c[1].getName() +
                            " of resource " + name + " cannot be changed now", line);
                    }
                }
                checkWeights(systemProperties, group, line);
                if (execute) {
                    for (ResourceProperty[] c : changes) {
                        List<ResourceProperty> own = systemProperties.contains(c[1])
                            ? this.systemProperties : this.extProperties;
                        own.set(own.indexOf(c[0]), c[1]);
                    }
                }
                return new ExitStatus[] { ClusterStandIn.ok(line) };
            }
        }

        private boolean changeableNow(ResourceProperty p) {
            String tunable = p.getTunable().getValue();
            return tunable.equals("Anytime") || tunable.equals("True") ||
                (tunable.equals("When_disabled") && !enabled);
        }
    }

    private static ResourceProperty find(List<ResourceProperty> props, String name) {
        for (ResourceProperty p : props) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Refuses a Load_balancing_weights entry among the properties that is not
     * <integer>@<node of the group>.
     */
    private void checkWeights(List props, String groupName, String[] line)
        throws CommandExecutionException {
        ResourceProperty p = (props == null) ? null : find(props, "Load_balancing_weights");
        String[] weights = (p instanceof ResourcePropertyStringArray)
            ? ((ResourcePropertyStringArray) p).getValue() : null;
        Group g = groups.get(groupName);
        for (int i = 0; weights != null && i < weights.length; i++) {
            String[] w = weights[i].split("@", 2);
            try {
                Integer.parseInt(w[0]);
            } catch (NumberFormatException e) {
                w = new String[1];
            }
            if (w.length < 2 || g == null || !Arrays.asList(g.nodeNames).contains(w[1])) {
                throw ClusterStandIn.refused("Load_balancing_weights entry " + weights[i] +
                    " is not <integer>@<node of " + groupName + ">", line);
            }
        }
    }

    /**
     * The properties, each replaced by the given one of the same name; the
     * given ones not among them are added.
     */
    private static List<ResourceProperty> merge(List<ResourceProperty> props, List given) {
        for (Object o : (given == null) ? new ArrayList() : given) {
            ResourceProperty p = (ResourceProperty) o;
            ResourceProperty q = find(props, p.getName());
            if (q == null) {
                props.add(p);
            } else {
                props.set(props.indexOf(q), p);
            }
        }
        return props;
    }

    class Type implements ResourceTypeMBean {

        private Map<String, String> m;
        private boolean registered;

        Type(Map<String, String> m) {
            this.m = m;
            registered = Boolean.parseBoolean(m.get("registered"));
        }

        public String getDescription() {
            return m.get("description");
        }

        public boolean isFailover() {
            return Boolean.parseBoolean(m.get("failover"));
        }

        public boolean isRegistered() {
            return registered;
        }

        public List getSystemProperties() {
            return properties(false);
        }

        public List getExtProperties() {
            return properties(true);
        }

        /**
         * New copies of the type's properties: those of lines "prop" whose
         * rt is this type or "*".
         */
        private List<ResourceProperty> properties(boolean extension) {
            List<ResourceProperty> l = new ArrayList<ResourceProperty>();
            for (Map<String, String> p : propertyLines) {
                if ((p.get("rt").equals("*") || p.get("rt").equals(m.get("name"))) &&
                        Boolean.parseBoolean(p.get("ext")) == extension) {
                    l.add(property(p));
                }
            }
            return l;
        }
    }

    private static ResourceProperty property(Map<String, String> p) {
        String name = p.get("name");
        boolean required = Boolean.parseBoolean(p.get("required"));
        boolean ext = Boolean.parseBoolean(p.get("ext"));
        String desc = p.get("description");
        TunableEnum tunable = null;
        for (TunableEnum t : TunableEnum.values()) {
            if (t.getValue().equals(p.get("tunable"))) {
                tunable = t;
            }
        }
        String def = p.get("default");
        String kind = p.get("kind");
        if (kind.equals("boolean")) {
            Boolean b = (def == null) ? null : Boolean.valueOf(def);
            return new ResourcePropertyBoolean(name, required, ext, desc, tunable, b, b);
        } else if (kind.equals("enum")) {
            return new ResourcePropertyEnum(name, required, ext, desc, tunable,
                ClusterStandIn.mutableList(p.get("values")), def, def);
        } else if (kind.equals("integer")) {
            Integer i = (def == null) ? null : Integer.valueOf(def);
            return new ResourcePropertyInteger(name, required, ext, desc, tunable,
                (p.get("min") == null) ? null : Integer.valueOf(p.get("min")),
                (p.get("max") == null) ? null : Integer.valueOf(p.get("max")), i, i);
        } else if (kind.equals("stringarray")) {
            String[] a = (def == null) ? null : ClusterStandIn.list(def);
            return new ResourcePropertyStringArray(name, required, ext, desc, tunable, a, a);
        }
        return new ResourcePropertyString(name, required, ext, desc, tunable, def, def);
    }

    /**
     * The value of a property as the command line shows it.
     */
    private static String value(ResourceProperty p) {
        Object v = null;
        if (p instanceof ResourcePropertyBoolean) {
            v = ((ResourcePropertyBoolean) p).getValue();
        } else if (p instanceof ResourcePropertyEnum) {
            v = ((ResourcePropertyEnum) p).getValue();
        } else if (p instanceof ResourcePropertyInteger) {
            v = ((ResourcePropertyInteger) p).getValue();
        } else if (p instanceof ResourcePropertyString) {
            v = ((ResourcePropertyString) p).getValue();
        } else if (p instanceof ResourcePropertyStringArray) {
            String[] a = ((ResourcePropertyStringArray) p).getValue();
            v = (a == null) ? null : String.join(",", a);
        }
        return (v == null) ? null : v.toString();
    }

    // RgmManagerMBean

    public Set getProjectNames() {
        return new LinkedHashSet<String>(Arrays.asList(
            ClusterStandIn.list(cl.clusterData.get("projects"))));
    }

    public ExitStatus[] registerResourceType(String typeName) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "resourcetype", "register", typeName };
            Type t = types.get(typeName);
            if (t == null) {
                throw ClusterStandIn.refused("resource type " + typeName + " is not installed", cmd);
            }
            if (t.registered) {
                throw ClusterStandIn.refused("resource type " + typeName +
                    " is already registered", cmd);
            }
            t.registered = true;
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] addResourceGroup(String name, ResourceGroupModeEnum mode,
        String[] nodeNames, int desiredPrimaries, int maxPrimaries, String[] dependencies,
        String[] affinities, boolean networkDependent, boolean execute)
        throws CommandExecutionException {
        synchronized (cl) {
            List<String> cmd = new ArrayList<String>(Arrays.asList(ClusterStandIn.CMD,
                "resourcegroup", "create", "-n", String.join(",", nodeNames),
                "-p", "Desired_primaries=" + desiredPrimaries,
                "-p", "Maximum_primaries=" + maxPrimaries,
                "-p", "RG_dependencies=" + String.join(",", dependencies),
                "-p", "RG_affinities=" + String.join(",", affinities),
                "-p", "Implicit_network_dependencies=" + networkDependent));
            if (mode == ResourceGroupModeEnum.SCALABLE) {
                cmd.add("-S");
            }
            cmd.add(name);
            String[] line = ClusterStandIn.array(cmd);
            if (groups.containsKey(name)) {
                throw ClusterStandIn.refused("resource group " + name + " exists", line);
            }
            for (String n : nodeNames) {
                if (!cl.nodes.containsKey(n)) {
                    throw ClusterStandIn.refused("unknown node " + n, line);
                }
            }
            if (execute) {
                add(new Group(name, mode, ResourceGroupStatusEnum.UNMANAGED, nodeNames,
                    new ArrayList<String>(), maxPrimaries, dependencies, networkDependent,
                    false));
            }
            return new ExitStatus[] { ClusterStandIn.ok(line) };
        }
    }

    public ExitStatus[] addResource(String name, String groupName, String typeName,
        List systemProperties, List extProperties, boolean execute)
        throws CommandExecutionException {
        synchronized (cl) {
            List<String> cmd = new ArrayList<String>(Arrays.asList(ClusterStandIn.CMD,
                "resource", "create", "-g", groupName, "-t", typeName));
            for (List props : new List[] { systemProperties, extProperties }) {
                for (Object o : (props == null) ? new ArrayList() : props) {
                    ResourceProperty p = (ResourceProperty) o;
                    if (value(p) != null) {
                        cmd.add(props == extProperties ? "-x" : "-p");
                        cmd.add(p.getName() + "=" + value(p));
                    }
                }
            }
            cmd.add(name);
            String[] line = ClusterStandIn.array(cmd);
            if (resources.containsKey(name)) {
                throw ClusterStandIn.refused("resource " + name + " exists", line);
            }
            checkWeights(systemProperties, groupName, line);
            if (execute) {
                if (!groups.containsKey(groupName)) {
                    throw ClusterStandIn.refused("unknown resource group " + groupName, line);
                }
                Type t = types.get(typeName.split(":")[0]);
                if (t == null || !t.registered) {
                    throw ClusterStandIn.refused("resource type " + typeName +
                        " is not registered", line);
                }
                add(new Resource(name, groupName, typeName, false, systemProperties,
                    extProperties));
            }
            return new ExitStatus[] { ClusterStandIn.ok(line) };
        }
    }
}
