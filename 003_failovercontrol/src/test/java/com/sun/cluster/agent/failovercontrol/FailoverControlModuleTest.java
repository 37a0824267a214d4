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
import java.util.List;
import java.util.TreeSet;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import org.junit.jupiter.api.Test;

class FailoverControlModuleTest {

    /** F1: the container loads the module from its descriptor; start registers, stop unregisters. */
    @Test
    void containerStartsAndStopsFailoverControl() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("cacao.port", String.valueOf(port));
        Container container = new Container(new File[] {
            new File(Container.class.getResource("/cacao/modules").toURI()) }, port);
        try (JMXConnector c = JmxClient.getWellknownJmxClientConnection("localhost", null, null)) {
            MBeanServerConnection mbsc = c.getMBeanServerConnection();
            ObjectName on = new ObjectNameFactory(FailoverControlMBean.class.getPackage().getName())
                .getObjectName(FailoverControlMBean.class, null);
            assertTrue(mbsc.isRegistered(on));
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
        return new PlainModule(new DeploymentDescriptor(new ByteArrayInputStream(
            ("name=" + name + "\nclass=com.sun.cacao.PlainModule\ndependencies=" + deps + "\n")
                .getBytes())));
    }

    private static List<String> order(boolean unlock, List<ModuleMBean> modules) {
        ModuleComparator comparator = new ModuleComparator(unlock);
        comparator.setModules(modules);
        TreeSet<ModuleMBean> set = new TreeSet<>(comparator);
        set.addAll(modules);
        List<String> names = new ArrayList<>();
        for (ModuleMBean m : set)
            names.add(m.getName());
        return names;
    }

    /** A depends on B, B on C: dependencies start first and stop last, whatever the insert order. */
    @Test
    void comparatorKeepsDependencyChains() throws Exception {
        ModuleMBean a = module("A", "B"), b = module("B", "C"), c = module("C", "");
        for (List<ModuleMBean> in : Arrays.asList(Arrays.asList(c, b, a), Arrays.asList(a, b, c),
                Arrays.asList(b, a, c))) {
            assertEquals(Arrays.asList("C", "B", "A"), order(true, in));
            assertEquals(Arrays.asList("A", "B", "C"), order(false, in));
        }
    }
}
