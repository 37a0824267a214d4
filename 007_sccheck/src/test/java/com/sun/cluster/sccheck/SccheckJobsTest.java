/*
 * Runs the sccheck client as separate JVM processes against servers that a listener process
 * launches per connection on loopback, then checks exit codes, stderr messages and the reports and
 * archives left under a temporary directory. startInetd writes two free ports to
 * /etc/default/sccheck and the server argument file before launching the listener, and stopInetd
 * puts the defaults file back or deletes it. Each test goes through client(), which empties the
 * output directories, waits for the previous server to release its port and runs the client with a
 * map of -D settings. reportSeverity recomputes a report's severity so it can be compared with the
 * client's exit code.
 */
package com.sun.cluster.sccheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.cluster.cfgchk.Check;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The checker's jobs through the real client and server programs on loopback. The
 * server is started for each connection by the inetd stand-in; the ports
 * are free ones written into /etc/default/sccheck for the run (the file is
 * restored afterwards). Node names nodeA and nodeB are 127.0.0.1 and
 * 127.0.0.2. Needs install.sh (explorer_wrapper, rule files, checks jar).
 */
class SccheckJobsTest {

    private static final Path DEFAULTS = Paths.get("/etc/default/sccheck");
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    private static final String CP = System.getProperty("java.class.path");

    /**
     * Holds the defaults file's prior bytes, or null when the file did not exist, which makes
     * stopInetd delete it instead of rewriting it.
     */
    private static byte[] savedDefaults;
    private static int serverPort;
    private static Path dir;
    private static Process inetd;

