package com.sun.cluster.spm.transport;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Paths, adapters, cables and junctions from the console's pages (T-1 to T-13, T-15).
 */
class TransportPagesTest {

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
    void cablesAndJunctions() throws Exception {
        String page = console.open("transport/TransportStatus");
        assertTrue(text(page).contains("node2/ce1@0 switch2@2 [critical] Faulted"), text(page));
        page = console.click(page, "node1/ce1@0");
        assertTrue(text(page).contains("Interface ce1 Node node1 Enabled Yes Type dlpi"),
            text(page));

        page = console.open("transport/CablesStatus");
        assertTrue(text(page).contains("node2/ce1@0 - switch2@2 No"), text(page));

        page = console.click(page, "node2/ce1@0");
        page = console.press(page, "RemoveButton");
        assertTrue(text(page).contains("removed"), text(page));
        assertFalse(text(page).contains("node2/ce1@0 - switch2@2"), text(page));

        page = console.press(page, "AddButton");
        page = console.press(page, "Endpoint1SelectionHref", "Endpoint1Name", "node2/ce1");
        page = console.press(page, "AddButton", "Endpoint1PortName", "0",
            "Endpoint2Name", "switch1", "Endpoint2PortName", "1");
        assertTrue(text(page).contains("could not be added"), text(page));
        page = console.press(page, "AddButton", "Endpoint1Name", "node2/ce1",
            "Endpoint1PortName", "0", "Endpoint2Name", "switch2", "Endpoint2PortName", "2");
        assertTrue(text(page).contains("Cable between node2/ce1@0 and switch2@2 added."),
            text(page));
        page = console.click(page, "node2/ce1@0");
        page = console.press(page, "DisableButton");
        assertTrue(text(page).contains("Enabled No"), text(page));
        page = console.click(page, "cluster1");
        assertTrue(text(page).contains("ClusterStatus"), text(page));

        page = console.press(console.open("transport/JunctionsStatus"), "AddButton");
        page = console.press(page, "AddButton", "JunctionName", "switch3");
        assertTrue(text(page).contains("switch3 switch Yes"), text(page));
        page = console.press(console.click(page, "switch3"), "RemoveButton");
        assertTrue(text(page).contains("Junction switch3 removed."), text(page));
        assertFalse(text(page).contains("switch3 switch"), text(page));
    }
}
