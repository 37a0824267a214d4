/*
 * Stand-in for the agent container's command stream Command (com.sun.cacao.commandstream): a
 * module's MBean that runs an argument string, as the container's command stream hands it on.
 */
package com.sun.cacao.commandstream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Command {

    /**
     * Runs the command. env holds "encoding", the charset of the streams.
     *
     * @return the exit code
     */
    int execute(String args, InputStream in, OutputStream out,
        OutputStream err, Map env) throws Exception;
}
