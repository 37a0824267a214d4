/*
 * Checks IPMP groups and public adapters through the console pages: group creation, editing and
 * deletion, adding or moving adapters when a member adapter still needs a test address, and the
 * Public Network tabs under the cluster pages. Each test starts and stops its own ConsoleFixture
 * because the tests create and delete groups. createGroup is the shared first step: it builds a
 * group on node2 from the status page, and the adapter tests continue from the page it returns.
 * Where a test address is missing, the console asks for it, applies it to the member adapter, and
 * then the test repeats the original press to finish.
 */
package com.sun.cluster.spm.netif;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * IPMP groups and public adapters from the console's pages.
 */
class PublicNetworkPagesTest {

    /**
     * A fresh server per test, because groups created or deleted in one test would otherwise show
     * up in the next.
     */
    private ConsoleFixture console;

    @BeforeEach
    void start() throws Exception {
        console = new ConsoleFixture();
    }

    @AfterEach
    void stop() throws Exception {
        console.stop();
    }

    @Test
    void createEditAndDeleteIpmpGroup() throws Exception {
        String page = console.open("netif/PublicInterfacesStatus");
        assertTrue(text(page).contains("sc_ipmp0 node1 [ok] Online"), text(page));

        // an adapter joins a group only with the IP version of its members
        String group = console.press(console.click(page, "sc_ipmp0"), "AddButton");
        // sc_ipmp0 on node1 uses IPv4 only, so an adapter asking for both versions is refused with
        // a message naming the version to use.
        group = console.press(group, "AddButton", "PublicAdapterName", "qfe2",
            "IPVersionName", "IPv4 and IPv6");
        assertTrue(text(group).contains("of IPMP group sc_ipmp0 uses IPv4: choose the same IP version."),
            text(group));

        // page still holds the status page, since the add form above was opened from a separate
        // click.
        page = console.press(page, "AddButton");
        // Choosing the node first is required; the group form follows for node2.
        page = console.press(page, "NodeSelectionHref", "NodeName", "node2");
        // A group name of a single space counts as not filled in.
        page = console.press(page, "AddButton", "PublicInterfaceName", " ",
            "PublicAdapterName", "qfe2");
        assertTrue(text(page).contains("Fill in the required fields."), text(page));
        // The result page lists the ifconfig commands that were run, including the addif for the
        // test address.
        page = console.press(page, "AddButton", "PublicInterfaceName", "ipmp9",
            "PublicAdapterName", "qfe2", "TestAddressName", "192.0.2.90");
        assertTrue(text(page).contains("IPMP group ipmp9 created."), text(page));
        assertTrue(text(page).contains("ifconfig qfe2 group ipmp9"), text(page));
        assertTrue(text(page).contains("addif 192.0.2.90"), text(page));
        assertTrue(text(page).contains("ipmp9 node2 [ok] Online"), text(page));

        page = console.click(page, "ipmp9");
        page = console.click(page, "qfe2");
        assertTrue(text(page).contains("Adapter qfe2 of node node2"), text(page));
        // Edit opens the adapter form; marking it standby with a new test address changes its mode
        // to Standby.
        page = console.press(page, "EditButton");
        page = console.press(page, "AddButton", "Standby", "yes",
            "TestAddressName", "192.0.2.91");
        assertTrue(text(page).contains("Adapter qfe2 changed."), text(page));
        assertTrue(text(page).contains("ModeValue Standby"), text(page));

        page = console.click(console.open("netif/PublicInterfacesStatus"), "ipmp9");
        // Deleting from the group page removes the group's row from the status table.
        page = console.press(page, "DeleteButton");
        assertTrue(text(page).contains("IPMP group ipmp9 deleted."), text(page));
        assertFalse(text(page).contains("ipmp9 node2"), text(page));

        page = console.open("netif/PublicAdaptersStatus?node_name=node2");
        // On node2, sc_ipmp0 uses IPv4 and IPv6 and its adapter qfe1 is faulted.
        assertTrue(text(page).contains("qfe1 sc_ipmp0 IPv4 and IPv6 Faulted"), text(page));
        assertTrue(text(page).contains("Faulted adapters: qfe1"), text(page));
        // the group's own page shows the faulted adapter to a user allowed to change nodes
        assertTrue(text(console.open("netif/PublicInterfaceStatus?ipmpgroup_key_name=node2/sc_ipmp0"))
            .contains("Adapter qfe1 is faulted."));
        // Adding qfe2 to node2's sc_ipmp0 from the adapters page is refused, and the message names
        // that group's version (IPv4 and IPv6).
        page = console.press(console.press(page, "AddButton"), "AddButton",
            "PublicInterfaceName", "sc_ipmp0", "PublicAdapterName", "qfe2",
            "TestAddressName", "192.0.2.92");
        assertTrue(text(page).contains("of IPMP group sc_ipmp0 uses IPv4 and IPv6"), text(page));
    }

    /** Creates an IPMP group on node2 from the status page; returns the page shown after. */
    private String createGroup(String group, String adapter, String testAddress) throws Exception {
        // Always starts from a freshly opened status page, so callers may be anywhere. An empty
        // testAddress creates a group whose adapter has no test address.
        String page = console.press(console.open("netif/PublicInterfacesStatus"), "AddButton");
        page = console.press(page, "NodeSelectionHref", "NodeName", "node2");
        page = console.press(page, "AddButton", "PublicInterfaceName", group,
            "PublicAdapterName", adapter, "TestAddressName", testAddress);
        assertTrue(text(page).contains("IPMP group " + group + " created."), text(page));
        return page;
    }

