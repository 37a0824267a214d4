/*
 * Runs the whole checker through the Cfgchk constructor and captures its stdout and stderr in
 * string writers. The option string is the session log path, a second field, then option names and
 * values, all joined by |. Most tests build explorer-style directories under a JUnit temp dir with
 * archive and run the checker on them. They then read checkresults.txt in the output dir and cut
 * out one check's block and status by its fixed header lines. All runs share the machine-wide lock
 * file, so run retries while it is held, and tests assert that the lock is gone afterward.
 */
package com.sun.cluster.cfgchk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.ExplorerClusterDataSrc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker's jobs on explorer archives made here, run through Cfgchk's own entry (the
 * constructor main calls), with the jars and data install.sh lays out.
 */
class CfgchkTest {

    /**
     * Jar of STest and MTest checks, given to runs through CHECKJARS.
     */
    static final String TESTJAR = "/usr/cluster/lib/cfgchk/cfgchk_testchecks.jar";
    /**
     * The run lock shared by every checker run on this machine. Tests assert it is removed after a
     * run, and create it themselves to get the lock exit.
     */
    static final File LOCK = new File(Globals.CFGCHK_LOCKFILE);

    /**
     * A fresh directory for each test. Archives, the session log and out/ all live here, so
     * reports never carry over between tests.
     */
    @TempDir
    File tmp;

    /**
     * Set by each runOnce: out is what the checker printed, and err is its stderr plus the command
     * result's messages, used as assertion text.
     */
    String out;
    String err;

    /**
     * Runs the checker as main does; returns the exit code. Other programs on this machine may
     * hold the run lock for a moment: then the run is tried again.
     */
    int run(String options) throws Exception {
        int rc;
        // Retries while the exit code is 121, the code a held lock gives (see lockAndEarlyExits).
        // It sleeps 100 ms between tries, up to 100 retries (about 10 s), then hands the last 121
        // back to the caller.
        for (int i = 0; (rc = runOnce(options)) == 121 && i < 100; i++) {
            Thread.sleep(100);
        }
        return rc;
    }

    int runOnce(String options) {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        // The constructor does the whole run, so results can be read as soon as it returns.
        Cfgchk c = new Cfgchk(new File(tmp, "session.log") + "|test|" + options,
            new PrintWriter(o, true), new PrintWriter(e, true), false, false);
        out = o.toString();
        // The command result's messages are appended so that failure texts, such as the lock or
        // missing-archive errors, can be found in err.
        err = e.toString() + String.join("\n", c.getCommandResult().getMessages());
        return c.getCommandResult().getExitCode();
    }

    /** Makes an archive of node name with the given files (relative path, text, ...). */
    String archive(String name, String... files) throws Exception {
        // An archive is a directory named after its node, with each file at its relative path.
        File d = new File(tmp, name);
        // The uname -X output is where the data source takes the node's name from, and
        // explorerDataSourceRules checks that getSystemName gives n1.
        write(d, "cmd/uname-X", "System = SunOS\nNode = " + name + "\nRelease = 5.10\n");
        // Every archive says it is node 1 of cluster c1 in cluster mode. Tests that need more
        // nodes pass their own cluster/cluster.properties, which overwrites this one because the
        // loop below writes afterward.
        write(d, "cluster/cluster.properties", "cluster.name=c1\ncluster.mode=true\nnode.1=" + name + "\n");
        // files alternates path and text, so the loop steps by two; an odd count fails at files[i
        // + 1].
        for (int i = 0; i < files.length; i += 2) {
            write(d, files[i], files[i + 1]);
        }
        return d.getPath();
    }

    void write(File dir, String rel, String text) throws Exception {
        File f = new File(dir, rel);
        // Parent directories are made so nested paths like kernel/misc/x can be written;
        // Files.writeString replaces any existing file.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    String report() throws Exception {
        // Only valid for runs given OUTPUTDIR tmp/out, which every caller passes.
        return Files.readString(new File(tmp, "out/checkresults.txt").toPath());
    }

    /** The block of the report about check id on node. */
    String result(String id, String node) throws Exception {
        String r = report();
        // A block starts at its CHECK ID line followed directly by its NODES line, so the node
        // text must match exactly. For example, a multi-node check needs "n1,n2", not "n1".
        int at = r.indexOf("CHECK ID     : " + id + "\nNODES        : " + node + "\n");
        assertTrue(at >= 0, id + " on " + node + " not in report:\n" + r);
        // The block ends at the next ===== line, or at the end of the report for the last block.
        int end = r.indexOf("=====", at);
        return r.substring(at, end < 0 ? r.length() : end);
    }

