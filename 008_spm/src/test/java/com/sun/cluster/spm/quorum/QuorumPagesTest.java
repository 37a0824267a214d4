package com.sun.cluster.spm.quorum;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Quorum devices from the console's pages.
 */
class QuorumPagesTest {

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
    void maintenanceResetAndRemove() throws Exception {
        String page = console.open("quorum/QuorumStatus");
        assertTrue(text(page).contains("/dev/did/rdsk/d1 1 1 [ok] Online"), text(page));
        assertTrue(text(page).contains("PresentVotesValue 3"), text(page));

        page = console.click(page, "/dev/did/rdsk/d1");
        assertTrue(text(page).contains("Possible votes 1 Present votes 1 Online Yes"), text(page));
        page = console.press(page, "MaintenanceButton");
        assertTrue(text(page).contains("put into maintenance"), text(page));
        assertTrue(text(page).contains("Present votes 0 Online No"), text(page));
        page = console.press(page, "ResetButton");
        assertTrue(text(page).contains("Present votes 1 Online Yes"), text(page));

        page = console.press(page, "RemoveButton");
        assertTrue(text(page).contains("Quorum device /dev/did/rdsk/d1 removed."), text(page));
        assertFalse(text(page).contains("/dev/did/rdsk/d1 1 1"), text(page));
        assertTrue(text(page).contains("PresentVotesValue 2"), text(page));
    }

    @Test
    void addSharedDiskWithWizard() throws Exception {
        String page = console.click(console.open("quorum/QuorumStatus"), "Add Quorum Device");
        page = console.press(page, "nextButton", "QuorumTypeValue", "sdisk");
        page = console.press(page, "nextButton");
        assertTrue(text(page).contains("Choose a shared disk."), text(page));
        page = console.press(page, "nextButton", "SharedDiskValue", "/dev/did/rdsk/d2");
        assertTrue(text(page).contains("cladm quorum add -t scsi /dev/did/rdsk/d2"), text(page));
        page = console.press(page, "nextButton");
        page = console.click(page, "wizard.button.close");
        assertTrue(text(page).contains("The quorum device was added."), text(page));
        assertTrue(text(page).contains("/dev/did/rdsk/d2 1 1 [ok] Online"), text(page));
    }
}
