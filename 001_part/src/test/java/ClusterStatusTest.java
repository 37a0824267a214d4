/*
 * Drives the status applet end to end: a separate applet host process runs it on a private Xvfb
 * display, and an in-process HTTP server answers for its code base from the pages map. Each test
 * fills pages with serve, starts the host with applet parameters, steers it by printing commands
 * to its standard input, and watches its standard output, which a reader thread collects into
 * output for expect. The hits map counts requests per path, so a test can wait for a number of
 * polls. Both maps are static, are shared by all tests and are emptied after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.cluster.spm.ConsoleFixture;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the status applet in the applet host under Xvfb, against a code base served from made-up
 * answers (path -> body; a missing path answers 500); a page the applet opens is fetched from the
 * console's code base.
 */
class ClusterStatusTest {

    static Process xvfb;
    static String display;
    static HttpServer server;
    static String base;
    static final Map<String, String> pages = new ConcurrentHashMap<>();
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();

    Process host;
    PrintWriter commands;
    final List<String> output = new ArrayList<>();

    @BeforeAll
    static void startDisplayAndServer() throws Exception {
        // Takes the first display number from 90 up whose X lock file is absent, so a display
        // already in use is skipped.
        int n = 90;
        while (new File("/tmp/.X" + n + "-lock").exists())
            n++;
        display = ":" + n;
        xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "800x600x24")
            .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Waits at most 100 x 100 ms for the display's socket file to appear, so the host is not
        // started before Xvfb can accept it.
        for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++)
            Thread.sleep(100);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            String body = pages.get(path);
            byte[] b = (body == null) ? new byte[0] : body.getBytes("UTF-8");
            // A missing path gets 500 with no body; an empty body is sent with length -1 because
            // HttpServer reads 0 as a chunked body of unknown length.
            x.sendResponseHeaders((body == null) ? 500 : 200, (b.length == 0) ? -1 : b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // base ends in /applets/, so the paths given to serve and the keys looked up in hits get
        // that prefix added.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/applets/";
    }

    @AfterAll
    static void stopDisplayAndServer() {
        server.stop(0);
        xvfb.destroy();
    }

    @AfterEach
    void stopHost() {
        if (host != null)
            host.destroy();
        // Clearing the shared maps keeps one test's answers and counts out of the next test.
        pages.clear();
        hits.clear();
    }

    private void serve(String path, String... lines) {
        // Every line, the last included, ends in a newline, so readLine returns each one;
        // serve("eventlog", "") gives a log of one empty line.
        pages.put("/applets/" + path, String.join("\n", lines) + "\n");
    }

    private void startHost(File screenshot, String... params) throws Exception {
        // The host loads the applet from base, polling every second as node1; the class path is
        // the test's own, from Surefire's property when it is set.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java",
            "-Dapplethost.screenshot=" + screenshot, "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "applethost.AppletHost", base, "interval=1", "hostname=node1"));
        cmd.addAll(Arrays.asList(params));
        // With stderr merged, the applet's error prints also land in output.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        host = pb.start();
        commands = new PrintWriter(host.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(host.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null;) {
                    synchronized (output) {
                        output.add(line);
                        output.notifyAll();
                    }
                }
            } catch (Exception e) {
                // host ended
            }
        });
        // A daemon thread cannot keep the test JVM alive while it is blocked reading.
        reader.setDaemon(true);
        reader.start();
        // The method returns only after the host reports the applet started, so init and start
        // have run.
        expect("started ClusterStatus");
    }

    /** Waits for the host to print the line. */
    private void expect(String line) throws InterruptedException {
        // Each wait is capped at 20 seconds; wait(200) also returns at the reader's notifyAll, so
        // a new line is seen at once.
        long end = System.currentTimeMillis() + 20000;
        synchronized (output) {
            while (!output.contains(line)) {
                if (System.currentTimeMillis() > end)
                    fail("no line [" + line + "] in " + output);
                output.wait(200);
            }
        }
    }

    private void waitForHits(String path, int more) throws InterruptedException {
        // Counts from the hits already made, so more = 2 waits for two further requests; there is
        // no timeout here.
        int until = hits.getOrDefault("/applets/" + path, 0) + more;
        while (hits.getOrDefault("/applets/" + path, 0) < until)
            Thread.sleep(100);
    }

    /** A changed state reloads the content and banner frames; a failed poll jumps to another node. */
    @Test
    void pollsStateAndJumpsWhenThePollFails(@TempDir File dir) throws Exception {
        serve("cgi-bin/node/nodes.pl", "node1 online", "node2 online");
        serve("cgi-bin/rg/rg.pl", "0");
        serve("eventlog", "");
        serve("cgi-bin/node/monitor.pl", "CLUSTER_STATE = Up", "ONLINE_NODELIST=node1,node2");
        startHost(new File(dir, "a1.png"), "initframe0=menu", "initpage0=/tree/Tree");
        // initpage0 starts with a slash, so loadPage resolves it against the code base's host
        // root, and it is shown in frame menu.
        expect("showDocument " + base.replace("/applets/", "/tree/Tree") + " menu");
        // Two further polls make sure the Up state has been read before it changes.
        waitForHits("cgi-bin/node/monitor.pl", 2);
        serve("cgi-bin/node/monitor.pl", "CLUSTER_STATE = Faulted: node3",
            "ONLINE_NODELIST=node1,node2");
        expect("showDocument " + base + "cgi-bin/cluster/cluster_status.pl content");
        expect("showDocument " + base + "cgi-bin/banner/banner.pl banner");
        // Once the path is removed, polls get 500. The test then expects a jump to node2, the
        // other node in the online list, on the server's port, which is the applet's default port
        // because no port parameter is given.
        pages.remove("/applets/cgi-bin/node/monitor.pl");
        expect("showDocument https://node2:" + server.getAddress().getPort());
    }

    /** A new event in the log loads the page registered for it; the log's history does not. */
    @Test
    void loadsRegisteredPageOnEvent(@TempDir File dir) throws Exception {
        serve("cgi-bin/node/nodes.pl", "node1 online");
        serve("cgi-bin/rg/rg.pl", "0");
        serve("cgi-bin/node/monitor.pl", "CLUSTER_STATE=Up", "ONLINE_NODELIST=node1");
        // The log already holds a line matching the first pattern; EventMonitor's first read only
        // counts lines, so this history must load nothing.
        serve("eventlog", "2026-12-17 08:00:00 ESC_cluster_rg_state rg=old state=OFFLINE");
        startHost(new File(dir, "a2.png"));
        // The host calls register with frame content, two comma-separated patterns and the page to
        // load.
        commands.println("call register content ESC_cluster_rg_,ESC_cluster_r_ /rgm/Groups");
        // Two more log reads ensure that the registration is in place and the history has been
        // counted before the assert.
        waitForHits("eventlog", 2);
        int rgFetches = hits.get("/applets/cgi-bin/rg/rg.pl");
        synchronized (output) {
            assertFalse(output.stream().anyMatch(l -> l.startsWith("showDocument")),
                output.toString());
        }
        // The new line contains ESC_cluster_r_ but not ESC_cluster_rg_, so only the second pattern
        // matches; seen is 1, so only this line is scanned.
        serve("eventlog", "2026-12-17 08:00:00 ESC_cluster_rg_state rg=old state=OFFLINE",
            "2026-12-17 09:00:00 ESC_cluster_r_state r=web-rs state=ONLINE");
        expect("showDocument " + base.replace("/applets/", "/rgm/Groups") + " content");
        waitForHits("eventlog", 1);
        // The same event must also have made the display fetch rg.pl again, after the log check
        // that followed it.
        assertTrue(hits.get("/applets/cgi-bin/rg/rg.pl") > rgFetches, "topology fetched anew");
    }

    /** Groups drawn beside their nodes; hover shows the message, a click opens its page. */
    @Test
    void drawsGroupsAndAnswersThePointer(@TempDir File dir) throws Exception {
        serve("cgi-bin/node/nodes.pl", "node1 online", "node2 offline");
        // a-rg on node2 only, sa-rg (a group of the cluster stand-in) on node1 only
        serve("cgi-bin/rg/rg.pl", "2", "a-rg", "sa-rg", "0", "ONLINE", "ONLINE", "0");
        serve("cgi-bin/node/monitor.pl", "CLUSTER_STATE=Up", "ONLINE_NODELIST=node1");
        serve("eventlog", "");
        File shot = new File(dir, "a3.png");
        startHost(shot);
        // 600 x 400, two nodes: node1 at (122, 87), node2 at (347, 87); rows 50 px right, 32 px apart
        BufferedImage img = ImageIO.read(shot);
        // (130, 95) lies inside node1's 48 x 30 icon, so the pixel is Node's online fill
        // 102,153,102 = 0x669966; (355, 95) in node2 has the offline fill 204,51,51 = 0xcc3333.
        assertEquals(0x669966, img.getRGB(130, 95) & 0xffffff);
        assertEquals(0xcc3333, img.getRGB(355, 95) & 0xffffff);
        commands.println("move 130 95");
        expect("showStatus node1: online");
        // x 180 lies between node1.x + 50 = 172 and 196, in row 0 (y 87 to 111), where sa-rg,
        // node1's only group, is drawn.
        commands.println("move 180 95");
        expect("showStatus Resource group sa-rg");
        commands.println("click 180 95");
        expect("showDocument " + base + "cgi-bin/rg/rg_view.pl?rg=sa-rg content");
        // Checks that the URL the click opened is a page the console serves, showing the group.
        ConsoleFixture console = new ConsoleFixture();
        try {
            assertTrue(ConsoleFixture.text(console.open("applets/cgi-bin/rg/rg_view.pl?rg=sa-rg"))
                .contains("Resource group sa-rg"), "the console serves the group's page");
        } finally {
            console.stop();
        }
        // y 127 falls in node1's second row, 119 to 143, where no group is drawn, so the status
        // line is expected to be cleared.
        commands.println("move 180 127");
        expect("showStatus ");
    }
}
