/*
 * Host for the web console (stands in for the web server the console is deployed in): starts Jetty
 * on a loopback port with the console's webapp under /SunPlexManager, the context root the console
 * names. Settings (system properties): spm.port (default 8088), spm.webapp (default
 * 008_spm/src/main/webapp); the console reaches the cluster stand-in through its own settings
 * (com.sun.cluster.spm.clusterEndpoint, cacao.port.<endpoint>), passed on the same command line.
 */
package consolehost;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class ConsoleHost {

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("spm.port", 8088).intValue();
        String webapp = System.getProperty("spm.webapp", "008_spm/src/main/webapp");

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext context = new WebAppContext(webapp, "/SunPlexManager");
        // The console's classes come from this program's class path.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        System.out.println("Console: http://127.0.0.1:" + port + "/SunPlexManager/index/Index");
        server.join();
    }
}
