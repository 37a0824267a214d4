package com.sun.cluster.agent.auth;

import java.io.Serializable;
import java.util.List;

/**
 * The result of one command carried out by a management agent: the command
 * line, its return code and its output and error lines.
 */
public class ExitStatus implements Serializable {

    private String[] cmdExecuted;
    private Integer returnCode;
    private List outStrings;
    private List errStrings;

    /**
     * @param cmdExecuted the words of the command line carried out
     * @param returnCode the return code, null when the command was not carried out
     * @param outStrings the output lines (String)
     * @param errStrings the error lines (String)
     */
    public ExitStatus(String[] cmdExecuted, Integer returnCode, List outStrings,
        List errStrings) {
        this.cmdExecuted = cmdExecuted;
        this.returnCode = returnCode;
        this.outStrings = outStrings;
        this.errStrings = errStrings;
    }

    public String[] getCmdExecuted() {
        return cmdExecuted;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public List getOutStrings() {
        return outStrings;
    }

    public List getErrStrings() {
        return errStrings;
    }

    public void setErrStrings(List errStrings) {
        this.errStrings = errStrings;
    }
}
