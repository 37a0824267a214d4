/*
 * Checks the HTML that the console's JSP tags produce: the index frameset, the banner with its
 * status applet, the event and reload scripts of a content page, and authorization tags that hide
 * content from a user without the right authorization. Unlike the other page tests, a single
 * ConsoleFixture is started once for the class and stopped once, so the tests here only read pages
 * and never change cluster state. The find helper extracts the first capture group of a regex from
 * a page and fails the test if nothing matches.
 */
package com.sun.cluster.spm.taglib;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.cluster.spm.ConsoleFixture;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The frameset, the banner and the pages' JSP tags, run by the JSP engine of
 * the console's host.
 */
class ConsoleFramesTest {

    /**
     * Static because the BeforeAll and AfterAll methods that set and stop it are static.
     */
    private static ConsoleFixture console;

    @BeforeAll
    static void start() throws Exception {
        console = new ConsoleFixture();
    }

    @AfterAll
    static void stop() throws Exception {
        console.stop();
    }

    /**
     * The regex must contain at least one capture group, since group 1 is returned; the message on
     * a missed match includes the whole page.
     */
    private static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(m.find(), regex + " in " + page);
        return m.group(1);
    }

    @Test
    void consoleOpensAsBannerTreeAndStatusFrames() throws Exception {
        String index = console.open("index/Index");
        assertTrue(index.contains("<title>cluster1</title>"), index);
        assertTrue(index.contains("<frame name=\"banner\" src=\"../banner/Banner\""), index);
        assertTrue(index.contains("<frame name=\"menu\" src=\"../tree/Tree\">"), index);
        // The content frame opens on the cluster status page with FromTree=yes, the same page the
        // banner applet's second init page names.
        assertTrue(index.contains("<frame name=\"content\" src=\"../cluster/ClusterStatus?FromTree=yes\">"),
            index);
    }

    @Test
    void bannerHasRefreshLinkClusterNameAndStatusApplet() throws Exception {
        String banner = console.open("banner/Banner");
        assertTrue(banner.contains("href='/SunPlexManager/css/css_generic.css'"), banner);
        assertTrue(banner.contains("onclick=\"javascript: refresh(); return false\">Refresh</a>"), banner);
        assertTrue(banner.contains("top.location = '/SunPlexManager/index/Index';"), banner);
        assertTrue(banner.contains("<div class=\"cluster\">cluster1</div>"), banner);
        // The applet parameters pair each frame with the page it loads: initframe0 with the tree
        // for the menu frame and initframe1 with the cluster status for the content frame.
        assertTrue(banner.contains("<applet height=\"1\" name=\"statusapplet\" codebase=\"/SunPlexManager/applets\""
            + " archive=\"SPMEvents.jar\" code=\"ClusterStatus.class\">"
            + "<param value=\"127.0.0.1\" name=\"hostname\" /><param value=\"en\" name=\"lang\" />"
            + "<param value=\"\" name=\"country\" /><param value=\"menu\" name=\"initframe0\" />"
            + "<param value=\"/SunPlexManager/tree/Tree\" name=\"initpage0\" />"
            + "<param value=\"content\" name=\"initframe1\" />"
            + "<param value=\"/SunPlexManager/cluster/ClusterStatus?FromTree=yes\" name=\"initpage1\" /></applet>"),
            banner);
    }

    @Test
    void pageRegistersForEventsAndReloadsWithItsPageSession() throws Exception {
        String page = console.open("node/NodeDetail?node=node2");
        // Loading registers the page for events and reloads the tree; unloading unregisters it.
        assertTrue(page.contains("<body onload=\"registerEvents();reloadTree();\" onunload=\"unRegisterEvents();\">"),
            page);
        assertTrue(page.contains("parent.banner.document.statusapplet.register('content', 'ESC_cluster_', getPageUrl())"),
            page);
        assertTrue(page.contains("statusapplet.unregister('content')"), page);
        // The script writes the tree node into this hidden form field.
        assertTrue(page.contains("window.document.scForm.elements[\"NodeDetail.TreeNodeHiddenField\"]"), page);
        // the inline alert tag sets the status alert apart; the empty command result shows nothing
        assertTrue(page.contains("<div class=\"ConMgn\">\n<div><img src=\"/com_sun_web_ui/images/other/dot.gif\""
            + " width=\"1\" height=\"10\" alt=\"\"></div>\n<div class=\"alert error\" id=\"NodeDetail.StatusAlert\">"),
            page);
        // An empty command result renders no alert element at all.
        assertFalse(page.contains("CommandResultAlert"), page);
        // Odyssey.properties names no panel: the page shows none
        assertFalse(page.contains("Odyssey"), page);

        // what the applet loads when an event arrives: the reload URL with the form's page session
        String url = find(page, "var url = '\\.\\./([^']*)'\\+parameters ;");
        assertEquals("node/NodeDetail?jato.defaultCommand=ReloadPage&jato.pageSession=", url);
        String session = find(page, "<form name=\"scForm\"[^>]*>\n<input type=\"hidden\" name=\"jato.pageSession\""
            + " value=\"([^\"]+)\">");
        // (another browser: the node comes from the page session alone)
        String reloaded = console.openAs("root", url + session);
        // node2 appears in the header although the reload URL carries no node parameter, so the
        // page session alone restores it.
        assertTrue(reloaded.contains("id=\"NodeDetail.NodeHeaderView.NodeText\">node2</span>"), reloaded);
    }

    @Test
    void rbacTagShowsItsBodyOnlyToAUserHoldingTheAuthorization() throws Exception {
        String root = console.openAs("root", "node/NodeDetail?node=node1");
        String guest = console.openAs("guest", "node/NodeDetail?node=node1");
        // The guest still sees the node header, so the page renders and only the authorized views
        // are withheld.
        assertTrue(guest.contains("id=\"NodeDetail.NodeHeaderView\""), guest);
        for (String view : new String[] { "QuorumVoteView", "StatusTableView", "ResourceGroupsStatusView",
                "PrivateInteconnectsView", "PublicInterfacesView" }) {
            // Each of these views is present for root and absent for the guest.
            assertTrue(root.contains("id=\"NodeDetail." + view + "\""), view);
            assertFalse(guest.contains("NodeDetail." + view), view);
        }
    }

    @Test
    void statusPageShowsResourceGroupsOnlyToAUserWhoMayReadThem() throws Exception {
        String root = console.openAs("root", "cluster/ClusterStatus");
        String guest = console.openAs("guest", "cluster/ClusterStatus");
        assertTrue(guest.contains(">node2</a>"), guest);
        assertTrue(root.contains(">sa-rg</a>"), root);
        // The resource group sa-rg is listed for root but does not appear anywhere on the guest's
        // page, though both see the nodes.
        assertFalse(guest.contains("sa-rg"), guest);
    }
}
