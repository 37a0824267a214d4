/*
 * Defines a single-node test check that always applies and whose check method never returns
 * normally. It always throws a CheckExecutionException wrapping a plain Exception with a fixed
 * message, which exercises how the caller handles a crashing check. The text getters echo the
 * check ID.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * This class tests the behaviour of a Check. Allegedly it
 * explicitly crashes therefore it will have entries in all reports.
 * 
 *
 */
public class CheckSTest007 extends BasicCheck {

    public CheckSTest007() {
        super();
        checkID = "STest007";
        severity = 1;
        version = "1.2";
        revisionDate = "09/12/08";
        keywords.add("SunCluster3.x");
        keywords.add("test");

        problemStatement = "Test check: Always crashes. " +
            " Severity Critical";
    }

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }


    protected String assignCheckLogic() {
        // Describes the forced failure in doCheck rather than echoing the check ID like the other
        // getters.
        return "auto crash";
    }


    public String getAnalysis() {
        return checkID;
    }

    public String getRecommendations() {
        return checkID;
    }

    public boolean isApplicable()
	    throws CheckExecutionException {
        logger.info("isApplicable() -- ENTER --");
        // Returns true outright, so doCheck is always reached.
        return true;
    }

    public boolean doCheck()
	    throws CheckExecutionException {
        logger.info("-- ENTER --");

	int noSuchMember = 0;

        // KABOOM!!!
	Exception e = new Exception("Forcable check crash");
	// Because this throw is unconditional, the method needs no return statement; callers only ever
	// see the exception, whose cause carries the fixed message.
	throw new CheckExecutionException(e);
    }

}
