/*
 * Checks device groups and NAS devices through the status, detail, edit and wizard pages,
 * including a primary switch, NAS edit and removal, NAS creation, and how other pages show device
 * groups. These tests change the cluster data, so each test gets its own ConsoleFixture, started
 * before it and stopped after it. Assertions look for phrases in ConsoleFixture.text(page), where
 * table cells appear separated by single spaces.
 */
package com.sun.cluster.spm.devicegroup;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Device groups and NAS devices from the console's pages.
 */
class DeviceGroupPagesTest {

    /**
     * Rebuilt for every test, so changes made by one test never reach the next.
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
    void switchPrimaryThenEditAndRemoveNasDevice() throws Exception {
        String page = console.open("devicegroup/DeviceGroupStatus");
        // Row layout: name, status icon, state, type, primary, with ---- where a NAS device has no
        // primary.
        assertTrue(text(page).contains("oradg [ok] Online SVM node1"), text(page));
        assertTrue(text(page).contains("filer1 [ok] None NAS ----"), text(page));
        assertTrue(text(page).contains("Offline shared storage: nfsdg"), text(page));

        page = console.click(page, "oradg");
        // press submits the named button, and any further arguments are name/value pairs filled
        // into the form first.
        page = console.press(page, "DGSwitchButton");
        // node3 is offline, so the switch is refused; the message appears on the form, which lets
        // the next press retry with node2.
        page = console.press(page, "AddButton", "NewPrimaryValue", "node3");
        assertTrue(text(page).contains("Device group oradg could not be switched to node node3."),
            text(page));
        page = console.press(page, "AddButton", "NewPrimaryValue", "node2");
        assertTrue(text(page).contains("Device group oradg switched to node node2."), text(page));
        assertTrue(text(page).contains("Primary node2 Secondaries node1"), text(page));

        page = console.click(console.open("devicegroup/DeviceGroupStatus"), "filer1");
        page = console.press(page, "DGPropertyEditButton");
        // A login made only of a space is treated as missing.
        page = console.press(page, "AddButton", "LoginValue", " ");
        assertTrue(text(page).contains("Give the login name."), text(page));
        // The export list is entered as one comma-separated value and shown back the same way.
        page = console.press(page, "AddButton", "LoginValue", "admin",
            "ExportListValue", "/vol/a, /vol/b");
        assertTrue(text(page).contains("NAS device filer1 changed."), text(page));
        assertTrue(text(page).contains("Login admin"), text(page));
        assertTrue(text(page).contains("ExportList /vol/a, /vol/b"), text(page));

        // Pressed on the detail page returned by the edit; after the removal, the status table has
        // no filer1 row.
        page = console.press(page, "NDDeleteButton");
        assertTrue(text(page).contains("NAS device filer1 removed."), text(page));
        assertFalse(text(page).contains("filer1 [ok]"), text(page));
    }

    @Test
    void addNasDeviceWithWizard() throws Exception {
        String wizard = console.click(console.open("devicegroup/DeviceGroupStatus"),
            "Add NAS Device");
        // An empty filer name and, next, the already-registered filer1 both give the same message,
        // so the wizard cannot add a duplicate.
        String page = console.press(wizard, "nextButton", "FilerNameValue", "",
            "LoginValue", "root");
        assertTrue(text(page).contains("Give the name of a filer that is not yet a NAS device."),
            text(page));
        page = console.press(page, "nextButton", "FilerNameValue", "filer1",
            "LoginValue", "root");
        assertTrue(text(page).contains("Give the name of a filer that is not yet a NAS device."),
            text(page));
        page = console.press(page, "nextButton", "FilerNameValue", "filer7",
            "LoginValue", "root");
        // Exports are entered one per line (CRLF) and shown later joined with ", ".
        page = console.press(page, "nextButton", "ExportListValue", "/vol/x\r\n/vol/y");
        assertTrue(text(page).contains("These commands will be run:"), text(page));
        // The last next runs the listed commands; Close returns to the status page with the
        // result.
        page = console.press(page, "nextButton");
        page = console.click(page, "Close");
        assertTrue(text(page).contains("The NAS device was added."), text(page));
        assertTrue(text(page).contains("filer7 [ok] None NAS"), text(page));
        page = console.click(page, "filer7");
        assertTrue(text(page).contains("ExportList /vol/x, /vol/y"), text(page));
    }

    @Test
    void multiOwnerSetAndTheTablesOfOtherPages() throws Exception {
        // A multi-owner set shows its type and the node preference order on its detail page.
        String page = console.click(console.open("devicegroup/DeviceGroupStatus"), "obandg");
        assertTrue(text(page).contains("DGType Multi-owner disk set"), text(page));
        assertTrue(text(page).contains("Type Multi-owner_SVM"), text(page));
        assertTrue(text(page).contains("Node preference order node1, node2"), text(page));

        page = text(console.open("node/NodeDetail?node=node2"));
        // The node page lists the device groups but leaves out NAS devices.
        assertTrue(page.contains("Primary oradg [ok] Online SVM node1 obandg [ok]"), page);
        assertFalse(page.contains("NAS"), page);
        page = text(console.open("cluster/ClusterError"));
        // The faults page keeps only faulted groups: the offline nfsdg appears, while the healthy
        // oradg and the NAS device do not.
        assertTrue(page.contains("Primary [critical] nfsdg Offline SVM"), page);
        assertFalse(page.contains("oradg") || page.contains("NAS"), page);
    }
}
