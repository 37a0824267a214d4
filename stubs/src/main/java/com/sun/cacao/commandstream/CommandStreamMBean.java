/*
 * Part of the agent container stand-in (com.sun.cacao.commandstream): the command stream, through
 * which a client hands an argument string to a module's Command MBean.
 */
package com.sun.cacao.commandstream;

import com.sun.cacao.invocation.InvocationStatus;

public interface CommandStreamMBean {

    String TYPE = "commandstream";

    /**
     * Runs execute(args, stdin, ...) on the Command MBean named target.
     *
     * @return its exit code, output and error output
     */
    InvocationStatus invoke(String target, String args, String stdin);
}
