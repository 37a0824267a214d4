package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;

/*
 *  Class - AnonymousCheck
 *
 *  This Check is instantiated when the factory is unable to create the Check
 *  subclass specified.  This object is returned by the factory in order to
 *  provide a valid but non-functional check object with enough information
 *  to ID this entity as an error.  The text fields of this object will tell
 *  the user the problem encountered.
*/
public class AnonymousCheck extends BasicCheck {

	/**
	 * Placeholder returned when the named check class could not be created; the requested ID is
	 * kept so the failure can be traced to it.
	 */
	public AnonymousCheck(String checkID) {
		super();
		this.checkID = checkID;

		severity = 8;
		version = "1.2";
		revisionDate = "09/12/08";

		keywords.add("SunCluster3");
		keywords.add("single");

		// The problem statement is the only field that reports the failure; every logic and text
		// method below returns an empty string.
		problemStatement = "Unable to instantiate Check " + checkID;
	}

	protected String assignApplicabilityLogic() {
		return "";
	}

	protected String assignCheckLogic() {
		return "";
	}

	public String getAnalysis() {
		return (new StringBuffer("")).toString();
	}

	public String getRecommendations() {
		return "";
	}

	/**
	 * Always false, because there is no check logic to apply. doCheck returns true if it is called
	 * anyway.
	 */
	public boolean isApplicable() throws CheckExecutionException {
		return false;
	}

	public boolean doCheck() throws CheckExecutionException {
		return true;
	}
}
