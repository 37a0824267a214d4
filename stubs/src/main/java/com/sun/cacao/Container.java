/*
 * Stand-in for the agent container (com.sun.cacao): reads module deployment descriptors from
 * folders, creates each module through its (DeploymentDescriptor) constructor, registers its
 * ModuleMBean under domain com.sun.cacao, starts it, and serves JMX over RMI on the loopback port
 * of the setting cacao.port (see JmxClient.getPort).
 */
package com.sun.cacao;

import com.sun.cacao.agent.JmxClient;
import com.sun.cacao.commandstream.CommandStream;
import com.sun.cacao.commandstream.CommandStreamMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;

/**
 * Usage: Container &lt;descriptor folder&gt;... Every <code>*.properties</code> file of the folders
 * is a module descriptor. Modules whose descriptor carries the parameter
 * <code>module.failover</code> stay locked until their failover group is unlocked; the others are
 * started in dependency order. The container runs until it is killed, then stops the started
 * modules in reverse order.
 */
public class Container {

    private static Logger logger = Logger.getLogger("com.sun.cacao");

    private MBeanServer mbs = MBeanServerFactory.newMBeanServer();

    // the modules, dependencies before their dependents
    private List modules = new ArrayList();

    private JMXConnectorServer connector;

    /**
     * Loads the modules of the given descriptor folders, starts them and serves JMX on port.
     */
    public Container(File[] folders, int port) throws Exception {
        List descriptors = new ArrayList();
        for (int f = 0; f < folders.length; f++) {
            File[] files = folders[f].listFiles();
            if (files == null)
                throw new IOException("no folder " + folders[f]);
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().endsWith(".properties"))
                    continue;
                try (InputStream in = new FileInputStream(files[i])) {
                    descriptors.add(new DeploymentDescriptor(in));
                }
            }
        }
        for (Iterator i = sortByDependencies(descriptors).iterator();
                i.hasNext();) {
            DeploymentDescriptor d = (DeploymentDescriptor) i.next();
            Module module = (Module) Class.forName(d.getModuleClass())
                .getConstructor(DeploymentDescriptor.class).newInstance(d);
            module.setMbs(mbs);
            mbs.registerMBean(new StandardMBean(module, ModuleMBean.class),
                new ObjectNameFactory("com.sun.cacao").getObjectName(
                    ModuleMBean.class, d.getName()));
            modules.add(module);
            logger.info("loaded module " + d.getName() + " (" +
                d.getModuleClass() + ")");
        }
        mbs.registerMBean(new CommandStream(mbs),
            new ObjectNameFactory("com.sun.cacao").getObjectName(
                CommandStreamMBean.class, null));
        for (Iterator i = modules.iterator(); i.hasNext();) {
            Module module = (Module) i.next();
            if (module.getDeploymentDescriptor().getParameters().get(
                    "module.failover") == null)
                module.unlock();
        }
        connector = JmxClient.serve(mbs, port);
        logger.info("serving JMX on 127.0.0.1:" + port);
    }

    // dependencies first; a dependency on a module not loaded is ignored
    private static List sortByDependencies(List descriptors) {
        List sorted = new ArrayList();
        List names = new ArrayList();
        for (Iterator i = descriptors.iterator(); i.hasNext();)
            names.add(((DeploymentDescriptor) i.next()).getName());
        while (!descriptors.isEmpty()) {
            int before = sorted.size();
            for (Iterator i = descriptors.iterator(); i.hasNext();) {
                DeploymentDescriptor d = (DeploymentDescriptor) i.next();
                boolean ready = true;
                for (Iterator j = (d.getDependencies() == null) ?
                        new ArrayList().iterator() :
                        d.getDependencies().iterator(); j.hasNext();) {
                    String dep = ((Dependency) j.next()).getModuleName();
                    for (Iterator k = descriptors.iterator(); k.hasNext();) {
                        if (((DeploymentDescriptor) k.next()).getName()
                                .equals(dep))
                            ready = false;
                    }
                }
                if (ready) {
                    sorted.add(d);
                    i.remove();
                }
            }
            if (sorted.size() == before)
                throw new IllegalArgumentException(
                    "dependency cycle among " + descriptors);
        }
        return sorted;
    }

    public MBeanServer getMBeanServer() {
        return mbs;
    }

    /**
     * Stops the started modules in reverse order and the JMX connector.
     */
    public void stop() throws IOException {
        for (int i = modules.size() - 1; i >= 0; i--) {
            try {
                ((Module) modules.get(i)).lock();
            } catch (RuntimeException e) {
                logger.warning("stop of module " +
                    ((Module) modules.get(i)).getName() + " failed : " + e);
            }
        }
        connector.stop();
        logger.info("stopped");
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println(
                "Usage: java -Dcacao.port=<port> com.sun.cacao.Container <descriptor folder>...");
            System.exit(1);
        }
        File[] folders = new File[args.length];
        for (int i = 0; i < args.length; i++)
            folders[i] = new File(args[i]);
        final Container container =
            new Container(folders, JmxClient.getPort("localhost"));
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        container.stop();
                    } catch (IOException e) {
                        logger.warning("stop failed : " + e);
                    }
                }
            });
        Thread.currentThread().join();
    }
}