    String status(String id, String node) throws Exception {
        String b = result(id, node);
        // 15 is the length of "STATUS       : ", so s points at the status text, which is read up
        // to the end of its line.
        int s = b.indexOf("STATUS       : ") + 15;
        return b.substring(s, b.indexOf('\n', s));
    }

    /**
     * One global ufs mount. The n2 archive swaps the yes for no so that the two nodes' vfstab
     * entries differ.
     */
    static final String VFSTAB = "#device\n/dev/dsk/d3s0 /dev/rdsk/d3s0 /global/a ufs 2 yes global\n";
    /**
     * Header of the ps -acefl output. factoryChecksGiveTheirVerdicts pads its rows to these
     * columns with String.format.
     */
    static final String PS_HEAD = " F S      UID   PID  PPID  CLS PRI     ADDR     SZ    WCHAN    STIME TTY         TIME CMD\n";

    @Test
    void checksArchivesAndWritesReports() throws Exception {
        // n1 and n2 differ in the stksize setting and in vfstab. This gives one pass and one
        // violation of S6708479, and a violation of the multi-node check M6336822.
        String a = archive("n1", "etc/system", "set rpcmod:svc_default_stksize=0x6000\n",
            "etc/vfstab", VFSTAB);
        String b = archive("n2", "etc/system", "set rpcmod:svc_default_stksize=0x4000\n",
            "etc/vfstab", VFSTAB.replace("yes", "no"));
        int rc = run("EXPLORERS|" + a + "," + b + "|OUTPUTDIR|" + tmp + "/out");
        // err is passed as the failure message, so a wrong code shows what the checker said.
        assertEquals(101, rc, err);
        assertEquals("PASSED", status("S6708479", "n1"));
        assertEquals("VIOLATED", status("S6708479", "n2"));
        assertEquals("VIOLATED", status("M6336822", "n1,n2"));
        assertTrue(out.contains("Maximum severity of all violations: CRITICAL"), out);
        String xml = Files.readString(new File(tmp, "out/checkresults.xml").toPath());
        assertTrue(xml.contains("<check id=\"S6708479\" nodes=\"n2\" severity=\"CRITICAL\" status=\"VIOLATED\">"), xml);
        assertFalse(LOCK.exists());
    }

    @Test
    void listsTheChecks() throws Exception {
        // LISTCHECKS without a jar prints one line per default check, seven lines in all. With
        // VERBOSE and INCLUDECHECKIDS it lists only the named check, with its check logic.
        assertEquals(100, run("LISTCHECKS"), err);
        assertTrue(out.contains("S6708479  :\t(CRITICAL)   The /etc/system"), out);
        assertEquals(7, out.split("\n").length, out);
        assertEquals(100, run("LISTCHECKS|VERBOSE|INCLUDECHECKIDS|S6708638"), err);
        assertTrue(out.contains("S6708638: (MODERATE) Node does has insufficient physical memory."), out);
        assertTrue(out.contains("\tCheck logic: Get installed memory"), out);
        assertFalse(out.contains("S6708479"), out);
    }

    @Test
    void optionsNarrowTheRun() throws Exception {
        String a = archive("n1");
        // SEVERITY HIGH keeps severities 1, 2 (and 7); the keyword keeps STest001/002; one excluded
        int rc = run("EXPLORERS|" + a + "|OUTPUTDIR|" + tmp + "/out|CHECKJARS|" + TESTJAR
            + "|SEVERITY|high|KEYWORDS|keywordA:1-2,keywordC:5-6|EXCLUDECHECKIDS|STest001");
        assertEquals(102, rc, err);
        assertEquals("VIOLATED", status("STest002", "n1"));
        String r = report();
        assertFalse(r.contains("STest001") || r.contains("STest005") || r.contains("S6708479"), r);
        // This second run writes into the same out directory, so STest002 missing from the report
        // shows the report was rewritten for the included checks only.
        assertEquals(104, run("EXPLORERS|" + a + "|OUTPUTDIR|" + tmp + "/out|CHECKJARS|" + TESTJAR
            + "|INCLUDECHECKIDS|STest004,STest006"), err);
        assertFalse(report().contains("STest002"));
    }

