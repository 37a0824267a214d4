/*
 * Defines a single-node test check that always applies and always reports a violation. It carries
 * severity 6, which its problem statement labels INFORMATION. The constructor also fills the
 * inherited informational message, and the text getters echo the check ID.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * This class tests the behaviour of a Check. Allegedly it
 * always violates therefore it will have entries in all reports.
 *
 */
public class CheckSTest006 extends BasicCheck {

	public CheckSTest006() {
		super();
		checkID = "STest006";
		severity = 6;
		version = "1.2";
		revisionDate = "09/12/08";
		keywords.add("SunCluster3.x");
		// Shared with STest005, whose severity 5 together with this one's 6 spans the range this
		// keyword names.
		keywords.add("keywordC:5-6");
		keywords.add("test");

		problemStatement = "Test check: Always violated. " +
				"Severity INFORMATION. keywordC:5-6";
		// Only check in this set that fills the inherited infoMsg buffer, giving the check ID
		// followed by a fixed phrase.
		infoMsg = new StringBuffer(checkID + " informational message");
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
