/*
 * Part of the agent container stand-in (com.sun.cacao.agent): server sockets bound to loopback
 * only, for the RMI registry and the JMX connector.
 */
package com.sun.cacao.agent;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

class LoopbackSocketFactory implements RMIServerSocketFactory, Serializable {

    private InetAddress address;

    LoopbackSocketFactory(InetAddress address) {
        this.address = address;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port, 50, address);
    }

    public boolean equals(Object o) {
        return o instanceof LoopbackSocketFactory;
    }

    public int hashCode() {
        return 1;
    }
}