    @Test
    void addAdapterGivingMemberTestAddress() throws Exception {
        // The group was created without a test address, so adding qfe3 with one first prompts for
        // member qfe2's test address.
        String page = console.press(console.click(createGroup("ipmp9", "qfe2", ""), "ipmp9"),
            "AddButton");
        page = console.press(page, "AddButton", "PublicAdapterName", "qfe3",
            "TestAddressName", "192.0.2.53");
        assertTrue(text(page).contains("Test address of adapter qfe2"), text(page));
        // Submitting the prompt empty is refused with a request for the address.
        page = console.press(page, "AddButton");
        assertTrue(text(page).contains("Give the test address."), text(page));
        page = console.press(page, "AddButton", "TestAddressValue", "192.0.2.52");
        assertTrue(text(page).contains("Test address 192.0.2.52 given to adapter node2/qfe2."),
            text(page));
        // After the member's address is set, a plain AddButton finishes the pending add of qfe3.
        page = console.press(page, "AddButton");
        assertTrue(text(page).contains("Adapter qfe3 added to IPMP group ipmp9."), text(page));
        assertTrue(text(page).contains("IPMP group ipmp9 The adapters of the IPMP group."),
            text(page));
        assertTrue(text(page).contains("qfe3 node2 IPv4 Online"), text(page));
        // The group page must show no qfe2:1 entry among its rows.
        assertFalse(text(page).contains("qfe2:1"), text(page));
    }

    @Test
    void addAdapterOnNodeGivingMemberTestAddress() throws Exception {
        // This is the same missing-address flow as above, but started from node2's adapters page,
        // with the group chosen by name in the form.
        createGroup("ipmp7", "qfe4", "");
        String page = console.press(console.open("netif/PublicAdaptersStatus?node_name=node2"),
            "AddButton");
        page = console.press(page, "AddButton", "PublicInterfaceName", "ipmp7",
            "PublicAdapterName", "qfe3", "TestAddressName", "192.0.2.63");
        assertTrue(text(page).contains("Test address of adapter qfe4"), text(page));
        page = console.press(page, "AddButton", "TestAddressValue", "192.0.2.64");
        assertTrue(text(page).contains("Test address 192.0.2.64 given to adapter node2/qfe4."),
            text(page));
        page = console.press(page, "AddButton");
        assertTrue(text(page).contains("Adapter qfe3 added to IPMP group ipmp7."), text(page));
        assertTrue(text(page).contains("qfe3 ipmp7 IPv4 Online"), text(page));
    }

    @Test
    void moveAdapterGivingTargetMemberTestAddress() throws Exception {
        // ipmp8's only adapter, qfe4, has no test address, while ipmp9 is created with one.
        createGroup("ipmp8", "qfe4", "");
        String page = console.press(console.click(createGroup("ipmp9", "qfe2", "192.0.2.52"),
            "ipmp9"), "AddButton");
        page = console.press(page, "AddButton", "PublicAdapterName", "qfe3",
            "TestAddressName", "192.0.2.53");
        page = console.press(console.click(page, "qfe3"), "MoveButton");
        // A value that names no group is rejected with a request to choose one.
        page = console.press(page, "AddButton", "NewPublicInterfaceName", "choiceOptions");
        assertTrue(text(page).contains("Choose the new IPMP group."), text(page));
        // sc_ipmp0 on node2 uses a different IP version from qfe3, so the move is refused.
        page = console.press(page, "AddButton", "NewPublicInterfaceName", "sc_ipmp0");
        assertTrue(text(page).contains("use another IP version"), text(page));
        // The target group's member qfe4 lacks a test address, so the move pauses for it.
        page = console.press(page, "AddButton", "NewPublicInterfaceName", "ipmp8");
        assertTrue(text(page).contains("Test address of adapter qfe4"), text(page));
        page = console.press(page, "AddButton", "TestAddressValue", "192.0.2.54");
        assertTrue(text(page).contains("Test address 192.0.2.54 given to adapter node2/qfe4."),
            text(page));
        // The target group is given again, because the move form comes back after the test address
        // prompt.
        page = console.press(page, "AddButton", "NewPublicInterfaceName", "ipmp8");
        assertTrue(text(page).contains("Adapter qfe3 moved to IPMP group ipmp8."), text(page));
        assertTrue(text(page).contains("PublicInterfaceValue ipmp8"), text(page));
    }

    @Test
    void publicNetworkUnderClusterTabs() throws Exception {
        // Under the Status tab, the alert lists offline groups as group@node, and the breadcrumb
        // leads back to cluster1.
        String page = console.click(console.open("cluster/ClusterStatus"), "Public Network");
        assertTrue(text(page).contains("IPMP groups sc_ipmp0@node3, sc_ipmp0@node2 are offline."),
            text(page));
        assertTrue(text(page).contains("Public Network The IPMP groups of the cluster nodes."),
            text(page));
        assertTrue(text(page).contains("cluster1 > Public Network"), text(page));
        assertTrue(text(console.click(page, "cluster1")).contains("[Status]"));

        // Under the Configuration tab, the same table appears without the offline alert, and
        // AddButton opens the create form with its node menu.
        page = console.click(console.open("cluster/ClusterConfiguration"), "Public Network");
        assertTrue(text(page).contains("sc_ipmp0 node2 [major] Offline"), text(page));
        assertTrue(text(page).contains("Public Network Configuration Add or remove"), text(page));
        assertFalse(text(page).contains("are offline"), text(page));
        page = console.press(page, "AddButton");
        assertTrue(page.contains("AddPublicInterface.NodeName"), text(page));

        // guest lacks the authorization for the Public Network tab.
        assertFalse(text(console.openAs("guest", "cluster/ClusterConfiguration"))
            .contains("Public Network"));
    }
}