    @Test
    void runsTheTestChecksOfAnExtraJar() throws Exception {
        // all the data MTest051 reads
        String[] full = { "etc/system", "* none\n", "kernel/genunix", "", "cmd/uname-p", "sparc\n",
            "cmd/pkginfo-l", "PKGINST:  SUNWcacaort\n", "cluster/cluster.properties",
            "cluster.name=c1\ncluster.version=3.2\nnode.1=n1\nnode.2=n2\nrg.g.nodelist=n1,n2\n"
            + "rg.g.resources=r\nrs.r.type=T\nrt.T.validate=\n" };
        // Both nodes get the same data. The cluster.properties in full replaces the one archive
        // writes, naming both nodes, group g, resource r and type T.
        String a = archive("n1", full);
        String b = archive("n2", full);
        // The included checks are expected to give five different statuses, checked one by one
        // below.
        int rc = run("EXPLORERS|" + a + "," + b + "|OUTPUTDIR|" + tmp + "/out|CHECKJARS|" + TESTJAR
            + "|INCLUDECHECKIDS|STest001,STest005,STest006,STest007,STest025,STest101,MTest050,MTest051");
        assertEquals(101, rc, err);
        assertEquals("VIOLATED", status("STest001", "n2"));
        assertEquals("INFORMATION ONLY", status("STest005", "n1"));
        assertEquals("INFORMATION ONLY", status("STest006", "n1"));
        assertEquals("EXECUTION ERROR", status("STest007", "n1"));
        assertEquals("INSUFFICIENT DATA", status("STest025", "n1"));
        assertEquals("PASSED", status("STest101", "n1"));
        assertEquals("VIOLATED", status("MTest050", "n1,n2"));
        assertEquals("INFORMATION ONLY", status("MTest051", "n1,n2"));
    }

    @Test
    void checksThisMachinesLiveData() throws Exception {
        // The expected name is found the same way the checker finds it: the cfgchk.nodename
        // property, else the host name.
        String node = com.sun.cluster.cfgchk.utils.Utils.getLocalHostname();
        // With no EXPLORERS option the checker reads this machine's own data.
        int rc = run("OUTPUTDIR|" + tmp + "/out");
        // The exact code depends on the machine's data, so any code from 100 to 107 is accepted.
        assertTrue(rc >= 100 && rc < 108, err);
        assertTrue(report().contains("Host: " + node + "  (" + node + ")"), report());
        // a file this machine lacks is insufficient data; this machine is no sparc
        if (!new File("/etc/system").exists()) {
            assertEquals("INSUFFICIENT DATA", status("S6708479", node));
        }
        assertEquals("NOT APPLICABLE", status("S6708689", node));
    }

    @Test
    void factoryChecksGiveTheirVerdicts() throws Exception {
        // Rows are padded so that the PID and command fall under PS_HEAD's columns. 101 is a
        // real-time ntpd, and 102 is a real-time /opt/x/rtd, which the S6708502 block for p1 must
        // name.
        String rt = String.format("%-28s%-58s%s%n", " 0 S     root   101", "RT", "/usr/lib/inet/ntpd");
        String bad = String.format("%-28s%-58s%s%n", " 0 S     root   102", "RT", "/opt/x/rtd");
        // The g1 and p1 archives differ in their etc/system settings, memory size and RT
        // processes. x1 has no etc/system, so S6708479 gives insufficient data there.
        String good = archive("g1", "etc/system",
            "* set rpcmod:svc_default_stksize=0x4000\nset rpcmod:svc_default_stksize=0x8000\n",
            "cmd/prtconf-v", "System Configuration\nMemory size: 2048 Megabytes\n",
            "cmd/ps-acefl", PS_HEAD + rt, "cmd/uname-p", "i386\n", "etc/vfstab", VFSTAB);
        String poor = archive("p1", "etc/system", "*set rpcmod:svc_default_stksize=0x8000\n",
            "cmd/prtconf-v", "System Configuration\nMemory size: 256 Megabytes\n",
            "cmd/ps-acefl", PS_HEAD + rt + bad, "cmd/uname-p", "i386\n", "etc/vfstab", VFSTAB);
        String none = archive("x1", "etc/vfstab", VFSTAB);
        int rc = run("EXPLORERS|" + good + "," + poor + "," + none + "|OUTPUTDIR|" + tmp + "/out");
        assertEquals(101, rc, err);
        assertEquals("PASSED", status("S6708479", "g1"));
        assertEquals("VIOLATED", status("S6708479", "p1"));
        assertEquals("INSUFFICIENT DATA", status("S6708479", "x1"));
        assertEquals("PASSED", status("S6708502", "g1"));
        assertEquals("VIOLATED", status("S6708502", "p1"));
        assertTrue(result("S6708502", "p1").contains("102 /opt/x/rtd"));
        assertEquals("PASSED", status("S6708638", "g1"));
        assertEquals("VIOLATED", status("S6708638", "p1"));
        assertEquals("NOT APPLICABLE", status("S6708496", "g1"));
        assertEquals("NOT APPLICABLE", status("S6708599", "g1"));
        assertEquals("NOT APPLICABLE", status("S6708689", "g1"));
        assertEquals("PASSED", status("M6336822", "g1,p1,x1"));
    }

