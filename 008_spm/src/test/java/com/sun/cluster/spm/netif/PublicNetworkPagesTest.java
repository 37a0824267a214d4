package com.sun.cluster.spm.netif;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * IPMP groups and public adapters from the console's pages (NI-1 to NI-5, NI-8, NI-11).
 */
class PublicNetworkPagesTest {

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
        group = console.press(group, "AddButton", "PublicAdapterName", "qfe2",
            "IPVersionName", "IPv4 and IPv6");
        assertTrue(text(group).contains("of IPMP group sc_ipmp0 uses IPv4: choose the same IP version."),
            text(group));

        page = console.press(page, "AddButton");
        page = console.press(page, "NodeSelectionHref", "NodeName", "node2");
        page = console.press(page, "AddButton", "PublicInterfaceName", " ",
            "PublicAdapterName", "qfe2");
        assertTrue(text(page).contains("Fill in the required fields."), text(page));
        page = console.press(page, "AddButton", "PublicInterfaceName", "ipmp9",
            "PublicAdapterName", "qfe2", "TestAddressName", "192.0.2.90");
        assertTrue(text(page).contains("IPMP group ipmp9 created."), text(page));
        assertTrue(text(page).contains("ifconfig qfe2 group ipmp9"), text(page));
        assertTrue(text(page).contains("addif 192.0.2.90"), text(page));
        assertTrue(text(page).contains("ipmp9 node2 [ok] Online"), text(page));

        page = console.click(page, "ipmp9");
        page = console.click(page, "qfe2");
        assertTrue(text(page).contains("Adapter qfe2 of node node2"), text(page));
        page = console.press(page, "EditButton");
        page = console.press(page, "AddButton", "Standby", "yes",
            "TestAddressName", "192.0.2.91");
        assertTrue(text(page).contains("Adapter qfe2 changed."), text(page));
        assertTrue(text(page).contains("ModeValue Standby"), text(page));

        page = console.click(console.open("netif/PublicInterfacesStatus"), "ipmp9");
        page = console.press(page, "DeleteButton");
        assertTrue(text(page).contains("IPMP group ipmp9 deleted."), text(page));
        assertFalse(text(page).contains("ipmp9 node2"), text(page));

        page = console.open("netif/PublicAdaptersStatus?node_name=node2");
        assertTrue(text(page).contains("qfe1 sc_ipmp0 IPv4 and IPv6 Faulted"), text(page));
        assertTrue(text(page).contains("Faulted adapters: qfe1"), text(page));
        page = console.press(console.press(page, "AddButton"), "AddButton",
            "PublicInterfaceName", "sc_ipmp0", "PublicAdapterName", "qfe2",
            "TestAddressName", "192.0.2.92");
        assertTrue(text(page).contains("of IPMP group sc_ipmp0 uses IPv4 and IPv6"), text(page));
    }
}
