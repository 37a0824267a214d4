/*
 * Stand-in for the agent container's JMX client (com.sun.cacao.agent.JmxClient): connects to an
 * agent by endpoint name, mapped to a loopback port by a setting, and builds MBean proxies.
 */
package com.sun.cacao.agent;

import com.sun.cacao.ObjectNameFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * Endpoint names map to ports through the keys <code>cacao.port.&lt;endpoint&gt;</code>, then
 * <code>cacao.port</code>, looked up in the System properties, then in the properties file named
 * by the System property <code>cacao.properties</code>.
 */
public class JmxClient {

    private static final String DEFAULT_PROPERTIES =
        "/etc/opt/SUNWcacao/cacao.properties";

    private JmxClient() {
    }

    /**
     * The loopback port of an endpoint name.
     */
    public static int getPort(String endpoint) throws IOException {
        String[] keys = { "cacao.port." + endpoint, "cacao.port" };
        Properties file = new Properties();
        String fileName = System.getProperty("cacao.properties",
                DEFAULT_PROPERTIES);
        try (InputStream in = new FileInputStream(fileName)) {
            file.load(in);
        } catch (IOException e) {
            // no file: System properties only
        }
        for (int i = 0; i < keys.length; i++) {
            String value = System.getProperty(keys[i]);
            if (value == null)
                value = file.getProperty(keys[i]);
            if (value != null) {
                try {
                    return Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    throw new IOException("bad port " + keys[i] + "=" + value);
                }
            }
        }
        throw new IOException("no port set for endpoint " + endpoint +
            " (cacao.port." + endpoint + " or cacao.port)");
    }

    static JMXServiceURL getURL(int port) throws IOException {
        return new JMXServiceURL(
            "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
    }

    /**
     * Creates an RMI registry on 127.0.0.1:port and serves mbs there over JMX.
     */
    public static JMXConnectorServer serve(MBeanServer mbs, int port)
        throws IOException {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        LoopbackSocketFactory sf = new LoopbackSocketFactory(loopback);
        final Registry registry = LocateRegistry.createRegistry(port, null, sf);
        java.util.Map env = new java.util.HashMap();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sf);
        // stopping the server also frees the registry's port
        JMXConnectorServer server =
            new RMIConnectorServer(getURL(port), env, mbs) {
                public void stop() throws IOException {
                    try {
                        super.stop();
                    } finally {
                        UnicastRemoteObject.unexportObject(registry, true);
                    }
                }
            };
        server.start();
        return server;
    }

    /**
     * Connects to the agent of the given endpoint name.
     */
    public static JMXConnector getWellknownJmxClientConnection(
        String endpoint, Object a, Object b) throws IOException {
        return JMXConnectorFactory.connect(getURL(getPort(endpoint)));
    }

    /**
     * Connects to the agent of the given host name; the credentials are not checked.
     */
    public static JMXConnector getUnknownJmxClientConnection(String user,
        String password, String role, String rolePassword, String host,
        Object x) throws IOException {
        return JMXConnectorFactory.connect(getURL(getPort(host)));
    }

    /**
     * A proxy for the registered MBean of the given interface and instance.
     *
     * @throws IllegalArgumentException when no such MBean is registered
     * @throws UncheckedIOException when the connection fails
     */
    public static Object getMBeanProxy(MBeanServerConnection c,
        ObjectNameFactory f, Class iface, String instance,
        boolean notificationBroadcaster) {
        ObjectName on = f.getObjectName(iface, instance);
        try {
            if (!c.isRegistered(on))
                throw new IllegalArgumentException("no MBean " + on);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return JMX.newMBeanProxy(c, on, iface, notificationBroadcaster);
    }

    /**
     * Proxies for every registered MBean of the given interface that matches query (null: all).
     */
    public static List getMBeanProxies(MBeanServerConnection c,
        ObjectNameFactory f, Class iface, boolean notificationBroadcaster,
        QueryExp query) {
        List proxies = new ArrayList();
        try {
            for (Iterator i = c.queryNames(f.getObjectNamePattern(iface),
                        query).iterator(); i.hasNext();) {
                proxies.add(JMX.newMBeanProxy(c, (ObjectName) i.next(), iface,
                        notificationBroadcaster));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return proxies;
    }
}
