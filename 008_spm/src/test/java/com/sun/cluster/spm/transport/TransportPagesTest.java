/*
 * Exercises the private interconnect pages through a fresh ConsoleFixture in each test: listing
 * and showing cables, junctions and adapters, adding, removing, enabling and disabling them, and
 * following the breadcrumbs back to the cluster and transport pages. The page helper opens the
 * transport status page as the tree does and follows one link from it; tests then chain clicks and
 * presses on each returned page. Assertions check result messages, the reported command lines and
 * the Yes/No enabled column of the lists.
 */
package com.sun.cluster.spm.transport;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Paths, adapters, cables and junctions from the console's pages (no page
 * shows their topology). Each test starts on the private interconnect
 * page, as the tree opens it.
 */
class TransportPagesTest {

    /**
     * Rebuilt before each test, since cable and junction actions change the cluster's state.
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

    /**
     * Opens the transport status page with FromTree=yes and follows the link with the given text.
     */
    private String page(String link) throws Exception {
        return console.click(console.open("transport/TransportStatus?FromTree=yes"), link);
    }

    @Test
    void cableListAndProperties() throws Exception {
        String page = page("Cables");
        // Each list row gives the cable name followed by whether it is enabled.
        assertTrue(text(page).contains("node1/ce1@0 - switch2@1 Yes node2/ce1@0 - switch2@2 No"),
            text(page));
        page = console.click(page, "node2/ce1@0 - switch2@2");
        assertTrue(text(page).contains("Name node2/ce1@0 - switch2@2 Endpoint 1 node2/ce1@0"
            + " Endpoint 2 switch2@2 Enabled No"), text(page));
    }

    @Test
    void removeAndAddCable() throws Exception {
        String page = console.press(page("Cables"), "AddButton");
        // At the start every endpoint is cabled, so Add is refused until a cable is removed.
        assertTrue(text(page).contains("No free endpoint is left for a new cable."), text(page));

        page = console.press(console.click(page, "node2/ce1@0 - switch2@2"), "RemoveButton");
        assertTrue(text(page).contains("Cable between node2/ce1@0 and switch2@2 removed."
            + " Command invoked: cladm cable remove node2/ce1@0,switch2@2"), text(page));
        assertFalse(text(page).contains("node2/ce1@0 - switch2@2"), text(page));

        page = console.press(page, "AddButton");
        page = console.press(page, "Endpoint1SelectionHref", "Endpoint1Name", "node2/ce1");
        // Once node2/ce1 is chosen for the first endpoint, it is no longer listed as an option.
        assertFalse(page.contains("<option value=\"node2/ce1\">"), page);
        // The port " 1 " is accepted with its spaces stripped, as switch1@1 in the refusal shows;
        // the refusal is for an endpoint that is already cabled.
        page = console.press(page, "AddButton", "Endpoint1PortName", "0",
            "Endpoint2Name", "switch1", "Endpoint2PortName", " 1 ");
        assertTrue(text(page).contains("Cable between node2/ce1@0 and switch1@1 could not be"
            + " added."), text(page));
        assertTrue(text(page).contains("endpoint switch1@1 is already cabled"), text(page));
        // Only the second endpoint is resubmitted; the first endpoint, node2/ce1@0, is kept from
        // the previous submit.
        page = console.press(page, "AddButton", "Endpoint2Name", "switch2",
            "Endpoint2PortName", "2");
        assertTrue(text(page).contains("Cable between node2/ce1@0 and switch2@2 added."
            + " Command invoked: cladm cable add node2/ce1@0,switch2@2"), text(page));
        assertTrue(text(page).contains("node2/ce1@0 - switch2@2 Yes"), text(page));
    }

    @Test
    void disableAndEnableCable() throws Exception {
        String page = console.click(page("Cables"), "node1/ce1@0 - switch2@1");
        page = console.press(page, "DisableButton");
        assertTrue(text(page).contains("Cable between node1/ce1@0 and switch2@1 disabled."),
            text(page));
        page = console.click(page, "Cables");
        assertTrue(text(page).contains("node1/ce1@0 - switch2@1 No"), text(page));

        page = console.press(console.click(page, "node1/ce1@0 - switch2@1"), "EnableButton");
        assertTrue(text(page).contains("Cable between node1/ce1@0 and switch2@1 enabled."
            + " Command invoked: cladm cable enable node1/ce1@0,switch2@1"), text(page));
        page = console.click(page, "Cables");
        assertTrue(text(page).contains("node1/ce1@0 - switch2@1 Yes"), text(page));
    }

