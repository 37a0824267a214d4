/*
 * Stand-in for the agent container's InvocationStatus (com.sun.cacao.invocation): the outcome of
 * running a command.
 */
package com.sun.cacao.invocation;

import java.io.Serializable;
import java.util.Arrays;

public class InvocationStatus implements Serializable {

    private String[] argv;

    private String stdin;

    private Integer exitValue;

    private String stdout;

    private String stderr;

    private Throwable throwable;

    public InvocationStatus(String[] argv, String stdin, Integer exitValue,
        String stdout, String stderr, Throwable throwable) {
        this.argv = argv;
        this.stdin = stdin;
        this.exitValue = exitValue;
        this.stdout = stdout;
        this.stderr = stderr;
        this.throwable = throwable;
    }

    public String[] getArgv() {
        return argv;
    }

    public void setArgv(String[] argv) {
        this.argv = argv;
    }

    public Integer getExitValue() {
        return exitValue;
    }

    public void setExitValue(Integer exitValue) {
        this.exitValue = exitValue;
    }

    public String getStdout() {
        return stdout;
    }

    public void setStdout(String stdout) {
        this.stdout = stdout;
    }

    public String getStderr() {
        return stderr;
    }

    public void setStderr(String stderr) {
        this.stderr = stderr;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String toString() {
        return "InvocationStatus[argv=" + Arrays.toString(argv) + ", exit=" +
            exitValue + ", stdout=" + stdout + ", stderr=" + stderr +
            ((throwable != null) ? ", " + throwable : "") + "]";
    }
}
