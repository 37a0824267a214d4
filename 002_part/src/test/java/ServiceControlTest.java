/*
 * Starts an agent container in this JVM on a free port, using the module descriptors on the class
 * path. Each test then runs ServiceControl as a child process aimed at that port and checks its
 * exit codes. A handler on the com.sun.cacao logger keeps only the started/stopped module lines,
 * so the order in which the container handled modules can be compared. The cacao.failstart and
 * cacao.unhealthy properties are set in this JVM, where the container runs, and not in the child.
 * They are cleared after each test, and the handler is removed then too.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.cacao.Container;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs cmasservicectl (ServiceControl) as a process against the agent container stand-in. */
class ServiceControlTest {

    private int port;

    private Container container;

    // the "started/stopped module" lines of the container's log
    private final List<String> log = new ArrayList<>();

    private final Handler handler = new Handler() {
        public void publish(LogRecord r) {
            if (r.getMessage().matches("(started|stopped) module \\w+"))
                log.add(r.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };

    @BeforeEach
    void startContainer() throws Exception {
        // Opening and closing a server socket on port 0 yields a port that is free at that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Logger.getLogger("com.sun.cacao").addHandler(handler);
        container = new Container(new File[] {
            new File(Container.class.getResource("/cacao/modules").toURI()) }, port);
    }

    @AfterEach
    void stopContainer() throws Exception {
        if (container != null)
            container.stop();
        Logger.getLogger("com.sun.cacao").removeHandler(handler);
        System.clearProperty("cacao.unhealthy");
        System.clearProperty("cacao.failstart");
    }

    private int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-Dcacao.port=" + port, "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "ServiceControl"));
        cmd.addAll(Arrays.asList(args));
        // inheritIO puts the child's output in the test's output; the child's exit code is
        // returned.
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /** Unlock starts the group's modules in dependency order; 50 when one stays disabled. */
    @Test
    void unlockStartsInDependencyOrder() throws Exception {
        assertEquals(0, run("localhost", "unlock", "g1"));
        assertEquals(Arrays.asList("started module db", "started module app",
            "started module web"), log);
        assertEquals(0, run("localhost", "lock", "g1"));
        // g1 is locked first so that unlock has modules to start again; with app set to fail
        // starting, unlock is expected to exit 50.
        System.setProperty("cacao.failstart", "app");
        assertEquals(50, run("localhost", "unlock", "g1"));
    }

    /** Lock stops them in reverse order. */
    @Test
    void lockStopsInReverseOrder() throws Exception {
        assertEquals(0, run("localhost", "unlock", "g1"));
        log.clear();
        assertEquals(0, run("localhost", "lock", "g1"));
        assertEquals(Arrays.asList("stopped module web", "stopped module app",
            "stopped module db"), log);
    }

    /** Check exits 0 when healthy, 100 with an unhealthy member, 50 with the agent down, 1 on bad usage. */
    @Test
    void checkReportsHealth() throws Exception {
        assertEquals(0, run("localhost", "unlock", "g1"));
        assertEquals(0, run("localhost", "check", "g1"));
        System.setProperty("cacao.unhealthy", "app");
        assertEquals(100, run("localhost", "check", "g1"));
        container.stop();
        // Set to null so that stopContainer does not stop the container a second time.
        container = null;
        assertEquals(50, run("localhost", "check", "g1"));
        // Without the host argument the usage is wrong, so exit 1 is expected.
        assertEquals(1, run("check", "g1"));
    }
}
