/*
 * Defines a single-node test check that always applies and always reports a violation. It carries
 * severity 4, which its problem statement labels LOW. The constructor sets the inherited identity,
 * keyword and problem-statement fields, and the text getters echo the check ID.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * This class tests the behaviour of a Check. Allegedly it
 * always violates therefore it will have entries in all reports.
 *
 */
public class CheckSTest004 extends BasicCheck {

	public CheckSTest004() {
		super();
		checkID = "STest004";
		severity = 4;
		version = "1.2";
		revisionDate = "09/12/08";
		keywords.add("SunCluster3.x");
		// Shared with STest003, whose severity 3 together with this one's 4 spans the range this
		// keyword names.
		keywords.add("keywordB:3-4");
		keywords.add("test");

		problemStatement = "Test check: Always violated. " +
				"Severity LOW. keywordB:3-4";
	}

	protected String assignApplicabilityLogic() {
		return "Always applies to Sun Cluster 3.x node.";
	}

	@Override
	protected String assignCheckLogic() {
		return checkID;
	}

	@Override
	public String getAnalysis() {
		return checkID;
	}

	@Override
	public String getRecommendations() {
		return checkID;
	}

	public boolean isApplicable() throws CheckExecutionException {
		logger.info("isApplicable() -- ENTER --");
		// Returns true without consulting the base class, so doCheck runs on any data source.
		return true;
	}

	public boolean doCheck() throws CheckExecutionException {
		logger.info("-- ENTER --");
		// Never set to true, so every run is a violation.
		boolean passes = false;

		logger.info("passes: " + passes);
		logger.info("-- EXIT --");
		return passes;
	}
}
