/*
 * Checks the cluster, node and disk pages: status and fault lists, data services, cluster and node
 * configuration, processes, node evacuation, system log filters with the date picker, and disk
 * path monitoring. Each test gets a fresh ConsoleFixture. Tests that need a different cluster stop
 * it and start another from data(), which applies regex edits to the ClusterStandIn class's
 * cluster.data resource. @AfterEach then stops whichever fixture is current. Assertions look for
 * phrases in ConsoleFixture.text or in the raw HTML.
 */
package com.sun.cluster.spm.node;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.agent.standin.ClusterStandIn;
import com.sun.cluster.spm.ConsoleFixture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cluster, node and disk pages of the console, against the
 * cluster stand-in.
 */
class NodePagesTest {

    private ConsoleFixture console;

    @BeforeEach
    void start() throws Exception {
        console = new ConsoleFixture();
    }

    @AfterEach
    void stop() throws Exception {
        console.stop();
    }

    /** The stand-in's cluster.data edited as a user edits it: pairs of a pattern and its replacement. */
    private static InputStream data(String... edits) throws Exception {
        // edits are taken in pairs, each applied with String.replaceAll in order, so patterns are
        // regular expressions and replacements may use $1. An odd count throws
        // ArrayIndexOutOfBoundsException on the last pattern.
        try (InputStream in = ClusterStandIn.class.getResourceAsStream("cluster.data")) {
            String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < edits.length; i += 2) {
                data = data.replaceAll(edits[i], edits[i + 1]);
            }
            // The result lives in memory, so closing the resource stream at the end of the try
            // does not affect it.
            return new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void statusAndFaultsFollowANodeTakenOffline() throws Exception {
        // The default data has node2 online, nfs-rg stop-failed and sa-rg online on node1, and
        // node2 is absent from the faults page.
        String status = text(console.open("cluster/ClusterStatus"));
        assertTrue(status.contains("node2 clusternode2-priv [ok] Online"), status);
        assertTrue(status.contains("nfs-rg Failover [critical] Stop failed node2"), status);
        assertTrue(status.contains("sa-rg Failover [ok] Online node1"), status);
        String faults = text(console.open("cluster/ClusterError"));
        assertFalse(faults.contains("node2 clusternode2-priv"), faults);

        console.stop();
        // The pipes are escaped because | is regex alternation. The greedy .* keeps everything
        // from node|name=node2| up to the last online=true on that line in $1, so only that flag
        // becomes online=false.
        console = new ConsoleFixture(data("(node\\|name=node2\\|.*)online=true", "$1online=false"));
        status = text(console.open("cluster/ClusterStatus"));
        assertTrue(status.contains("error: Some cluster components are faulted "
            + "Faulted components: Resource Groups, Nodes"), status);
        assertTrue(status.contains("node2 clusternode2-priv [critical] Offline"), status);

        // only the faulted parts, one row each, public interfaces in their own table
        String page = console.open("cluster/ClusterError");
        // Only faulted nodes appear (node3, then node2), node1 is left out, and only failed groups
        // are listed.
        faults = text(page);
        assertTrue(faults.contains("Status [critical] node3 clusternode3-priv Offline "
            + "[critical] node2 clusternode2-priv Offline Resource group"), faults);
        assertFalse(faults.contains("node1 clusternode1-priv"), faults);
        assertTrue(faults.contains("nfs-rg Failover [critical] Stop failed"), faults);
        assertFalse(faults.contains("sa-rg"), faults);
        // Public interfaces get their own table with Severity, IPMP group and Node columns.
        assertTrue(page.contains("<tr><th>Severity</th><th>IPMP group</th><th>Node</th>"), page);

        // from the faulted node to its details
        page = console.click(page, "node2");
        // Clicking the faulted node's name leads to its detail page, which shows Offline.
        assertTrue(page.contains("<title>NodeDetail</title>"), page);
        assertTrue(text(page).contains("NodeText node2 NodeDetail.NodeHeaderView.StatusText Offline"),
            text(page));
    }

    @Test
    void faultsPageOfAHealthyCluster() throws Exception {
        console.stop();
        // The edits clear every fault in the data: nodes online, paths enabled, groups running,
        // and nfsdg given node2 as primary in place of its empty primary.
        console = new ConsoleFixture(data("online=false", "online=true", "enabled=false", "enabled=true",
            "ERROR_STOP_FAILED", "ONLINE", "flags=FAILED", "flags=RUNNING",
            "(name=nfsdg\\|.*)primary=\\|", "$1primary=node2|"));
        // With nothing faulted, the status page has no alert element.
        assertFalse(console.open("cluster/ClusterStatus").contains("StatusAlert"));
        String page = console.open("cluster/ClusterError");
        assertTrue(page.contains("No part of the cluster is faulted."), page);
        // The faults page shows its empty message instead of the node view.
        assertFalse(page.contains("NodeInfoView"), page);
    }

    @Test
    void dataServicesAndConfiguration() throws Exception {
        // Rows read name, description, then Yes or No in the last column.
        String page = text(console.open("cluster/ClusterDataServices"));
        assertTrue(page.contains("NFS Highly available network file system No"), page);
        assertTrue(page.contains("Apache Web Server Highly available or scalable Apache web server Yes"),
            page);
        page = text(console.open("cluster/ClusterConfiguration"));
        assertTrue(page.contains("Name cluster1 Cluster ID 0x45D3A2B1 Product version 3.2 "
            + "Install mode Disabled Authentication of new nodes sys Nodes allowed to join No node may join"),
            page);
    }

    @Test
    void evacuateMovesTheGroupsOrIsRefused() throws Exception {
        String page = console.open("node/NodeDetail?node=node1");
        assertTrue(text(page).contains("Faulted components: Resource Groups, Quorum"), text(page));
        assertFalse(page.contains("CommandResultAlert"), page);
        // Evacuating node1 moves its groups to node2, and the page shows an info alert plus the
        // command it ran.
        String result = console.press(page, "EvacuateButton");
        page = text(result);
        assertTrue(result.contains("id=\"NodeDetail.CommandResultAlert\"><b>info: Node node1 was evacuated.</b>"),
            result);
        assertTrue(page.contains("Command invoked: cladm resourcegroup switch -n node2 sa-rg"), page);
        // the result is shown once; the page reloaded no longer shows it
        String reloaded = console.open("node/NodeDetail?jato.defaultCommand=ReloadPage&jato.pageSession="
            + ConsoleFixture.field(result, "jato.pageSession"));
        // Reloading the page session shows the page again but not the result, so the result
        // message appears only once.
        assertTrue(reloaded.contains("<title>NodeDetail</title>"), reloaded);
        assertFalse(reloaded.contains("was evacuated"), reloaded);
        String status = text(console.open("cluster/ClusterStatus"));
        assertTrue(status.contains("sa-rg Failover [ok] Online node2"), status);
        assertTrue(status.contains("ora-rg Failover [ok] Online node2"), status);

        // node3 is offline, so the evacuation fails, and the error shows the command and its
        // message.
        page = text(console.press(console.open("node/NodeDetail?node=node3"), "EvacuateButton"));
        assertTrue(page.contains("error: Node node3 could not be evacuated. Command invoked: "
            + "cladm node evacuate node3 Error message: node node3 is not online"), page);
    }

    @Test
    void configurationAndProcessesOfANode() throws Exception {
        // For a running node, the configuration tab also lists machine, OS, memory, CPU and uptime
        // values.
        String page = text(console.click(console.open("node/NodeDetail?node=node1"), "Configuration"));
        assertTrue(page.contains("Name node1 Enabled Enabled Node ID 1 Private hostname clusternode1-priv "
            + "Current quorum votes 1 Possible quorum votes 1 Reservation key 0x45D3A2B100000001 "
            + "Machine type sun4u Operating system SunOS 5.10 Generic_127111-11 Memory (MB) 4096 CPUs 2 "
            + "Uptime 10 days, 0 hours"), page);
        page = console.click(console.open("node/NodeDetail?node=node1"), "Processes");
        assertTrue(text(page).contains("Processes of node node1"), text(page));
        assertTrue(text(page).contains("1207 oracle 793M 393M 3.1%"), text(page));
        assertTrue(text(page).contains("412 root 5240K 3100K 0.4% 12/7/26 /usr/lib/inet/in.mpathd -a"),
            text(page));

        // an offline node: no process or log tab, its local rows unavailable
        page = console.open("node/NodeDetail?node=node3");
        // An offline node's page drops the Processes and System Log tabs, and its machine rows
        // read Unavailable.
        assertFalse(page.contains(">Processes</a>"), page);
        assertFalse(page.contains(">System Log</a>"), page);
        page = text(console.click(page, "Configuration"));
        assertTrue(page.contains("Machine type Unavailable Operating system Unavailable "
            + "Memory (MB) Unavailable CPUs Unavailable Uptime Unavailable"), page);
    }

    @Test
    void systemLogFilters() throws Exception {
        // Only node1's own log lines are listed; the adapter failure line belongs to another
        // node's log.
        String page = console.click(console.open("node/NodeDetail?node=node1"), "System Log");
        String log = text(page);
        assertTrue(log.contains("System log of node node1"), log);
        assertTrue(log.contains("node node2 joined the cluster"), log);
        // the node's own log only
        assertFalse(log.contains("qfe1 has failed"), log);

        // A preset filter option narrows the log, so the join message is no longer listed.
        log = text(console.press(page, "FilterMenuHref", "FilterMenu", "5"));
        assertTrue(log.contains("NOTICE"), log);
        assertFalse(log.contains("node node2 joined the cluster"), log);

        // the advanced filter, once chosen, is written once
        page = console.press(page, "FilterMenuHref", "FilterMenu", "advancedFilterOption");
        // split gives two parts only if the field's name attribute appears exactly once, so the
        // advanced filter is rendered only once.
        assertEquals(2, page.split("AdvancedFilterView.RegExpValue\"").length, page);
        // The regex and a one-day range keep the resource group line; the later range below drops
        // it.
        log = text(console.press(page, "SubmitButton", "FilterMenu", "advancedFilterOption",
            "RegExpValue", "resource", "StartDate", "12/17/2026", "StopDate", "12/17/2026"));
        assertTrue(log.contains("resource group web-rg state on node node1 change to RG_ONLINE"), log);
        assertFalse(log.contains("node node2 joined the cluster"), log);
        log = text(console.press(page, "SubmitButton", "FilterMenu", "advancedFilterOption",
            "StartDate", "12/18/2026", "StopDate", "12/31/2026"));
        assertFalse(log.contains("RG_ONLINE"), log);

        // A start date not in MM/dd/yyyy is refused with an error, and no log lines are shown.
        log = text(console.press(page, "SubmitButton", "FilterMenu", "advancedFilterOption",
            "StartDate", "31st of June"));
        assertTrue(log.contains("error: The start and end dates of the filter must be given as MM/dd/yyyy."),
            log);
        assertFalse(log.contains("RG_ONLINE"), log);
    }

    @Test
    void advancedFilterCancelledShowsTheLog() throws Exception {
        String page = console.press(console.click(console.open("node/NodeDetail?node=node1"),
            "System Log"), "FilterMenuHref", "FilterMenu", "advancedFilterOption");
        // Cancel leaves the advanced filter and shows the unfiltered log again.
        String log = text(console.press(page, "CancelButton"));
        assertTrue(log.contains("node node2 joined the cluster"), log);
    }

    @Test
    void filterDatesOpenTheDatePicker() throws Exception {
        String page = console.press(console.click(console.open("node/NodeDetail?node=node1"), "System Log"),
            "FilterMenuHref", "FilterMenu", "advancedFilterOption");
        // The dates are echoed in their fields, each followed by a picker link with the date
        // URL-encoded (slashes as %2F).
        page = console.press(page, "SubmitButton", "StartDate", "03/15/2026",
            "StopDate", "03/16/2026");
        assertTrue(page.contains("StartDate\" value=\"03/15/2026\">\n"
            + "<a href=\"../node/SystemLogDate?date=03%2F15%2F2026\""), page);
        assertTrue(page.contains("StopDate\" value=\"03/16/2026\">\n"
            + "<a href=\"../node/SystemLogDate?date=03%2F16%2F2026\""), page);
    }

    @Test
    void datePickerShowsTheDateGiven() throws Exception {
        assertTrue(console.open("node/SystemLogDate?date=02/03/2026")
            .contains("name=\"SystemLogDate.DateTime\" value=\"02/03/2026\""));
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        // A date that cannot be parsed falls back to today's date, computed here with the same
        // MM/dd/yyyy pattern.
        assertTrue(console.open("node/SystemLogDate?date=31st")
            .contains("name=\"SystemLogDate.DateTime\" value=\"" + today + "\""));
    }

    @Test
    void diskPathMonitoringOffAndOn() throws Exception {
        String page = console.open("disk/DiskStatus");
        // The alert names faulted paths as node:path, while the healthy node1 path shows Monitored
        // with an Unmonitor link.
        assertTrue(text(page).contains("error: Faulted disk paths: node2:/dev/did/rdsk/d2"), text(page));
        assertTrue(text(page).contains("node1 /dev/did/rdsk/d1 [ok] Online Monitored Unmonitor"), text(page));


        // The link runs the unmonitor command, after which the row shows Unmonitored and offers
        // Monitor; Monitor then restores the row.
        page = console.click(page, "Unmonitor");
        assertTrue(text(page).contains("info: Monitoring of disk /dev/did/rdsk/d1 was disabled. "
            + "Command invoked: cladm dpm unmonitor node1:/dev/did/rdsk/d1"), text(page));
        assertTrue(text(page).contains("node1 /dev/did/rdsk/d1 [ok] Online Unmonitored Monitor"), text(page));
        page = console.click(page, "Monitor");
        assertTrue(text(page).contains("Monitoring of disk /dev/did/rdsk/d1 was enabled."), text(page));
        assertTrue(text(page).contains("node1 /dev/did/rdsk/d1 [ok] Online Monitored Unmonitor"), text(page));

        // the node of a path
        page = console.click(page, "node2");
        // A node name in the path table links to that node's detail page.
        assertTrue(page.contains("<title>NodeDetail</title>"), page);
        assertTrue(text(page).contains("NodeText node2"), text(page));
    }
}
