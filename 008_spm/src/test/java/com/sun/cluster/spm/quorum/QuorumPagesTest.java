/*
 * Drives the console's quorum pages through a fresh ConsoleFixture in each test, opening pages by
 * path, following links and pressing buttons, then checks the rendered text for device details,
 * vote totals, reported command lines and tree entries. start builds the fixture before each test
 * and stop ends it after, so removal, reset or maintenance in one test never carries into another.
 * The quorumBranch helper expands the navigation tree's quorum node, which lets tests check which
 * devices the tree lists after a change.
 */
package com.sun.cluster.spm.quorum;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Quorum devices from the console's pages.
 */
class QuorumPagesTest {

    /**
     * Rebuilt by start before each test, so every test begins with /dev/did/rdsk/d1 online and
     * filer1 offline.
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
    void showDevice() throws Exception {
        // The device link on the status page leads to its detail page; the flattened text is
        // passed as the assertion message so a failure shows what was rendered.
        String page = console.click(console.open("quorum/QuorumStatus"), "/dev/did/rdsk/d1");
        assertTrue(text(page).contains("Quorum device /dev/did/rdsk/d1"), text(page));
        assertTrue(text(page).contains("TypeValue Shared disk QuorumDetail.StatusValue Online [ok]"
            + " Properties of /dev/did/rdsk/d1 Property Value Possible votes 1 Present votes 1"
            + " Enabled Yes Enabled hosts node1, node2 Disabled hosts None Access mode scsi2"),
            text(page));

        // an offline NAS device that is not in maintenance
        page = console.open("quorum/QuorumDetail?QUORUM_NAME=filer1");
        // filer1 has 2 possible votes but 0 present while offline, and unlike d1 it lists a third
        // enabled host.
        assertTrue(text(page).contains("TypeValue NAS QuorumDetail.StatusValue Offline [critical]"
            + " Properties of filer1 Property Value Filer filer1 LUN 0 Vendor netapp_nas"
            + " Possible votes 2 Present votes 0 Enabled Yes Enabled hosts node1, node2, node3"),
            text(page));

        // An unknown name renders a not-exist message on the detail page instead of failing the
        // request.
        page = console.open("quorum/QuorumDetail?QUORUM_NAME=d9");
        assertTrue(text(page).contains("Quorum device d9 does not exist."), text(page));
    }

    @Test
    void resetDevice() throws Exception {
        String page = console.open("quorum/QuorumDetail?QUORUM_NAME=filer1");
        // stale holds a d1 detail page loaded before d1 is removed, so pressing Reset on it later
        // acts on a device that no longer exists.
        String stale = console.open("quorum/QuorumDetail?QUORUM_NAME=/dev/did/rdsk/d1");
        // Reset on the offline NAS device brings its present votes from 0 up to its 2 possible
        // votes.
        page = console.press(page, "ResetButton");
        assertTrue(text(page).contains("Quorum device filer1 reset. Command invoked: cladm quorum reset filer1"),
            text(page));
        page = console.open("quorum/QuorumDetail?QUORUM_NAME=filer1");
        assertTrue(text(page).contains("StatusValue Online [ok]"), text(page));
        assertTrue(text(page).contains("Possible votes 2 Present votes 2"), text(page));

        // The removal goes through a freshly opened page, leaving stale untouched for the next
        // press.
        console.press(console.open("quorum/QuorumDetail?QUORUM_NAME=/dev/did/rdsk/d1"), "RemoveButton");
        page = console.press(stale, "ResetButton");
        assertTrue(text(page).contains("Quorum device /dev/did/rdsk/d1 does not exist."), text(page));
    }

    @Test
    void maintenance() throws Exception {
        String page = console.open("quorum/QuorumDetail?QUORUM_NAME=/dev/did/rdsk/d1");
        // Maintenance disables the device: its present vote drops to 0 and it shows as not
        // enabled, while its possible vote stays 1.
        page = console.press(page, "MaintenanceButton");
        assertTrue(text(page).contains("Quorum device /dev/did/rdsk/d1 put into maintenance."
            + " Command invoked: cladm quorum disable /dev/did/rdsk/d1"), text(page));
        page = console.open("quorum/QuorumDetail?QUORUM_NAME=/dev/did/rdsk/d1");
        assertTrue(text(page).contains("StatusValue Offline [critical]"), text(page));
        assertTrue(text(page).contains("Present votes 0 Enabled No"), text(page));

        page = console.open("quorum/QuorumStatus");
        assertTrue(text(page).contains("/dev/did/rdsk/d1 0 1 [critical] Offline"), text(page));
        // With d1 contributing 0 present votes, the totals read 2 present of 6 possible.
        assertTrue(text(page).contains("PresentVotesValue 2 QuorumStatus.PossibleVotesValue 6"), text(page));
    }

    @Test
    void removeDevice() throws Exception {
        String page = console.click(console.open("quorum/QuorumStatus"), "/dev/did/rdsk/d1");
        page = console.press(page, "RemoveButton");
        assertTrue(text(page).contains("Quorum device /dev/did/rdsk/d1 removed."), text(page));
        assertFalse(text(page).contains("/dev/did/rdsk/d1 1 1"), text(page));
        // Removal keeps the same 2 present votes seen under maintenance but drops the total from 6
        // to 5, since d1's single possible vote is gone.
        assertTrue(text(page).contains("PresentVotesValue 2 QuorumStatus.PossibleVotesValue 5"), text(page));
        String tree = quorumBranch();
        assertFalse(tree.contains("QUORUM_NAME=/dev/did/rdsk/d1"), tree);
        assertTrue(tree.contains("QUORUM_NAME=filer1"), tree);
    }

    /** The tree with the quorum branch opened. */
    private String quorumBranch() throws Exception {
        // The tree opens collapsed, so no device entry may appear before the branch is turned.
        String tree = console.open("tree/Tree");
        assertFalse(tree.contains("QUORUM_NAME="), tree);
        // Captures the numeric, possibly negative TurnerHref of the "+" anchor that directly
        // precedes the quorum status link.
        Matcher m = Pattern.compile("TurnerHref=(-?\\d+)[^\"]*\">\\+</a>\\s*<a href=\"[^\"]*/quorum/QuorumStatus")
            .matcher(tree);
        assertTrue(m.find(), tree);
        // Requesting the tree with that turner value and an empty page session returns it with the
        // quorum branch expanded.
        return console.open("tree/Tree?Tree.Tree.TurnerHref=" + m.group(1) + "&jato.pageSession=");
    }

