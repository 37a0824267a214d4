/*
 * Tests the failover control module in two ways: under a real agent container reached over JMX,
 * and through ModuleComparator alone. The first test checks that the module's MBean is registered
 * while the module is unlocked and gone while it is locked. The second builds PlainModules from
 * in-memory descriptors and sorts them in a TreeSet with the comparator. That order is the start
 * order when unlock is true and the stop order otherwise.
 */
package com.sun.cluster.agent.failovercontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.cacao.Container;
import com.sun.cacao.DeploymentDescriptor;
import com.sun.cacao.ModuleMBean;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.PlainModule;
import com.sun.cacao.agent.JmxClient;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import org.junit.jupiter.api.Test;

class FailoverControlModuleTest {

    /** The container loads the module from its descriptor; start registers, stop unregisters. */
    @Test
    void containerStartsAndStopsFailoverControl() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The port is also set as the cacao.port system property while the test runs, and is
        // cleared in finally.
        System.setProperty("cacao.port", String.valueOf(port));
        Container container = new Container(new File[] {
            new File(Container.class.getResource("/cacao/modules").toURI()) }, port);
        try (JMXConnector c = JmxClient.getWellknownJmxClientConnection("localhost", null, null)) {
            MBeanServerConnection mbsc = c.getMBeanServerConnection();
            ObjectName on = new ObjectNameFactory(FailoverControlMBean.class.getPackage().getName())
                .getObjectName(FailoverControlMBean.class, null);
            assertTrue(mbsc.isRegistered(on));
            // The module's own MBean under com.sun.cacao, looked up by module name, gives lock,
            // unlock and isHealthy.
            ModuleMBean module = (ModuleMBean) JmxClient.getMBeanProxy(mbsc,
                new ObjectNameFactory("com.sun.cacao"), ModuleMBean.class,
                "com.sun.cluster.agent.failovercontrol", false);
            module.lock();
            assertFalse(mbsc.isRegistered(on));
            module.unlock();
            assertTrue(mbsc.isRegistered(on));
            assertTrue(module.isHealthy());
        } finally {
            container.stop();
            System.clearProperty("cacao.port");
        }
    }

    private static ModuleMBean module(String name, String deps) throws Exception {
        // The descriptor holds one key=value per line; dependencies is comma separated and is
        // empty for none.
        return new PlainModule(new DeploymentDescriptor(new ByteArrayInputStream(
            ("name=" + name + "\nclass=com.sun.cacao.PlainModule\ndependencies=" + deps + "\n")
                .getBytes())));
    }

    private static List<String> order(boolean unlock, List<ModuleMBean> modules) {
        ModuleComparator comparator = new ModuleComparator(unlock);
        // The comparator gets the whole list before the set compares any element.
        comparator.setModules(modules);
        // A TreeSet drops any element its comparator calls equal to one it already holds, so the
        // set's size shows whether a module was lost.
        TreeSet<ModuleMBean> set = new TreeSet<>(comparator);
        set.addAll(modules);
        List<String> names = new ArrayList<>();
        for (ModuleMBean m : set)
            names.add(m.getName());
        return names;
    }

    /** Modules with the same dependencies, or with none, are all kept, in dependency order. */
    @Test
    void comparatorKeepsModulesWithEqualDependencies() throws Exception {
        List<ModuleMBean> g2 = Arrays.asList(module("top", "left,right"), module("right", "base"),
            module("left", "base"), module("base", ""));
        // top needs left and right, and both need base. So base must come first and top last, with
        // left and right between in either order, and the stop order must be the exact reverse.
        List<String> up = order(true, g2), down = order(false, g2);
        assertEquals(4, up.size());
        assertEquals(Arrays.asList("base", "top"), Arrays.asList(up.get(0), up.get(3)));
        Collections.reverse(down);
        assertEquals(up, down);
        // Two modules without dependencies compare as unordered, yet both must stay in the set.
        assertEquals(2, order(true, Arrays.asList(module("x", ""), module("y", ""))).size());
    }
}
