package com.sun.cluster.sccheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Jobs K1-K6 through the real client and server programs on loopback. The
 * server is started for each connection by the inetd stand-in; the ports
 * are free ones written into /etc/default/sccheck for the run (the file is
 * restored afterwards). Node names nodeA and nodeB are 127.0.0.1 and
 * 127.0.0.2. Needs install.sh (explorer_wrapper, rule files, checks jar).
 */
class SccheckJobsTest {

    private static final Path DEFAULTS = Paths.get("/etc/default/sccheck");
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    private static final String CP = System.getProperty("java.class.path");

    private static byte[] savedDefaults;
    private static Path dir;
    private static Process inetd;

    @BeforeAll
    static void startInetd() throws Exception {
        dir = Files.createTempDirectory("sccheck");
        savedDefaults = Files.exists(DEFAULTS) ? Files.readAllBytes(DEFAULTS) : null;
        Files.createDirectories(DEFAULTS.getParent());
        try (ServerSocket a = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket b = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Files.writeString(DEFAULTS, "INET_PORT=" + a.getLocalPort() +
                "\nSERVER_PORT=" + b.getLocalPort() + "\n");
        }
        writeServerArgs("3.5.1,REV=2003.01.01");
        Path out = dir.resolve("inetd.out");
        inetd = new ProcessBuilder(JAVA, "-cp", CP, "inetd.Inetd", JAVA,
            "@" + dir.resolve("server.args")).redirectErrorStream(true)
            .redirectOutput(out.toFile()).start();
        for (int i = 0; i < 100 && !Files.readString(out).contains("listening"); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopInetd() throws Exception {
        inetd.destroy();
        inetd.waitFor(10, TimeUnit.SECONDS);
        if (savedDefaults != null) {
            Files.write(DEFAULTS, savedDefaults);
        } else {
            Files.delete(DEFAULTS);
        }
    }

    /** the server's settings, read by each server the inetd stand-in starts */
    private static void writeServerArgs(String explorerVer) throws IOException {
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
            int eq = s.indexOf('=');
            if (eq < 0) {
                p.remove(s);
            } else {
                p.put(s.substring(0, eq), s.substring(eq + 1));
            }
        }
        for (String d : new String[] {"out", "gz", "unpack"}) {
            removeTree(dir.resolve(d).toFile());
            Files.createDirectories(dir.resolve(d));
        }
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CP));
        p.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
        cmd.add("com.sun.cluster.sccheck.SccheckClient");
        Path out = dir.resolve("client.out");
        Path err = dir.resolve("client.err");
        Process c = new ProcessBuilder(cmd).redirectOutput(out.toFile())
            .redirectError(err.toFile()).start();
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

    private static boolean exists(String d, String name) {
        return Files.exists(dir.resolve(d).resolve(name));
    }

    @Test
    void k1ServerCollectsExplorerAndSendsIt() throws Exception {
        Result r = client("sccheck.vverbose=true");
        assertTrue(r.code >= 0 && r.code <= 4, r.code + r.err);
        assertTrue(r.out.contains("nodeA: collecting into"), r.out);
        Process tar = new ProcessBuilder("tar", "tzf",
            dir.resolve("gz/nodeA.expl.gzip").toString()).start();
        String listing = new String(tar.getInputStream().readAllBytes());
        assertTrue(listing.contains("/sysconfig/uname-X"), listing);

        // permission refused: explorer too old (the version's first comma field counts)
        writeServerArgs("3.5.0,REV=2009.01.01");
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
    void k2NonClusterReportAndExitCode() throws Exception {
        Result r = client();
        assertTrue(exists("out", "sccheck-results.nodeA"), r.err);
        assertTrue(exists("gz", "nodeA.expl.gzip"));
        assertFalse(exists("out", "sccheck-results.testcluster"));
        // TODO exit code against report
    }

    @Test
    void k3ClusterModeTwoNodes() throws Exception {
        Result r = client("sccheck.clustermode=true");
        assertTrue(exists("out", "sccheck-results.nodeA"), r.err);
        assertTrue(exists("out", "sccheck-results.nodeB"));
        assertTrue(exists("out", "sccheck-results.testcluster"));
        assertEquals(0, dir.resolve("unpack").toFile().list().length);
    }

    @Test
    void k6EarlyExits() throws Exception {
        Result r = client("ke.client.xsldir");
        assertEquals(103, r.code);
        assertTrue(r.err.contains("required settings missing: ke.client.xsldir"), r.err);

        r = client("sccheck.clustermode=true", "sccheck.hostlist=nodeB,nodeC");
        assertEquals(105, r.code);
        assertTrue(r.err.contains("no cluster node name matching: nodeC"), r.err);

        r = client("sccheck.hostlist=nodeA");
        assertEquals(105, r.code);
        assertTrue(r.err.contains("not allowed in non-cluster mode: nodeA"), r.err);

        r = client("sccheck.clustermode=true", "sccheck.privatenodenames=127.0.0.1,nodeb.invalid",
            "sccheck.hostlist=nodeB");
        assertEquals(107, r.code);
        assertTrue(r.err.contains("unable to run checks on: nodeB"), r.err);

        r = client("sccheck.explorerFilesPath=" + dir.resolve("missing.tar.gz"));
        assertEquals(102, r.code);
        assertTrue(r.err.contains("explorer archive not found"), r.err);
    }
}
