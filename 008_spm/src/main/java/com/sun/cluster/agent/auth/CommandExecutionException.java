package com.sun.cluster.agent.auth;

/**
 * Thrown by a management agent operation whose command failed or was refused.
 * It carries the statuses of the commands carried out, the failing one last.
 */
public class CommandExecutionException extends Exception {

    private ExitStatus[] exitStatusArray;

    public CommandExecutionException(String message, ExitStatus[] exitStatusArray) {
        super(message);
        this.exitStatusArray = exitStatusArray;
    }

    public ExitStatus[] getExitStatusArray() {
        return exitStatusArray;
    }
}
