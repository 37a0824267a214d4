package com.sun.cluster.cfgchk.engine;

import com.sun.cluster.cfgchk.CheckExecutionException;

/**
 * This interface retrieves progress information as the checks are each run on the various data sources.
 */
public interface EngineListener
	{

	// note overall checklist starting
	public void checklistStarting();

	// note overall checklist finishing
	public void checklistFinished();

	// note checkRun finishing
	// the severity of the highest violation type found in the results, or 
	//		unknown if the run had no violations
	public void checkRunFinished(int mostSevere);

	// note an evaluation of a single check starting
	public void checkStarting(String checkID, 
		String hostname, String problemStatement);
		
	public void checkPassed(String checkID, String hostname);

	public void checkViolated(String checkID, String hostname);

	/**
	 * Called for a failed severity-5 check, while checkInfoOnly is called for severity 6. Both
	 * leave the check at status 4.
	 */
	public void checkWarning(String checkID, String hostname);

	public void checkInfoOnly(String checkID, String hostname);


	public void checkNA(String checkID, String hostname);

	// note a rubric was skipped for whatever reason
	public void checkSkipped(String checkID, String hostname, String reason);

  /**
   * Called for any Exception or Error escaping a check. Its status is already 2 and the original
   * throwable is wrapped in cex.
   */
  public void checkCrashed(String checkID, CheckExecutionException cex, String hostname);

	/**
	 * dataRequired is the check's non-empty insufficient-data message.
	 */
	public void insufficentData (String checkID, 
		String dataRequired, String hostname
		);
	
	public void infoMessage(String checkID, 
		String infoMessage, String hostname
		);
	

	// progress message from the Engine
	public void progressMsg(String message);

	// generic informational message from the Engine
	public void showMsg( String s);

	// generic error response indicating crashed check or bad data
	public void showErr( String s);

	}
