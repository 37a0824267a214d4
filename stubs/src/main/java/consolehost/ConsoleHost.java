/*
 * Host for the web console (stands in for the web server the console is deployed in): starts Jetty
 * on a loopback port with the console's webapp under /SunPlexManager, the context root the console
 * names. Settings (system properties): spm.port (default 8088), spm.webapp (default
 * 008_spm/src/main/webapp), spm.settings (a properties file whose entries become system properties
 * unless set already: the console's own settings, such as com.sun.cluster.spm.clusterEndpoint and
 * the cluster stand-in's cacao.port.<endpoint> ports). The pages' JSPs run in Jetty's JSP engine.
 */
package consolehost;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Properties;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class ConsoleHost {

    public static void main(String[] args) throws Exception {
        String settings = System.getProperty("spm.settings");
        if (settings != null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(settings)) {
                p.load(in);
            }
            for (String key : p.stringPropertyNames()) {
                if (System.getProperty(key) == null) {
                    System.setProperty(key, p.getProperty(key));
                }
            }
        }
        int port = Integer.getInteger("spm.port", 8088).intValue();
        String webapp = System.getProperty("spm.webapp", "008_spm/src/main/webapp");

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(webapp(webapp));
        server.start();
        System.out.println("Console: http://127.0.0.1:" + port + "/SunPlexManager/index/Index");
        server.join();
    }

    /**
     * The console's webapp (folder webapp) under /SunPlexManager, with the JSP engine started.
     */
    public static WebAppContext webapp(String webapp) {
        WebAppContext context = new WebAppContext(webapp, "/SunPlexManager");
        // The console's classes come from this program's class path.
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers", Collections.singletonList(
            new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        return context;
    }
}
