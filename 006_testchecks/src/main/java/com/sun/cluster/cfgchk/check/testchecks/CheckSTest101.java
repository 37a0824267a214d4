/*
 * A check that always applies and always passes, with informational severity and a fixed
 * informational message. It carries the extra keyword "keyword100", so that selecting checks by
 * keyword can be tested. Its analysis and recommendations just return the check ID.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * Test check: always passes; INFORMATION severity; add keyword100
 */

public class CheckSTest101 extends BasicCheck {

  /**
   *  Constructor sets basic check metadata
   */
    public CheckSTest101() {
        super();
            
	checkID = "STest101"; 
	severity = 6;

        version = "1.2";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3.x");
        keywords.add("keyword100");
        keywords.add("test");
        
        problemStatement =
	    "Test check: Always passes. Severity INFORMATION. keyword100"; 

        // The inherited informational message is set at construction, so it is available even
        // though doCheck does no work.
        infoMsg =
	    new StringBuffer(checkID+ " informational message");

	// No auxData overrides

    }// ()

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }
    
    protected String assignCheckLogic() {
        return "Always passes. Info message available.";
    }
    
    public String getAnalysis() {
        return checkID;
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

	// This is the only check shown that returns true; there is no data access and nothing can
	// fail.
	boolean passes = true;
	logger.info("passes: "+ passes);

	logger.info("-- EXIT --");
	return passes;
    }// doCheck() 
    
}// end class