    @Test
    void treeBranch() throws Exception {
        String tree = quorumBranch();
        // Tree entries open detail pages in the content frame with FromTree=yes; filer1 also
        // carries a critical alarm span because it is offline.
        assertTrue(tree.contains("<a href=\"/SunPlexManager/quorum/QuorumDetail?QUORUM_NAME=/dev/did/rdsk/d1"
            + "&amp;FromTree=yes\" target=\"content\">/dev/did/rdsk/d1</a>"), tree);
        assertTrue(tree.contains("QUORUM_NAME=filer1&amp;FromTree=yes\" target=\"content\">filer1"
            + " <span class=\"alarm\">[critical]</span>"), tree);
    }

    @Test
    void votesOnOtherPages() throws Exception {
        String page = console.open("cluster/ClusterError");
        // The faults page lists only faulted devices: offline filer1 appears, online d1 does not.
        assertTrue(text(page).contains("Quorum device Present votes Possible votes Status"
            + " filer1 0 2 [critical] Offline"), text(page));
        assertFalse(text(page).contains("/dev/did/rdsk/d1 1 1"), text(page));

        // node3 is connected to the NAS device only
        page = console.open("node/NodeDetail?node=node3");
        assertTrue(text(page).contains("Quorum device Present votes Possible votes Status"
            + " filer1 0 2 [critical] Offline"), text(page));
        assertFalse(text(page).contains("/dev/did/rdsk/d1"), text(page));
        assertTrue(text(page).contains("Faulted components: Public Interfaces, Private Interconnects, Quorum"),
            text(page));
    }

    @Test
    void addWithWizard() throws Exception {
        String page = console.click(console.open("quorum/QuorumStatus"), "Add Quorum Device");
        // Choosing NAS and leaving the filer dropdown at its default entry keeps the wizard on the
        // filer step with a prompt.
        page = console.press(page, "nextButton", "QuorumTypeValue", "nas");
        page = console.press(page, "nextButton", "FilerNameValue", "quorum.add.dropdown.default");
        assertTrue(text(page).contains("Choose a NAS device and give its volume."), text(page));

        page = console.press(page, "previousButton");
        page = console.press(page, "nextButton", "QuorumTypeValue", "sdisk");
        // After switching to a shared disk, d1, already serving as a quorum device, must not be
        // offered.
        assertFalse(text(page).contains("/dev/did/rdsk/d1"), text(page));
        page = console.press(page, "nextButton");
        assertTrue(text(page).contains("Choose a shared disk."), text(page));
        // DiskValueHref with d2 chosen shows the disk's path on each node before the wizard moves
        // on.
        page = console.press(page, "DiskValueHref", "SharedDiskValue", "/dev/did/rdsk/d2");
        assertTrue(text(page).contains("node1:/dev/rdsk/c1t1d0, node2:/dev/rdsk/c1t1d0"), text(page));
        page = console.press(page, "nextButton", "SharedDiskValue", "/dev/did/rdsk/d2");
        // The review step shows the command the wizard will run for d2.
        assertTrue(text(page).contains("cladm quorum add -t scsi /dev/did/rdsk/d2"), text(page));
        page = console.press(page, "nextButton");
        page = console.click(page, "Close");
        assertTrue(text(page).contains("The quorum device was added."), text(page));
        // Closing the wizard returns to the status page, where d2 is listed online with 1 present
        // of 1 possible vote.
        assertTrue(text(page).contains("/dev/did/rdsk/d2 1 1 [ok] Online"), text(page));
        String tree = quorumBranch();
        assertTrue(tree.contains("QUORUM_NAME=/dev/did/rdsk/d2"), tree);
    }
}
