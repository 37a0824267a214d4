/*
 * Exercises the resource group and resource pages through a fresh ConsoleFixture in each test:
 * showing and switching a failover group, the faults page with a refused switch, and the wizards
 * that create and edit groups and resources. Each test feeds the page returned by one click or
 * press into the next, so every wizard step runs against the page the previous step produced.
 * Assertions check the flattened text for result messages and the command line the console
 * reports, and check the raw HTML where a form value, radio button or selection must be present.
 */
package com.sun.cluster.spm.rgm;

import static com.sun.cluster.spm.ConsoleFixture.text;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Resource groups and resources from the console's pages (no page
 * shows their topologies).
 */
class ResourceGroupPagesTest {

    /**
     * Created anew before each test, because switches and creations change the cluster's state.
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
    void showAndSwitchFailoverGroup() throws Exception {
        String page = console.click(console.open("cluster/ClusterStatus"), "ora-rg");
        assertTrue(text(page).contains("NodesValue node1, node2, node3"), text(page));
        assertTrue(text(page).contains("ora-lh-rs SUNW.LogicalHostname:2 Edit... "
            + "ora-hasp-rs SUNW.HAStoragePlus:4 Edit..."), text(page));
        assertTrue(text(page).contains("CurrentPrimValue node1"), text(page));

        // a failover group is switched to one node: the table offers a single choice
        page = console.press(page, "SwitchButton");
        assertTrue(text(page).contains("Switch Failover Resource Group"), text(page));
        // The switch page offers its node choices as radio buttons, so only one target node can be
        // picked.
        assertTrue(page.contains("type=\"radio\""), page);
        // Radio index 1 selects node2, as the reported command and the new primary show: the group
        // moves from node1 to node2.
        page = console.press(page, "AddButton", "SelectionRadiobutton", "1");
        assertTrue(text(page).contains("Resource group ora-rg switched."), text(page));
        assertTrue(text(page).contains("switch -n node2 ora-rg"), text(page));
        assertTrue(text(page).contains("CurrentPrimValue node2"), text(page));
    }

    @Test
    void faultedGroupListedAndItsSwitchRefused() throws Exception {
        assertTrue(text(console.open("cluster/ClusterStatus"))
            .contains("Faulted components: Resource Groups"));
        // the faults tab lists the group whose stop failed, and only that one
        String page = console.open("cluster/ClusterError");
        // nfs-rg, whose stop failed on node2, is the only resource group in the faults table.
        assertTrue(text(page).contains("Primaries nfs-rg Failover [critical] Stop failed node2 "
            + "Quorum device"), text(page));

        page = console.press(console.click(page, "nfs-rg"), "SwitchButton");
        // The same choice that succeeded for ora-rg is refused here because the group failed to
        // stop, and its primary stays node2.
        page = console.press(page, "AddButton", "SelectionRadiobutton", "1");
        assertTrue(text(page).contains("Resource group nfs-rg could not be switched."), text(page));
        assertTrue(text(page).contains("The resource group failed to stop."), text(page));
        assertTrue(text(page).contains("CurrentPrimValue node2"), text(page));
    }

    @Test
    void createGroupThenResourceWithWizards() throws Exception {
        String page = console.click(console.open("rgm/ResourceGroupsStatus"),
            "Create Resource Group");
        page = console.press(page, "nextButton", "NameValue", "ora-rg");
        // The first wizard step refuses a name that is already in use.
        assertTrue(text(page).contains("Resource group ora-rg exists already."), text(page));
        page = console.press(page, "nextButton", "NameValue", "new-srg", "ModeValue", "scalable");
        // A non-numeric desired primaries value for a scalable group is refused with the rule that
        // it must be 2 or more.
        page = console.press(page, "nextButton", "PrimaryNodesValue*", "node1,node2",
            "DesiredPrimariesValue", "two", "MaxPrimariesValue", "2");
        assertTrue(text(page).contains("The desired primaries must be 2 or more."), text(page));
        // Going back and choosing failover mode avoids the primaries rule; the later bare next
        // presses pass steps that need no input, up to the review that shows the command.
        page = console.press(page, "previousButton");
        page = console.press(page, "nextButton", "NameValue", "new-rg", "ModeValue", "failover");
        page = console.press(page, "nextButton", "PrimaryNodesValue*", "node1,node2");
        page = console.press(page, "nextButton");
        page = console.press(page, "nextButton");
        assertTrue(text(page).contains("resourcegroup create -n node1,node2"), text(page));
        page = console.click(console.press(page, "nextButton"), "Close");
        assertTrue(text(page).contains("The resource group was created."), text(page));
        assertTrue(text(page).contains("new-rg Failover"), text(page));

        page = console.click(console.click(page, "new-rg"), "Create Resource");
        // An empty name and a type not on offer are both flagged in a single message.
        page = console.press(page, "nextButton", "NameValue", "", "TypeValue", "ignoreMe");
        assertTrue(text(page).contains("Check these fields: - Name - Type"), text(page));
        page = console.press(page, "nextButton", "NameValue", "new-hasp",
            "TypeValue", "SUNW.HAStoragePlus", "ScalableValue", "false");
        page = console.press(page, "nextButton");
        assertTrue(text(page).contains("resource create -g new-rg -t SUNW.HAStoragePlus"),
            text(page));
        page = console.click(console.press(page, "nextButton"), "Close");
        assertTrue(text(page).contains("The resource was created."), text(page));
        assertTrue(text(page).contains("new-hasp SUNW.HAStoragePlus Edit..."), text(page));

        // edit mode: the resource's values are shown, a change is run and a second look shows it
        page = console.click(page, "Edit...");
        // Edit mode reopens the wizard with the stored name filled in.
        assertTrue(page.contains("value=\"new-hasp\""), page);
        page = console.press(page, "nextButton", "DescriptionValue", "HA storage");
        // Two more steps lead to the review, whose command sets only the changed description.
        page = console.press(console.press(page, "nextButton"), "nextButton");
        assertTrue(text(page).contains("resource set -p R_description=HA storage new-hasp"),
            text(page));
        page = console.click(console.press(page, "nextButton"), "Close");
        assertTrue(text(page).contains("The resource was changed."), text(page));
        page = console.click(page, "Edit...");
        // Opening the editor a second time shows the saved description, so the change was stored
        // and not merely reported.
        assertTrue(page.contains("DescriptionValue\" value=\"HA storage\""), page);

        // a load-balancing weight that is no number is refused by the cluster
        page = console.click(console.click(console.open("rgm/ResourceGroupsStatus"), "web-rg"),
            "Create Resource");
        page = console.press(page, "nextButton", "NameValue", "web2-rs",
            "TypeValue", "SUNW.apache", "ScalableValue", "true");
        // Checkbox 0 selects the first network resource of web-rg.
        page = console.press(page, "nextButton", "NetworkResourcesValue.SelectionCheckbox0", "true");
        // Calculating with a non-numeric weight shows the field as 0, while the value typed is
        // kept for the next submit.
        page = console.press(page, "CalculateButton", "LoadText2", "abc");
        assertTrue(page.contains("LoadText2\" value=\"0\""), page);
        // Submitting "abc" anyway reaches the cluster, which rejects the weight entry built from
        // it.
        page = console.press(console.press(page, "nextButton", "LoadText2", "abc"), "nextButton");
        assertTrue(text(page).contains("web2-rs Load_balancing_weights entry abc@node1 is not "
            + "<integer>@<node of web-rg>"), text(page));
        // back on the weights, the refused one counts as 0
        page = console.press(page, "previousButton");
        // Going back after the refusal shows node1 at 0 percent.
        assertTrue(text(page).contains("node1 0 %"), text(page));

        // an edit of a scalable resource leaves what may not be changed now as it is
        page = console.click(console.click(console.open("rgm/ResourceGroupsStatus"), "web-rg"),
            "Create Resource");
        page = console.press(page, "nextButton", "NameValue", "web2-rs",
            "TypeValue", "SUNW.apache", "ScalableValue", "true");
        // The sticky load-balancing policy and the network resource are set at creation so the
        // edit below can check they stay as they were.
        page = console.press(page, "nextButton", "NetworkResourcesValue.SelectionCheckbox0", "true",
            "LoadBalancingPolicyValue", "Lb_sticky");
        page = console.press(console.press(page, "nextButton", "LoadText2", "3"), "nextButton");
        page = console.click(console.click(page, "Close"), "Edit...");
        page = console.press(page, "nextButton", "DescriptionValue", "web two");
        // The editor of this scalable resource needs three next presses to reach its review, one
        // more than the failover resource's editor.
        page = console.press(console.press(console.press(page, "nextButton"), "nextButton"),
            "nextButton");
        // Only the description appears in the set command; the policy and network resource are
        // left out of it.
        assertTrue(text(page).contains("resource set -p R_description=web two web2-rs"),
            text(page));
        page = console.click(console.press(page, "nextButton"), "Close");
        assertTrue(text(page).contains("The resource was changed."), text(page));
        page = console.click(page, "Edit...");
        assertTrue(page.contains("DescriptionValue\" value=\"web two\""), page);
        page = console.press(page, "nextButton");
        // After the edit the sticky policy is still selected and the network resource still
        // checked.
        assertTrue(page.contains("\"Lb_sticky\" selected"), page);
        assertTrue(page.contains("NetworkResourcesValue.SelectionCheckbox0\" value=\"true\" "
            + "checked"), page);
    }
}
