/*
 * Defines a multi-node test check whose check method always reports a violation, so its fixed text
 * reaches every report. The constructor fills the inherited identity, severity, keyword and
 * problem-statement fields. The three text getters echo the check ID, and applicability is left to
 * the multi-node base class after logging entry.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheckMultiNode;
import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * This class tests the behaviour of a multinode BasicCheck. Allegedly it
 * always violates therefore it will have entries in all reports.
 *
 */
public class CheckMTest050 extends BasicCheckMultiNode {

	public CheckMTest050() {
		super();
		checkID = "MTest050";
		severity = 1;
		version = "1.2";
		revisionDate = "09/12/08";
		keywords.add("SunCluster3.x");
		keywords.add("multinode");
		keywords.add("test");
		problemStatement = "Test check: Multi-node check always violated. " +
				"Severity CRITICAL.";
	}

	protected String assignApplicabilityLogic() {
		return "Always applies to Sun Cluster 3.x";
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

	@Override
	public boolean isApplicable() throws CheckExecutionException {
		logger.info("isApplicable() -- ENTER --");
		// Logs entry, then returns whatever the base class decides, unlike the single-node tests,
		// which return true outright.
		return super.isApplicable();
	}

	public boolean doCheck() throws CheckExecutionException {
		logger.info("-- ENTER --");
		// Never changes, so every run is a violation.
		boolean passes = false;

		logger.info("passes: " + passes);
		logger.info("-- EXIT --");
		return passes;
	}
}
