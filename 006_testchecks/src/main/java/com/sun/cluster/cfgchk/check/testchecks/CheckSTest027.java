/*
 * Runs a command named in auxiliary data on the local node and always ends as violated or with an
 * execution error, so the command output reaches the report. The framework calls isApplicable,
 * which always returns true, and then doCheck. doCheck rebuilds cmdResultSB with the node name,
 * the command name and the command's stdout, and getAnalysis returns that text. A timed-out
 * command is raised as a CheckExecutionException. Other data errors leave the check violated, with
 * the error message in the analysis.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.Utils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

/**
 * Test check: execute a command and show results always; check is always violated
 */

public class CheckSTest027 extends BasicCheck {

    /**
     * Report text that getAnalysis returns. It holds "command unassigned" until doCheck replaces
     * it, and it is shared between the normal path and the DataException handler.
     */
    private StringBuffer cmdResultSB;

  /**
   *  Constructor sets basic check metadata
   */
    public CheckSTest027() {
	super();
	cmdResultSB = new StringBuffer("command unassigned");
            
	checkID = "STest027"; 
	severity = 6;

        version = "1.2";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3.x");
        keywords.add("whitebox test");
        keywords.add("test");
        
        problemStatement =
	    "Test check: invoke command named in aux data. Always violated or " +
	    "InsufficientData. Shows command output in report."; 

	// No auxData overrides

    }// ()

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }
    
    protected String assignCheckLogic() {
        return "Look up command in aux_data. Insufficient Data exit if command not" +
		" found. Run command and show output in report. Always violated" +
		" in order to get data to report.";
    }
    
    public String getAnalysis() {
        return cmdResultSB.toString();
    }
    
    public String getRecommendations() {
        return checkID;
    }
    
    public boolean isApplicable() throws CheckExecutionException {
	logger.info("isApplicable() -- ENTER --");

	return true; 
    }
    
    public boolean doCheck() throws CheckExecutionException {
	logger.info("-- ENTER --");

	// Nothing ever sets this to true, so every normal return reports a violation, which is what
	// gets the output into the report.
	boolean passes = false;

	String[] outArray = null;
	
	try {
	    String nodename = Utils.getLocalHostname();
	    logger.info("nodename: "+ nodename);

	    // The lookup key is the check ID plus ".cmdName", so here it is "STest027.cmdName".
	    String cmdName = getAuxDataValue(checkID + ".cmdName");
	    logger.info("cmdName: " + cmdName);

	    // A new buffer, not an append, so a repeat run does not carry the previous command's
	    // output. The header line records which node and command produced what follows.
	    cmdResultSB = new StringBuffer("nodename: " + nodename + "\tcommand: "+ cmdName + "\n");

	    // exceptions checked next
	    outArray = Utils.runCommandStrArray(getNodename(), new String[] {cmdName}, false);
	    // no exception means 0 status

	    cmdResultSB.append("exitStatus: " + 0 + "\n");
	    // The output lines from the command are joined into one string under the stdout heading.
	    cmdResultSB.append("stdout:\n");
	    cmdResultSB.append(StringUtils.stringArrayToString(outArray));

	} catch (DataException de) {
	    logger.severe("DataException: " + de);

	    // check *GOT* the data, but command may have reported an error,
	    // and the exception may have been created from same
	    cmdResultSB.append(de.getMessage());
	    
	    // Only the timeout message escalates to an execution error. Any other DataException falls
	    // through and returns false, so the command's error text still shows up as the analysis.
	    if (de.getMessage().indexOf("command execution thread timedout") != -1) {
		throw new CheckExecutionException(de);
	    }

        } catch (Exception ex) {
	    logger.severe("Exception: " + ex);

	    LoggerUtils.exception("CheckSTest025.doCheck() Exception", ex, logger);
	    // Any other exception ends the run as an execution error instead of a pass or fail result.
	    throw new CheckExecutionException(ex);
	}

	logger.info("passes: "+ passes);

	logger.info("-- EXIT --");
	return passes;
    }// doCheck() 


}// end class
