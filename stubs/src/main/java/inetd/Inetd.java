package inetd;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the inetd service entry of the sccheck server: listens on
 * INET_PORT of /etc/default/sccheck (default 7123) and, for each
 * connection, closes it and starts the command given as arguments (the
 * server JVM), which then serves on SERVER_PORT. Servers still running
 * when this program ends are stopped.
 *
 * Usage: java inetd.Inetd command [arg...]
 */
public class Inetd {

    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("/etc/default/sccheck")) {
            props.load(in);
        } catch (IOException ioex) {
            // defaults
        }
        int port = Integer.parseInt(props.getProperty("INET_PORT", "7123").trim());

        final Vector started = new Vector();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                for (int i = 0; i < started.size(); i++) {
                    ((Process)started.get(i)).destroy();
                }
            }
        });

        ServerSocket ss = new ServerSocket(port);
        System.out.println("inetd: listening on port " + port);
        while (true) {
            Socket s = ss.accept();
            s.close();
            started.add(new ProcessBuilder(args).inheritIO().start());
        }
    }
}
