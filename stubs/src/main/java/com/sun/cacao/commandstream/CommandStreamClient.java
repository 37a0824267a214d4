/*
 * Part of the agent container stand-in (com.sun.cacao.commandstream): the command-stream client.
 * Usage: CommandStreamClient <endpoint> <Command MBean name> <argument string>
 * It prints the command's output and error output and exits with its exit code (1 when the
 * command could not be run).
 */
package com.sun.cacao.commandstream;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;
import com.sun.cacao.invocation.InvocationStatus;

import javax.management.remote.JMXConnector;

public class CommandStreamClient {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: CommandStreamClient <endpoint> " +
                "<Command MBean name> <argument string>");
            System.exit(1);
        }
        InvocationStatus status;
        try (JMXConnector c = JmxClient.getWellknownJmxClientConnection(
                    args[0], null, null)) {
            CommandStreamMBean stream = (CommandStreamMBean) JmxClient
                .getMBeanProxy(c.getMBeanServerConnection(),
                    new ObjectNameFactory("com.sun.cacao"),
                    CommandStreamMBean.class, null, false);
            status = stream.invoke(args[1], args[2], "");
        }
        System.out.print(status.getStdout());
        System.err.print(status.getStderr());
        if (status.getThrowable() != null)
            System.err.println(status.getThrowable().getMessage());
        System.out.println("exit code: " + status.getExitValue());
        System.exit((status.getExitValue() == null) ? 1 :
            status.getExitValue().intValue());
    }
}