    @Test
    void lockAndEarlyExits() throws Exception {
        String a = archive("n1");
        // Creates the lock as another run would hold it. createNewFile returns false if a run
        // already holds it, hence the exists fallback.
        LOCK.getParentFile().mkdirs();
        assertTrue(LOCK.createNewFile() || LOCK.exists());
        try {
            // runOnce is used, not run, because run would retry on 121 for about ten seconds.
            assertEquals(121, runOnce("LISTCHECKS"));
            assertTrue(err.contains("lock file " + LOCK.getPath() + " exists"), err);
            assertTrue(LOCK.exists());
            // FORCECHECKS runs in spite of the held lock and removes it at the end. The delete in
            // finally only matters if an assertion fails first.
            assertEquals(100, run("EXPLORERS|" + a + "|OUTPUTDIR|" + tmp + "/out|FORCECHECKS"), err);
            assertFalse(LOCK.exists());
        } finally {
            LOCK.delete();
        }
        // no archive: 124 with its message
        assertEquals(124, run("EXPLORERS|" + tmp + "/none|OUTPUTDIR|" + tmp + "/out"));
        assertTrue(err.contains("Not an explorer archive: " + tmp + "/none"), err);
        // a missing jar is reported as such, not as unreadable
        assertEquals(124, run("LISTCHECKS|CHECKJARS|" + tmp + "/no.jar"));
        assertTrue(err.contains("Check jar not found: " + tmp + "/no.jar"), err);
        // an unknown severity name filters nothing
        assertEquals(100, run("EXPLORERS|" + a + "|OUTPUTDIR|" + tmp + "/out|SEVERITY|bogus"), err);
        assertEquals("NOT APPLICABLE", status("S6708599", "n1"));
        // a session log that cannot be opened: its own error, and no lock left behind
        StringWriter e = new StringWriter();
        // Built directly so that getMessage can be read on its own rather than joined into err.
        Cfgchk c = new Cfgchk(tmp + "/session.log/x.log|test|LISTCHECKS",
            new PrintWriter(new StringWriter()), new PrintWriter(e), false, false);
        assertEquals(124, c.getCommandResult().getExitCode());
        assertTrue(c.getCommandResult().getMessage().startsWith("Cannot write log file"));
        assertFalse(LOCK.exists());
    }

    @Test
    void explorerDataSourceRules() throws Exception {
        run("LISTCHECKS");	// opens the session log
        // The two files under kernel give the listing its two entries. etc/system is not written,
        // so reading it throws FileNotFoundException.
        String a = archive("n1", "kernel/genunix", "", "kernel/misc/x", "");
        ExplorerClusterDataSrc ds = new ExplorerClusterDataSrc(a + "/",
            Logger.getLogger("com.sun.cluster.cfgchk.session"));
        assertEquals("n1", ds.getSystemName());
        assertEquals(2, ds.getDirectoryListing("/kernel", "-l").getEntries().length);
        assertThrows(FileNotFoundException.class, () -> ds.getTextFile("/etc/system"));
        // Reading /etc/passwd throws a DataException, not FileNotFoundException, and its toString
        // starts with the class name.
        DataException de = assertThrows(DataException.class, () -> ds.getTextFile("/etc/passwd"));
        assertTrue(de.toString().startsWith("DataException: "), de.toString());
        // Both values come from the cluster.properties that archive writes: node.1=n1 and
        // cluster.mode=true.
        assertEquals("1", ds.getNodeID());
        assertTrue(ds.isClusterMode(false));
    }
}
