/*
 * Stand-in for the cluster's storage agents (com.sun.cluster.agent.devicegroup, .quorumdevice
 * and .dpm MBeans): device groups and disks, NAS devices, quorum devices and disk paths of the
 * in-memory cluster.
 */
package com.sun.cluster.agent.standin;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.agent.devicegroup.NasDeviceManagerMBean;
import com.sun.cluster.agent.dpm.DiskPath;
import com.sun.cluster.agent.dpm.DiskPathMonitorMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceManagerMBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device groups, disks, NAS devices, quorum devices and disk paths of the
 * cluster. Disks are device groups whose type is "Disk" (shared) or
 * "Local_Disk"; a disk line's "mounts" lists node:device path pairs.
 */
class StorageAgents implements NasDeviceManagerMBean, QuorumDeviceManagerMBean,
    DiskPathMonitorMBean {

    private ClusterStandIn cl;
    Map<String, DeviceGroup> deviceGroups = new LinkedHashMap<String, DeviceGroup>();
    Map<String, Nas> nasDevices = new LinkedHashMap<String, Nas>();
    Map<String, Quorum> quorumDevices = new LinkedHashMap<String, Quorum>();
    List<DiskPath> paths = new ArrayList<DiskPath>();

    StorageAgents(ClusterStandIn cl, Map<String, List<Map<String, String>>> lines) {
        this.cl = cl;
        for (Map<String, String> m : ClusterStandIn.get(lines, "dg")) {
            DeviceGroup g = new DeviceGroup(m);
            deviceGroups.put(g.getName(), g);
            cl.register(g, DeviceGroupMBean.class, g.getName(), cl.clusterEndpoint);
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "nas")) {
            add(new Nas(m.get("name"), m.get("vendor"), m.get("login"),
                ClusterStandIn.list(m.get("exports"))));
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "quorum")) {
            add(new Quorum(m));
        }
        for (Map<String, String> m : ClusterStandIn.get(lines, "dpath")) {
            String online = m.get("online");
            paths.add(new DiskPath(m.get("node"), m.get("disk"),
                (online.length() == 0) ? null : Boolean.valueOf(online),
                Boolean.parseBoolean(m.get("monitored"))));
        }
        cl.register(this, NasDeviceManagerMBean.class, null, cl.clusterEndpoint);
        cl.register(this, QuorumDeviceManagerMBean.class, null, cl.clusterEndpoint);
        cl.register(this, DiskPathMonitorMBean.class, null, cl.clusterEndpoint);
    }

    private void add(Nas n) {
        nasDevices.put(n.getName(), n);
        cl.register(n, NasDeviceMBean.class, n.getName(), cl.clusterEndpoint);
    }

    private void add(Quorum q) {
        quorumDevices.put(q.getName(), q);
        cl.register(q, QuorumDeviceMBean.class, q.getName(), cl.clusterEndpoint);
    }

    /**
     * Moves the device groups whose primary is the node to another online
     * node; a node is dropped from a multi-owner group's primaries.
     */
    void evacuate(String node, List<ExitStatus> result) throws CommandExecutionException {
        Map<DeviceGroup, String> moves = new LinkedHashMap<DeviceGroup, String>();
        for (DeviceGroup g : deviceGroups.values()) {
            List<String> primaries = ClusterStandIn.mutableList(g.primary);
            if (!primaries.contains(node)) {
                continue;
            }
            primaries.remove(node);
            if (primaries.isEmpty()) {
                String next = cl.nextOnlineNode(g.connected, node, primaries);
                if (next == null) {
                    throw ClusterStandIn.refused("no node to take device group " +
                        g.getName() + " from " + node,
                        ClusterStandIn.CMD, "node", "evacuate", node);
                }
                primaries.add(next);
            }
            moves.put(g, String.join(",", primaries));
        }
        for (Map.Entry<DeviceGroup, String> e : moves.entrySet()) {
            DeviceGroup g = e.getKey();
            if (!g.primary.contains(",")) {
                g.secondaries.remove(e.getValue());
                g.secondaries.add(node);
            }
            g.primary = e.getValue();
            result.add(ClusterStandIn.ok(ClusterStandIn.CMD, "devicegroup", "switch", "-n",
                g.primary, g.getName()));
        }
    }

    class DeviceGroup implements DeviceGroupMBean {

        private Map<String, String> m;
        private boolean online;
        String primary;
        List<String> secondaries;
        private List<String> spares;
        String[] connected;

        DeviceGroup(Map<String, String> m) {
            this.m = m;
            online = Boolean.parseBoolean(m.get("online"));
            primary = m.get("primary");
            secondaries = ClusterStandIn.mutableList(m.get("secondaries"));
            spares = ClusterStandIn.mutableList(m.get("spares"));
            connected = ClusterStandIn.list(m.get("order"));
        }

        public String getName() {
            return m.get("name");
        }

        public String getType() {
            return m.get("type");
        }

        public boolean isOnline() {
            return online;
        }

        public String getPrimaryNodeName() {
            return primary;
        }

        public String[] getSecondaryNodeNames() {
            return ClusterStandIn.array(secondaries);
        }

        public String[] getSpareNodeNames() {
            return ClusterStandIn.array(spares);
        }

        public String[] getConnectedNodeOrder() {
            return connected;
        }

        public String getLogicalDiskPath() {
            return m.get("path");
        }

        public Map getMountedFilesystemPath() {
            Map<String, String> mounts = new LinkedHashMap<String, String>();
            for (String s : ClusterStandIn.list(m.get("mounts"))) {
                int colon = s.indexOf(':');
                mounts.put(s.substring(0, colon), s.substring(colon + 1));
            }
            return mounts;
        }

        /**
         * The node becomes the primary, the old primary a secondary.
         */
        public ExitStatus[] changePrimaryNode(String nodeName) throws CommandExecutionException {
            synchronized (cl) {
                String[] cmd = { ClusterStandIn.CMD, "devicegroup", "switch", "-n", nodeName,
                    getName() };
                cl.onlineNode(nodeName, cmd);
                if (!Arrays.asList(connected).contains(nodeName)) {
                    throw ClusterStandIn.refused("node " + nodeName + " is not connected to " +
                        getName(), cmd);
                }
                secondaries.remove(nodeName);
                spares.remove(nodeName);
                if (primary != null && primary.length() > 0 && !primary.equals(nodeName)) {
                    secondaries.add(primary);
                }
                primary = nodeName;
                online = true;
                return new ExitStatus[] { ClusterStandIn.ok(cmd) };
            }
        }
    }

    class Nas implements NasDeviceMBean {

        private String name;
        private String vendor;
        private String login;
        private String[] exports;

        Nas(String name, String vendor, String login, String[] exports) {
            this.name = name;
            this.vendor = vendor;
            this.login = login;
            this.exports = exports;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return "NAS";
        }

        public String getVendor() {
            return vendor;
        }

        public String getLoginName() {
            return login;
        }

        public String[] getExportedFilesystems() {
            return exports;
        }
    }

    class Quorum implements QuorumDeviceMBean {

        private Map<String, String> m;
        private boolean online;
        private boolean maintenance;
        private int currentVotes;
        private String[] enabled;

        Quorum(Map<String, String> m) {
            this.m = m;
            online = Boolean.parseBoolean(m.get("online"));
            enabled = ClusterStandIn.list(m.get("enabled"));
            currentVotes = online ? getPossibleVotes() : 0;
        }

        public String getName() {
            return m.get("name");
        }

        public String getDeviceType() {
            return m.get("type");
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isEnabled() {
            return !maintenance;
        }

        public String[] getEnabledNodeNames() {
            return enabled;
        }

        public String[] getDisabledNodeNames() {
            return ClusterStandIn.list(m.get("disabled"));
        }

        /**
         * One vote less than the nodes it is connected to, at least one.
         */
        public int getPossibleVotes() {
            return Math.max(1, enabled.length - 1);
        }

        public int getCurrentVotes() {
            return currentVotes;
        }

        public String getAccessMode() {
            return m.get("access");
        }

        public String getFilerName() {
            return m.get("filer");
        }

        public String getLunID() {
            return m.get("lun");
        }

        public ExitStatus[] reset() throws CommandExecutionException {
            synchronized (cl) {
                online = true;
                maintenance = false;
                currentVotes = getPossibleVotes();
                return new ExitStatus[] {
                    ClusterStandIn.ok(ClusterStandIn.CMD, "quorum", "reset", getName()) };
            }
        }

        public ExitStatus[] putInMaintenanceMode() throws CommandExecutionException {
            synchronized (cl) {
                online = false;
                maintenance = true;
                currentVotes = 0;
                return new ExitStatus[] {
                    ClusterStandIn.ok(ClusterStandIn.CMD, "quorum", "disable", getName()) };
            }
        }
    }

    // NasDeviceManagerMBean

    /**
     * Without execute, returns the commands with code 0 and changes nothing.
     */
    public ExitStatus[] addNasDevice(String name, String type, String login, String password,
        String[] exports, boolean execute) throws CommandExecutionException {
        synchronized (cl) {
            List<ExitStatus> result = new ArrayList<ExitStatus>();
            String[] cmd = { ClusterStandIn.CMD, "nas", "add", "-t", type, "-u", login, name };
            if (nasDevices.containsKey(name)) {
                throw ClusterStandIn.refused("NAS device " + name + " exists", cmd);
            }
            result.add(ClusterStandIn.ok(cmd));
            for (String e : exports) {
                result.add(ClusterStandIn.ok(ClusterStandIn.CMD, "nas", "add-dir", "-d", e,
                    name));
            }
            if (execute) {
                add(new Nas(name, type, login, exports));
            }
            return result.toArray(new ExitStatus[result.size()]);
        }
    }

    public ExitStatus[] removeNasDevice(String name) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "nas", "remove", name };
            if (nasDevices.remove(name) == null) {
                throw ClusterStandIn.refused("unknown NAS device " + name, cmd);
            }
            cl.unregister(NasDeviceMBean.class, name, cl.clusterEndpoint);
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    // QuorumDeviceManagerMBean

    /**
     * A shared disk is named by its logical path and must be connected to
     * more than one node; a NAS device must be known.
     */
    public ExitStatus[] addQuorumDevice(String name, String deviceType, String lunID,
        boolean execute) throws CommandExecutionException {
        synchronized (cl) {
            boolean nas = deviceType.equals("netapp_nas");
            String[] cmd = nas
                ? new String[] { ClusterStandIn.CMD, "quorum", "add", "-t", deviceType,
                    "-p", "filer=" + name, "-p", "lun_id=" + lunID, name }
                : new String[] { ClusterStandIn.CMD, "quorum", "add", "-t", deviceType, name };
            if (quorumDevices.containsKey(name)) {
                throw ClusterStandIn.refused("quorum device " + name + " exists", cmd);
            }
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("name", name);
            m.put("type", deviceType);
            m.put("online", "true");
            if (nas) {
                if (!nasDevices.containsKey(name)) {
                    throw ClusterStandIn.refused("unknown NAS device " + name, cmd);
                }
                m.put("filer", name);
                m.put("lun", lunID);
                m.put("enabled", String.join(",", cl.nodes.keySet()));
            } else {
                DeviceGroup disk = null;
                for (DeviceGroup g : deviceGroups.values()) {
                    if (name.equals(g.getLogicalDiskPath())) {
                        disk = g;
                    }
                }
                if (disk == null || disk.getMountedFilesystemPath().size() < 2) {
                    throw ClusterStandIn.refused(name + " is not a shared disk", cmd);
                }
                m.put("access", deviceType);
                m.put("enabled", String.join(",", disk.getMountedFilesystemPath().keySet()));
            }
            if (execute) {
                add(new Quorum(m));
            }
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    public ExitStatus[] removeQuorumDevice(String name) throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "quorum", "remove", name };
            if (quorumDevices.remove(name) == null) {
                throw ClusterStandIn.refused("unknown quorum device " + name, cmd);
            }
            cl.unregister(QuorumDeviceMBean.class, name, cl.clusterEndpoint);
            return new ExitStatus[] { ClusterStandIn.ok(cmd) };
        }
    }

    // DiskPathMonitorMBean

    public DiskPath[] queryDiskPaths(String nodeName, String diskName, Boolean online,
        Boolean withDuplicates) {
        List<DiskPath> found = new ArrayList<DiskPath>();
        synchronized (cl) {
            for (DiskPath p : paths) {
                if ((nodeName == null || nodeName.equals(p.getNodeName())) &&
                        (diskName == null || diskName.equals(p.getDiskName())) &&
                        (online == null || online.equals(p.isOnline()))) {
                    found.add(p);
                }
            }
        }
        return found.toArray(new DiskPath[found.size()]);
    }

    public ExitStatus[] monitorDiskPath(String nodeName, String diskName)
        throws CommandExecutionException {
        return setMonitored(nodeName, diskName, true);
    }

    public ExitStatus[] unmonitorDiskPath(String nodeName, String diskName)
        throws CommandExecutionException {
        return setMonitored(nodeName, diskName, false);
    }

    private ExitStatus[] setMonitored(String nodeName, String diskName, boolean monitored)
        throws CommandExecutionException {
        synchronized (cl) {
            String[] cmd = { ClusterStandIn.CMD, "dpm", monitored ? "monitor" : "unmonitor",
                nodeName + ":" + diskName };
            for (int i = 0; i < paths.size(); i++) {
                DiskPath p = paths.get(i);
                if (p.getNodeName().equals(nodeName) && p.getDiskName().equals(diskName)) {
                    paths.set(i, new DiskPath(nodeName, diskName, p.isOnline(), monitored));
                    return new ExitStatus[] { ClusterStandIn.ok(cmd) };
                }
            }
            throw ClusterStandIn.refused("unknown disk path " + nodeName + ":" + diskName, cmd);
        }
    }
}