    @BeforeAll
    static void startInetd() throws Exception {
        dir = Files.createTempDirectory("sccheck");
        savedDefaults = Files.exists(DEFAULTS) ? Files.readAllBytes(DEFAULTS) : null;
        Files.createDirectories(DEFAULTS.getParent());
        // Binding two sockets to port 0 yields two distinct free ports; both are closed when the
        // try ends, so the listener and the server can bind them.
        try (ServerSocket a = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket b = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Kept because client() probes this port to learn when the last server has exited.
            serverPort = b.getLocalPort();
            Files.writeString(DEFAULTS, "INET_PORT=" + a.getLocalPort() +
                "\nSERVER_PORT=" + serverPort + "\n");
        }
        writeServerArgs("3.5.1,REV=2003.01.01");
        Path out = dir.resolve("inetd.out");
        // The java launcher expands "@file" into the lines of server.args, so rewriting that file
        // changes how the next server runs.
        inetd = new ProcessBuilder(JAVA, "-cp", CP, "inetd.Inetd", JAVA,
            "@" + dir.resolve("server.args")).redirectErrorStream(true)
            .redirectOutput(out.toFile()).start();
        // Polls the listener's output every 100 ms, at most 100 times (about 10 s), for
        // "listening"; if it never appears, setup still goes on without failing.
        for (int i = 0; i < 100 && !Files.readString(out).contains("listening"); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopInetd() throws Exception {
        // The listener is stopped before the defaults file is restored.
        inetd.destroy();
        inetd.waitFor(10, TimeUnit.SECONDS);
        if (savedDefaults != null) {
            Files.write(DEFAULTS, savedDefaults);
        } else {
            Files.delete(DEFAULTS);
        }
        removeTree(dir.toFile());
    }

    /** the server's settings, read by each server the inetd stand-in starts */
    private static void writeServerArgs(String explorerVer) throws IOException {
        // One argument per line, the launcher's argument-file format; the gunzip and tar names are
        // the properties KEWrapper.unpack() requires.
        Files.write(dir.resolve("server.args"), List.of("-cp", CP,
            "-Dsccheck.clustermode=true", "-Dsccheck.clustername=testcluster",
            "-Dsccheck.privatenet=127.0.0.0", "-Dsccheck.privatenetmask=255.0.0.0",
            "-Dsccheck.explorerVer=" + explorerVer,
            "-Dke.server.log=" + dir.resolve("ke.server.log"), "-Dke.server.xsldir=" + dir,
            "-Dsccheck.gunzip=gunzip", "-Dsccheck.tar=tar",
            "com.sun.cluster.sccheck.SccheckServer"));
    }

    private static class Result {
        int code;
        String out;
        String err;
    }

    /** runs the client with the usual settings, changed by "name=value" (no '=': removed) */
    private static Result client(String... settings) throws Exception {
        // A LinkedHashMap keeps the -D options in insertion order; a setting without '=' removes
        // its key, e.g. "ke.client.xsldir" drops that property so earlyExits can get the
        // missing-setting error.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("sccheck.clustermode", "false");
        p.put("sccheck.clustername", "testcluster");
        p.put("sccheck.localname", "nodeA");
        p.put("sccheck.privatelocalname", "127.0.0.1");
        p.put("sccheck.publicnodenames", "nodeA,nodeB");
        p.put("sccheck.privatenodenames", "127.0.0.1,127.0.0.2");
        p.put("sccheck.outputDir", dir.resolve("out").toString());
        p.put("sccheck.explorersgzDir", dir.resolve("gz").toString());
        p.put("sccheck.explorersUnpackDir", dir.resolve("unpack").toString());
        p.put("sccheck.gunzip", "gunzip");
        p.put("sccheck.tar", "tar");
        p.put("ke.client.log", dir.resolve("ke.client.log").toString());
        p.put("ke.client.xsldir", dir.toString());
        for (String s : settings) {
            // Splits at the first '=' only, so "sccheck.hostlist=nodeB,nodeC" gives key
            // sccheck.hostlist and value nodeB,nodeC, and any later '=' stays in the value.
            int eq = s.indexOf('=');
            if (eq < 0) {
                p.remove(s);
            } else {
                p.put(s.substring(0, eq), s.substring(eq + 1));
            }
        }
        // Each run starts with empty out, gz and unpack directories, so a test sees only the files
        // of its own run.
        for (String d : new String[] {"out", "gz", "unpack"}) {
            removeTree(dir.resolve(d).toFile());
            Files.createDirectories(dir.resolve(d));
        }
        // a server ends after its session: wait until the last one has gone
        for (int i = 0; i < 100; i++) {
            // Binding the server port succeeds only once no server holds it; the probe socket
            // closes at once, and after 100 tries (about 10 s) the client starts anyway.
            try (ServerSocket probe = new ServerSocket(serverPort)) {
                break;
            } catch (IOException inUse) {
                Thread.sleep(100);
            }
        }
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CP));
        p.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
        cmd.add("com.sun.cluster.sccheck.SccheckClient");
        Path out = dir.resolve("client.out");
        Path err = dir.resolve("client.err");
        // Standard output and error go to separate files so tests can search progress lines and
        // error messages apart.
        Process c = new ProcessBuilder(cmd).redirectOutput(out.toFile())
            .redirectError(err.toFile()).start();
        // A client still running after 180 s fails the test instead of blocking the run.
        assertTrue(c.waitFor(180, TimeUnit.SECONDS), "client timed out");
        Result r = new Result();
        r.code = c.exitValue();
        r.out = Files.readString(out);
        r.err = Files.readString(err);
        return r;
    }

    private static void removeTree(File f) {
        File[] entries = f.listFiles();
        if (entries != null) {
            for (File e : entries) {
                removeTree(e);
            }
        }
        f.delete();
    }

