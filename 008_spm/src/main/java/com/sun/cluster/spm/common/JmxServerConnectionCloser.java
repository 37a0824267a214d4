/*
 * Closes JMX connectors on one shared daemon timer thread, so callers such as the session cleanup
 * in JmxServerConnection return without waiting for close.
 */
package com.sun.cluster.spm.common;

import java.util.Timer;
import java.util.TimerTask;

import javax.management.remote.JMXConnector;

class JmxServerConnectionCloser extends TimerTask {

    private JMXConnector jmxc;
    private static Timer myTimer = new Timer(true);

    private JmxServerConnectionCloser(JMXConnector j) {
        jmxc = j;
    }

    public static void close(JMXConnector j) {
        myTimer.schedule(new JmxServerConnectionCloser(j), 0);
    }

    public void run() {
        // Catching Throwable keeps an exception from killing the shared timer thread, which would
        // make later scheduled closes fail.
        try {
            jmxc.close();
        } catch (Throwable t) {
            // ignore
        }
    }
}