    @Test
    void cablePageOffersTheActionOfItsState() throws Exception {
        String page = console.click(page("Cables"), "node1/ce1@0 - switch2@1");
        // The detail page of an enabled cable offers Disable only, and after disabling it offers
        // Enable only.
        assertTrue(page.contains(".DisableButton\""), page);
        assertFalse(page.contains(".EnableButton\""), page);
        page = console.press(page, "DisableButton");
        assertTrue(page.contains(".EnableButton\""), page);
        assertFalse(page.contains(".DisableButton\""), page);
    }

    @Test
    void junctionListAndProperties() throws Exception {
        String page = page("Junctions");
        assertTrue(text(page).contains("switch1 switch Yes switch2 switch Yes"), text(page));
        page = console.click(page, "switch1");
        // A junction's ports are listed separated by semicolons.
        assertTrue(text(page).contains("Name switch1 Type switch Enabled Yes Ports 1; 2; 3"),
            text(page));
    }

    @Test
    void addAndRemoveJunction() throws Exception {
        String form = console.press(page("Junctions"), "AddButton");
        // A name made only of a space counts as no name, and the add form shows an error alert.
        String page = console.press(form, "AddButton", "JunctionName", " ");
        assertTrue(page.contains("id=\"AddJunction.SelectionErrorAlert\"><b>error:"), page);
        assertTrue(text(page).contains("Give the junction name."), text(page));
        // form is the untouched add form; cancelling from it returns to the junction list, while
        // the errored page is reused for the next submit.
        assertTrue(console.press(form, "CancelButton").contains("<title>JunctionsStatus</title>"));
        page = console.press(page, "AddButton", "JunctionName", "switch3");
        // A successful add returns to the junction list with an info alert carrying the command.
        assertTrue(page.contains("id=\"JunctionsStatus.CommandResultAlert\"><b>info:"), page);
        assertTrue(text(page).contains("Junction switch3 added. Command invoked:"
            + " cladm junction add -t switch switch3"), text(page));
        assertTrue(text(page).contains("switch3 switch Yes"), text(page));

        page = console.press(console.click(page, "switch3"), "RemoveButton");
        assertTrue(text(page).contains("Junction switch3 removed."), text(page));
        assertFalse(text(page).contains("switch3 switch"), text(page));
        page = console.press(console.click(page, "switch1"), "RemoveButton");
        // switch1 cannot be removed and remains listed as enabled.
        assertTrue(text(page).contains("Junction switch1 could not be removed."), text(page));
        assertTrue(text(page).contains("switch1 switch Yes"), text(page));
    }

    @Test
    void disableAndEnableJunction() throws Exception {
        String page = console.click(page("Junctions"), "switch2");
        page = console.press(page, "DisableButton");
        assertTrue(text(page).contains("Junction switch2 disabled."), text(page));
        page = console.click(page, "Junctions");
        assertTrue(text(page).contains("switch2 switch No"), text(page));

        page = console.press(console.click(page, "switch2"), "EnableButton");
        assertTrue(text(page).contains("Junction switch2 enabled. Command invoked:"
            + " cladm junction enable switch2"), text(page));
        page = console.click(page, "Junctions");
        assertTrue(text(page).contains("switch2 switch Yes"), text(page));
    }

    @Test
    void adapterProperties() throws Exception {
        String page = page("node1/ce1@0");
        assertTrue(text(page).contains("Interface ce1 Node node1 Enabled Yes Type dlpi"),
            text(page));
        // An adapter without an IPv6 address shows it as Undefined.
        assertTrue(text(page).contains("IPv6 address Undefined Ports 0 VLAN ID 2"), text(page));
    }

    @Test
    void breadcrumbs() throws Exception {
        String cable = console.click(page("Cables"), "node1/ce0@0 - switch1@1");
        String junction = console.click(page("Junctions"), "switch1");
        for (String page : new String[] { cable, junction }) {
            // From both a cable page and a junction page, the breadcrumbs lead to the cluster
            // status and transport status pages.
            assertTrue(text(console.click(page, "cluster1")).contains("ClusterStatus"));
            assertTrue(text(console.click(page, "Private Interconnect"))
                .contains("TransportStatus"));
        }
        // The last breadcrumb leads to the matching list, recognized here by its column headings.
        assertTrue(text(console.click(cable, "Cables")).contains("Cable Enabled"));
        assertTrue(text(console.click(junction, "Junctions")).contains("Junction Type Enabled"));
    }
}