    /**
     * an explorer archive of node, with a uname -X record and the files given as pairs of
     * path in the archive and content
     */
    private static String archive(String node, String... files) throws Exception {
        // The archive's top directory is explorer.<node>, tarred from its parent, so unpacking it
        // yields one directory.
        Path d = dir.resolve("archives/explorer." + node);
        removeTree(d.toFile());
        Files.createDirectories(d.resolve("cmd"));
        // The uname-X record is written first, so a file pair with the path cmd/uname-X would
        // overwrite it.
        Files.writeString(d.resolve("cmd/uname-X"),
            "System = SunOS\nNode = " + node + "\nRelease = 5.10\n");
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(d.resolve(files[i]).getParent());
            Files.writeString(d.resolve(files[i]), files[i + 1]);
        }
        String gz = dir.resolve("archives/" + node + ".tar.gz").toString();
        assertEquals(0, new ProcessBuilder("tar", "-C", d.getParent().toString(), "-czf", gz,
            d.getFileName().toString()).start().waitFor());
        return gz;
    }

    /** the sccheck severity of a report: 4 (CRITICAL) to 1 (LOW) for its worst violation, or 0 */
    private static int reportSeverity(String report) throws IOException {
        int severity = 0;
        // Splits the report into check blocks at "=====" lines; a block counts only if it is
        // VIOLATED and its SEVERITY line matches a name exactly up to the newline, and index s
        // maps to 5 - s, so a violated block at index 3 gives 2.
        String[] checks = Files.readString(dir.resolve("out").resolve(report)).split("=====\n");
        for (String c : checks) {
            for (int s = 1; s <= 4; s++) {
                if (c.contains("STATUS       : VIOLATED") &&
                    c.contains("SEVERITY     : " + Check.SEVERITY_NAMES[s] + "\n")) {
                    severity = Math.max(severity, 5 - s);
                }
            }
        }
        return severity;
    }

    private static boolean exists(String d, String name) {
        return Files.exists(dir.resolve(d).resolve(name));
    }

    @Test
    void serverCollectsAndNonClusterClientReports() throws Exception {
        // Very verbose mode makes the "collecting into" progress line appear on standard output.
        Result r = client("sccheck.vverbose=true");
        assertTrue(r.out.contains("nodeA: collecting into"), r.out);
        // Lists the collected tarball to confirm it holds an explorer with cmd/uname-X.
        Process tar = new ProcessBuilder("tar", "tzf",
            dir.resolve("gz/nodeA.expl.gzip").toString()).start();
        String listing = new String(tar.getInputStream().readAllBytes());
        assertTrue(listing.contains("/cmd/uname-X"), listing);
        assertTrue(exists("out", "sccheck-results.nodeA"), r.err);
        assertFalse(exists("out", "sccheck-results.testcluster"));
        // The exit code must equal the severity recomputed from the node report.
        assertEquals(reportSeverity("sccheck-results.nodeA"), r.code, r.err);

        // the server's explorer version 3.5.1,REV=... passed (its first comma field counts);
        // an older one is refused
        writeServerArgs("3.5.0,REV=2009.01.01");
        // The finally restores the accepted version even when the client fails, so the later tests
        // are not refused.
        try {
            r = client();
        } finally {
            writeServerArgs("3.5.1,REV=2003.01.01");
        }
        assertEquals(107, r.code);
        assertTrue(r.err.contains("explorer version 3.5.0,REV=2009.01.01 is older than"
            + " the required 3.5.1"), r.err);
    }

    @Test
    void clusterModeTwoNodes() throws Exception {
        Result r = client("sccheck.clustermode=true", "sccheck.verbose=true");
        assertTrue(exists("out", "sccheck-results.nodeA"), r.err);
        assertTrue(exists("out", "sccheck-results.nodeB"));
        assertTrue(exists("gz", "nodeA.expl.gzip"));
        assertTrue(exists("gz", "nodeB.expl.gzip"));
        assertTrue(r.out.contains("multi-node checks finished"), r.out);
        String multi = Files.readString(dir.resolve("out/sccheck-results.testcluster"));
        assertTrue(multi.contains("CHECK ID     : M6336822"), multi);
        // The unpack directory is empty again once the run ends.
        assertEquals(0, dir.resolve("unpack").toFile().list().length);
        // The exit code is the higher of node A's and the multi-node report's severities.
        assertEquals(Math.max(reportSeverity("sccheck-results.nodeA"),
            reportSeverity("sccheck-results.testcluster")), r.code);
    }

    @Test
    void oneArchive() throws Exception {
        // /etc/system right, too little memory: a MODERATE violation, severity 2
        String a = archive("nodeA", "etc/system", "set rpcmod:svc_default_stksize=0x6000\n",
            "cmd/prtconf-v", "System Configuration:  SunOS sun4u\nMemory size: 256 Megabytes\n");
        // With an archive the server checks it and sends back only the report, so no tarball lands
        // in gz.
        Result r = client("sccheck.explorerFilesPath=" + a);
        assertEquals(2, r.code, r.err);
        String report = Files.readString(dir.resolve("out/sccheck-results.nodeA"));
        assertTrue(report.contains("Host: nodeA"), report);
        assertFalse(exists("gz", "nodeA.expl.gzip"));
        assertFalse(exists("out", "sccheck-results.testcluster"));

        // minimum severity 3 leaves out the MODERATE check
        r = client("sccheck.explorerFilesPath=" + a, "sccheck.severity=3");
        // With minimum severity 3 the MODERATE violation is filtered out and the exit code drops
        // to 0.
        assertEquals(0, r.code, r.err);
    }

    @Test
    void severalArchivesMultiNodeOnly() throws Exception {
        String global = "/dev/global/dsk/d1s0 /dev/global/rdsk/d1s0 /global/data ufs 2 yes global\n";
        String a = archive("nodeA", "etc/vfstab", global);
        // Both nodes mount the same global device, but nodeB's vfstab gives fsck pass 3 instead of
        // 2, a difference between nodes.
        String b = archive("nodeB", "etc/vfstab", global.replace("ufs 2", "ufs 3"));
        // Archive a is given twice, yet the report must still name nodeA,nodeB.
        Result r = client("sccheck.explorerFilesPath=" + a + "," + b + "," + a);
        assertEquals(4, r.code, r.err);
        String report = Files.readString(dir.resolve("out/sccheck-results.testcluster"));
        assertTrue(report.contains("NODES        : nodeA,nodeB"), report);
        assertTrue(report.contains("STATUS       : VIOLATED"), report);
        // With several archives only the multi-node report is written.
        assertFalse(exists("out", "sccheck-results.nodeA"));
    }

    @Test
    void earlyExits() throws Exception {
        // Removing ke.client.xsldir must stop the client before any connection.
        Result r = client("ke.client.xsldir");
        assertEquals(103, r.code);
        assertTrue(r.err.contains("required settings missing: ke.client.xsldir"), r.err);

        // nodeC is not among the public node names, so the host list is rejected.
        r = client("sccheck.clustermode=true", "sccheck.hostlist=nodeB,nodeC");
        assertEquals(105, r.code);
        assertTrue(r.err.contains("no cluster node name matching: nodeC"), r.err);
        // A host list of "," holds only empty names and gets the same exit code.
        r = client("sccheck.clustermode=true", "sccheck.hostlist=,");
        assertEquals(105, r.code, r.err);

        // A host list is asserted to be refused outside cluster mode.
        r = client("sccheck.hostlist=nodeA");
        assertEquals(105, r.code);
        assertTrue(r.err.contains("not allowed in non-cluster mode: nodeA"), r.err);

        // Names under .invalid never resolve, so nodeB's private name cannot be reached.
        r = client("sccheck.clustermode=true", "sccheck.privatenodenames=127.0.0.1,nodeb.invalid",
            "sccheck.hostlist=nodeB");
        assertEquals(107, r.code);
        assertTrue(r.err.contains("unable to run checks on: nodeB"), r.err);

        // The archive path names no file under the temporary directory.
        r = client("sccheck.explorerFilesPath=" + dir.resolve("missing.tar.gz"));
        assertEquals(102, r.code);
        assertTrue(r.err.contains("explorer archive not found"), r.err);
    }
}
