package com.sun.cluster.cfgchk.engine;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.BasicCheckMultiNode;
import com.sun.cluster.cfgchk.Check;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.i18n.I18n;
import com.sun.cluster.cfgchk.report.XMLResults;
import com.sun.cluster.cfgchk.utils.CheckUtils;
import com.sun.cluster.cfgchk.utils.ChecksCache;
import com.sun.cluster.cfgchk.utils.JarClassLoader;
import com.sun.cluster.cfgchk.utils.Params;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is responsible for loading a queue of the Checks to be run, given the checkIDs presented,
 * the ones that match (pass) any of the filters, and any other criteria. It loads, creates, and 
 * attempts to run each check in turn. For each check run, it signals its listener as to outcomes.
 * 
 * The Engine class does nothing with regard to user interface (UI). It relies on the implementation of
 * the listener to respond to signals from this Engine.
 *
 */
public class Engine
	implements Runnable
	{

	private Logger logger = null;
	private EngineListener engineListener = null;
	private ClusterDataSrc [] dataSrcs = null;
	private ChecksCache[] checksCache = null;
	private JarClassLoader jarClassLoader = null;
	private Params params = null;
	private Properties auxData = null;

	private ClusterDataSrc singleDataSrc = null;
	private int numInputs = 0;
	
	/**
	 * Only evaluateCheck writes this, and only on a violation. It stays 0 when nothing was
	 * violated and is handed to checkRunFinished.
	 */
	private int maxViolatedSeverity = 0;
	private String[] checkIDs = null;
	private XMLResults results = null;
	private String engineName = null;
	private String dsNameList = null;
	private String hostnameList = null;
	private String currentHostnameList = null;

	private boolean usingCacao = true;
	
	
	/**
	 * Copies the data sources into an array, builds the host and data-source name lists for the
	 * report header, creates the XML results and loads auxiliary data. checkSources must hold at
	 * least one ClusterDataSrc. With an empty list, dataSrcs[0] below throws
	 * ArrayIndexOutOfBoundsException, which is not turned into a DataException.
	 */
	public Engine(Logger myLogger, EngineListener listener, 
	    List checkSources, boolean usingCACAO, String[] sortedCheckIDs, 
	    Params params, ChecksCache[] checksCacheArray, 
	    JarClassLoader jarLoader, String resultsTitle) 
		throws DataException
	    {
		this.engineName = "Engine created " + new Date().toString();
		myLogger.info("Engine() -- ENTER -- " + engineName);
		this.logger = myLogger;
		this.engineListener = listener;
		this.usingCacao = usingCACAO;
		this.checkIDs = sortedCheckIDs;
		this.params = params;
		this.checksCache = checksCacheArray;
		this.jarClassLoader = jarLoader;

		String reportsDir = params.outputDir;
		logger.info("Engine() reportsDir: " + reportsDir);
		hostnameList = null;
		dsNameList = null;
		StringBuffer hostnamesBuilder = new StringBuffer("");
		StringBuffer dsNamesBuilder = new StringBuffer("");

		int leftOverLimit = checkSources.size();
		logger.info("num data srcs: " + leftOverLimit);
		this.numInputs = leftOverLimit;

		// one slot per data source plus a final slot for the combined list
		String[] hostnameSet = new String[leftOverLimit+1];
		String[] dsNamesSet = new String[leftOverLimit+1];
		
		// --------------------------------------------------------
		// create array of ClusterDataSrc objects
		// --------------------------------------------------------
		logger.info("Engine() start load data sources array ");
		this.dataSrcs = new ClusterDataSrc[leftOverLimit];
		try
		    {
			for (int i = 0; i < leftOverLimit; i++)
				{
				logger.info("load data src[" + i + "]"); 
				// A list element that is not a ClusterDataSrc throws ClassCastException here,
				// which the catch below rethrows as a DataException.
				this.dataSrcs[i] = (ClusterDataSrc) checkSources.get(i);
				logger.info("got dataSrcs["+i+"]: " + dataSrcs[i].getDataSrcName());
				String dataSrcHostname = dataSrcs[i].getSystemName();
				String dataSrcDir = dataSrcs[i].getDataSrcName();
				dsNamesSet[i] = dataSrcDir;
				hostnameSet[i] = dataSrcHostname;
				// Hostnames are comma-separated and each data-source name starts on a new line
				// after three tabs. For sources on node1 and node2, hostnameList is "node1,
				// node2".
				if (i > 0)
					hostnamesBuilder.append(", " + dataSrcHostname);
				else hostnamesBuilder.append(dataSrcHostname);
				dsNamesBuilder.append("\n" + "\t\t\t" + dataSrcDir);
				}
			dsNameList = dsNamesBuilder.toString();
			hostnameList = hostnamesBuilder.toString();
			// The last slot of both arrays (index leftOverLimit) holds the combined list, so two
			// sources give arrays of length three.
			dsNamesSet[hostnameSet.length-1] = dsNameList;
			hostnameSet[hostnameSet.length-1] = hostnameList;
		    }
		catch (Exception e)
		    {
			logger.warning("Exception: " + e.getMessage());
			LoggerUtils.exception("Exception", e, logger);
		    	String errMsg = I18n.getLocalized(logger, "internal.error.ds.exception", new String[]{e.getMessage()});
			throw new DataException(errMsg);
		    }
		// --------------------------------------------------------
		// --------------------------------------------------------
		singleDataSrc = dataSrcs[0];		// for single-node checks
		logger.info("end load data sources array ");
		
		logger.info("hostname list: " + hostnameList);
		
		// --------------------------------------------------------
		// create XML results object, init the XML doc objects
		// --------------------------------------------------------
		try {
			String progressMsg = I18n.getLocalized(logger, "engine.initializing.xml");
			engineListener.progressMsg(progressMsg);
			String hostID = params.commandHostID + "- " + params.commandNode;
			results = new XMLResults(hostID, reportsDir, hostnameSet, dsNamesSet, resultsTitle, logger);
			logger.info("made XMLResults in " + reportsDir);
		} catch (IOException io1)
		    {
			logger.warning("IOException: " + io1.getMessage());
			String unexpErr = I18n.getLocalized(logger, "internal.error.engine.report.create", new String[]{io1.getMessage()});
			throw new DataException(unexpErr);
		    }
		
		// --------------------------------------------------------
		// obtain auxillary data
		// --------------------------------------------------------
		try 	{
			String progressMsg = I18n.getLocalized(logger, "engine.loading.auxdata");
			engineListener.progressMsg(progressMsg);
			logger.info("loading auxillary data...");
			// A missing or unreadable file is not an error. auxData falls back to an empty
			// Properties, so getAuxData returns non-null after construction.
			FileInputStream inStr = new FileInputStream("/usr/cluster/lib/cfgchk/cfgchk_aux.dat");
			auxData = new Properties();
			try {
				auxData.load(inStr);
			} finally {
				inStr.close();
			}
			Enumeration keys = auxData.propertyNames();
			String key = "";
			String datum = "";
			while (keys.hasMoreElements())
			    {
			    key = (String) keys.nextElement();
			    datum = auxData.getProperty(key);
			    logger.info("aux data key: " + key + ";  value: " + datum);
			    }
			} 
			catch (FileNotFoundException fnf)
			    {
			    logger.info("unable to locate auxillary data: /usr/cluster/lib/cfgchk/cfgchk_aux.dat");
			    auxData = new Properties();
			    }
			catch (IOException ioe)
			    {
			    logger.info("unable to load auxillary data: /usr/cluster/lib/cfgchk/cfgchk_aux.dat");
			    auxData = new Properties();
			    }
		if (auxData == null)
			logger.info("auxillary data IS null");
		else logger.info("auxillary data NON null");

		// --------------------------------------
		// tell user about severity, keyword and 
		// explorer filter settings
		// --------------------------------------
		
		if (params.minSeverity != 8) {
			// Any minSeverity other than 8 is used as an index into Check.SEVERITY_NAMES, so it
			// must lie within that array's bounds.
			int severityIndex = (int) params.minSeverity;
			String minSeverityName = Check.SEVERITY_NAMES[severityIndex];
			logger.info("params.minSeverity: " + params.minSeverity);
			logger.info("severityIndex: " + severityIndex);
			logger.info("minSeverityName: " + minSeverityName);
			logger.info("filtering out checks with severity less than " + minSeverityName);
			String progressMsg = I18n.getLocalized(logger, "engine.filtering.severity", new String[]{minSeverityName});
			engineListener.progressMsg(progressMsg);
		}
		if (params.keywords != null) {
			String progressMsg = I18n.getLocalized(logger, "engine.filtering.keywords", new String[]{params.keywords});
			engineListener.progressMsg(progressMsg);
			logger.info("filtering out checks not marked with one of keywords: " + params.keywords);
		}
		
		// --------------------------------------
		// tell user about Explorer files filter settings
		// --------------------------------------
		
		if (params.explorerNames != null) {
			String progressMsg = I18n.getLocalized(logger, "engine.explorer.input");
			engineListener.progressMsg(progressMsg);
		}
		
		
		logger.info("Engine() -- END--");
	    }

	
	
	
	// ==========================================================================
	// ==========================================================================
	
	public void run()
	    {
		// Runs the check IDs in order and signals the listener for each outcome. After the loop it
		// calls checklistFinished, results.finish and checkRunFinished even if every check failed
		// to load or was skipped.
		String lOSName = null;
		logger.info(" ===  Starting Engine run thread  ==============");
		Date rightNow = null;
		long t0 = new Date().getTime();
		long deltaTime = 0L;

		// send me a signal that it's starting
		engineListener.checklistStarting();

		// loop over the checkIDs supplied by CLI or GUI user
		Check check = null;
		for (int i = 0; i < checkIDs.length; i++)
			{
			String checkID = checkIDs[i];
			
			// silently skip any null or zero length entries
			logger.info("checkID: " + checkID);
			// Null or empty IDs produce no listener signal and no result entry.
			if (checkID == null || checkID.equals(""))
				{ }
			else // not null or zero length any more   
			    {
				logger.info("instantiating " + checkID);
				check = null;			// start over clean each iteration
				// attempt to instantiate the Check object
				try {
					check = CheckUtils.getCheck(checkID, checksCache, jarClassLoader, logger);
					} catch (ClassNotFoundException cnfe)
					{
					logger.warning("****  failed to instantiate " + checkID + "*****");
					logger.warning("ClassNotFoundException: " + cnfe);
					String[] arg = new String[1];
					arg[0] = checkID;
					String createErr = I18n.getLocalized(logger, "check.instantiation.failed", arg);
					engineListener.showErr(createErr);
					// A load failure is reported only through showErr. The check never reaches
					// checkStarting or the results.
					continue;	// from for-loop since no load after all
					}
					
				// got the check, no ClassNotFoundException => we have Check object
				// if zero length file, we will get a null Check object at this point
				if (check == null)
					{
					// A null Check is reported as not found and left out of the results.
					logger.warning(checkID + " ! found in cache: " + "user error");
					String arg[] = new String[1];
					arg[0] = checkID;
					String zeroLengthMsg = I18n.getLocalized(logger, "check.not.found", arg);
					engineListener.showErr(zeroLengthMsg);
					}
				else if ( CheckUtils.shouldSkipCheckForSeverity(check, params.minSeverity) )
				{
					// Severity filtering runs before keyword filtering, so a check failing both is
					// reported as a severity skip. Skipped checks are not added to the results.
					logSkippedCheck( checkID, hostnameList, "skipped: severity too low");
				} 
				else if ( (params.keywords != null) && 
								(CheckUtils.shouldSkipCheckForKeyword(logger, check, this.params.keywords) ) )
				{		
					logSkippedCheck( checkID, hostnameList, "skipped: not a keyword match");
				}
				else { 
					// -------------------------------------------------------
					// have a Check object
					// -------------------------------------------------------
					// set check against all data sources in turn, 
					// evaluate them one by one
					// -------------------------------------------------------
					try {
						// Host label for the first data source, or "unknown" if its name cannot be
						// read. The single-node path keeps this label for source 0.
						currentHostnameList = dataSrcs[0].getSystemName();
						} catch (DataException dse)
							{
							logger.warning("DataException fetching systemName: " + dse );
							currentHostnameList = "unknown";
							}
						BasicCheck check1 = null;
						BasicCheck check2 = null;
						// evaluate one check against all data sources
						try 
						    {
						     logger.info("*****   created " + checkID + ": " 
							+ "\"" + check.getProblemStatement() + "\" for data src " + 0);
							     
							// A multi-node check is initialised once with the whole Engine and
							// evaluated once, reported against the full comma-separated host list.
							if (check instanceof BasicCheckMultiNode)
								{
								logger.info(checkID + ": init for multi-node");
								currentHostnameList = hostnameList;
								engineListener.checkStarting(
									 checkID, 
									 currentHostnameList, 
									 check.getProblemStatement()
									);
								BasicCheckMultiNode check3 = (BasicCheckMultiNode) check;
								check3.init(this, usingCacao, logger);
								evaluateCheck(checkID, check3);
								} 
							else 	{
								// have a single node check as this is not multinode
								// do data source loop
								engineListener.checkStarting(
									  checkID, 
									  currentHostnameList, 
									  check.getProblemStatement());
								logger.info(checkID + ": init for "
									  + "(single) node"
									  + " data src(" + 0 + "): "
									  + currentHostnameList);
								check1 = (BasicCheck) check;
								check1.init(this, 0, usingCacao, logger);
								evaluateCheck(checkID, check1);
								// Each further source gets a check fetched again through
								// CheckUtils.getCheck and initialised with index j.
								// currentHostnameList must be set before checkStarting and
								// evaluateCheck, because both, and the crash handlers, report
								// against that field.
								for (int j = 1; j < numInputs; j++)
									{
									// retrieve the hostname from the ClusterDataSrc
									//   must this happen before init is called? seems so
									check = null;
									currentHostnameList = dataSrcs[j].getSystemName();
									engineListener.checkStarting(
										  checkID, 
										  currentHostnameList, 
										  check1.getProblemStatement());
									logger.info(checkID + ": init for "
										  + "(single) node"
										  + " data src(" + j + "): "
										  + currentHostnameList);
									// instantiate the Check object, again
									check = CheckUtils.getCheck(checkID, checksCache, 
									  jarClassLoader, logger);
									check2 = (BasicCheck) check;
									// set this data source into the Check object
									check2.init(this, j, usingCacao, logger);
									logger.info("*****   created " + checkID + ": " 
										+ "\"" + check.getProblemStatement() + "\" for data src " + j);
									// do the validation
									evaluateCheck(checkID, check2);
									}	// for-loop
								}	// do data source loop
							} catch (DataException dse1)
								{
								// evaluateCheck handles its own failures, so these catches see
								// failures in init, casts, getCheck or reading a host name. The
								// remaining data sources for this check are then not evaluated.
								logger.warning("DataException " + dse1.getMessage() + " in: " + checkID
								 + " on " + currentHostnameList);
								handleCrashedCheck(
								  check,
								  "DataException",
								  dse1,
								  checkID,
								  currentHostnameList
								  );
								}
							catch (FileNotFoundException fnf)
								{
								logger.warning("FileNotFoundException " + fnf.getMessage() + " in: " + checkID
								 + " on " + currentHostnameList);
								handleCrashedCheck(
								  check,
								  "FileNotFoundException",
								  fnf,
								  checkID,
								  currentHostnameList
								  );
								}
							catch (IOException io2)
								{
								logger.warning("IOException " + io2.getMessage() + " in: " + checkID
								 + " on " + currentHostnameList);
								handleCrashedCheck( 
								  check,
								  "IOException",
								  io2,
								  checkID,
								  currentHostnameList
								  );
								}
							catch (Exception e1)
								{
								logger.warning("Exception " + e1.getMessage() + " in: " + checkID
								 + " on " + currentHostnameList);
								handleCrashedCheck(
								  check,
								  "Exception",
								  e1,
								  checkID,
								  currentHostnameList
								  );
								}
				    	}	// is a check object just loaded
					} // not null or zero length
				} // for-loop
			    long tFinal = new Date().getTime();
			    long totalTime = tFinal - t0;
			    // tell UI that entire checklist is finished
			    logger.info("checklistFinished ");
			    engineListener.checklistFinished();
			    logger.info("elapsed time for checklist: " + totalTime);
			    String progressMsg = I18n.getLocalized(logger, "engine.finishing.xml");
			    engineListener.progressMsg(progressMsg);
			    // results.finish must run before checkRunFinished so the report is complete when
			    // the listener is told to show it.
			    results.finish(totalTime);
			    // tell UI to show the report with highest severity violation found
			    engineListener.checkRunFinished(maxViolatedSeverity);
			    // note that maxViolatedSeverity is set in evaluateCheck
			    
			    // dump caches to log
			    logger.finest("dump caches start ======================");
			    for (int dsi = 0; dsi < dataSrcs.length; dsi++)
			    	{
			    	logger.finest("dump cache from data src [" + dsi + "]: " + dataSrcs[dsi].getDataSrcName());
						// dumpCache runs for every source even when FINEST logging is off, because
						// the argument is built before logger.finest checks the level.
						logger.finest(dataSrcs[dsi].dumpCache());
			    	}
			    logger.finest("dump caches end ======================");

			logger.info("Engine.run() -- EXIT -- ========================");

			return;
		}


	/** 
	 * Handle Throwable thrown by a check
	 * 
	 */
	private void handleCrashedCheck(Check check, String crashClassName, 
		Throwable payloadThrowable, String checkID, 
		String currentHostnameList)
	{
		// Overload for Throwables that are not Exceptions, such as the Errors caught in
		// evaluateCheck. Java picks the most specific overload, so Exceptions go to the next one
		// and a CheckExecutionException goes straight to the last.
		logger.warning("-- ENTER throwable: " + payloadThrowable);
		CheckExecutionException strangeFacts = 
			new CheckExecutionException(payloadThrowable);
		handleCrashedCheck(check, crashClassName, strangeFacts, checkID, currentHostnameList);
	}
	
	
	/** 
	 * Handle uncaught Exception thrown by a check
	 * 
	 */
	private void handleCrashedCheck(Check check, String crashClassName, 
		Exception payloadException, String checkID, 
		String currentHostnameList)
	{
		// Wraps the Exception so the listener and the log always receive a
		// CheckExecutionException.
		logger.warning("-- ENTER generic: " + payloadException);
		CheckExecutionException strangeFacts = 
			new CheckExecutionException(payloadException);
		handleCrashedCheck(check, crashClassName, strangeFacts, checkID, currentHostnameList);
	}
	
	
	/** 
	 * Handle CrashedCheck
	 * 
	 */
	private void handleCrashedCheck(Check check, String crashClassName, 
		CheckExecutionException strangeFacts, String checkID, 
		String currentHostname)
	{
		// Marks the check as crashed (status 2) and still adds it to the results, so a crashed
		// evaluation appears in the report. A null check is only reported to the listener.
		logger.warning("-- ENTER CheckExecutionException  --");
		logger.warning("*****  *****     *****    --  ENTER: " + check);
		if (check != null)
			check.setStatus(2);	// crashed
		logger.info(crashClassName + " " + strangeFacts.getMessage() 
			+ " in " + checkID + " on " + currentHostname);
		LoggerUtils.exception("handleCrashedCheck(): " + checkID + " on " + currentHostname, 
			strangeFacts.getPayloadThrowable(), logger);

		engineListener.checkCrashed(checkID, strangeFacts, currentHostname);
		if (check != null)
			results.addCheck(check);
	}
	
	
	
	/** 
	 * Evaluate a single Check
	 * 
	 */
	private void evaluateCheck(String checkID, Check check)
	    {
		// Evaluates one check against the data source set by its init, reports the outcome to the
		// listener and adds the check to the results. Exceptions and Errors are caught so one
		// failing check does not end the run.
		logger.info("Engine.evaluateCheck() -- ENTER --.");
		Date rightNow = new Date();
		long t0 = rightNow.getTime();
		long deltaTime = 0L;
		logger.info("starting " + checkID + " on " + currentHostnameList
			+ " at " + rightNow);
		try
		    {
			boolean applicable = check.isApplicable();
			logger.info("applicable: " + applicable + " for: " + checkID + " on " + currentHostnameList);
			if (applicable)
			    {
				// Do the validation ================
				boolean passes = check.doCheck();
				// Read for every applicable check, but used only when the check failed and its
				// severity is neither 6 nor 5.
				String insufficientData = check.getInsufficientDataMsg();
			    
				if (passes)
				    {
					check.setStatus(6);	// passed
					logger.info("check passed: " + checkID + " on " + currentHostnameList);
					engineListener.checkPassed(checkID, currentHostnameList);
				    }
				else if (check.getSeverity() == 6)
				    { // information check -- valid if always false -- cluster not broken
					// Failed checks of severity 6 and 5 both get status 4 and never count toward
					// maxViolatedSeverity. They take precedence over an insufficient-data message
					// and differ only in the listener call.
					check.setStatus(4);	// info only
					logger.info("check information only: " + checkID + " on " + currentHostnameList);
					engineListener.checkInfoOnly(checkID, currentHostnameList);
				    }
				else if (check.getSeverity() == 5)
				    { // warning check
					check.setStatus(4);	// info only
					logger.info("check warning only: " + checkID + " on " + currentHostnameList);
					engineListener.checkWarning(checkID, currentHostnameList);
				    }else if (insufficientData != null && !insufficientData.equals(""))
				    {
					// An empty insufficient-data message counts as none, so the failure is treated
					// as a violation.
					check.setStatus(1);	// insufficient data
					logger.info("check insufficient data: " + checkID + " on " + currentHostnameList);
					engineListener.insufficentData(checkID, insufficientData, currentHostnameList);
				    }
				else 	{ // violated
					check.setStatus(0);	// violated
					logger.info("check violated: " + checkID + " on " + currentHostnameList);
					engineListener.checkViolated(checkID, currentHostnameList);
					int thisCheckSeverity;
					logger.info(checkID + " getAnalysis(): " + check.getAnalysis());
					logger.info("prior maxViolatedSeverity: " + maxViolatedSeverity);
					thisCheckSeverity = check.getSeverity();
					logger.info("severity this violated check: " + thisCheckSeverity);
					
					// keep track of the most severe violation found, for UI note
					int newMax = CheckUtils.mostSevere(maxViolatedSeverity, thisCheckSeverity);
					maxViolatedSeverity = newMax;
					logger.info("new maxViolatedSeverity: " + maxViolatedSeverity);
				    }
				
				// test for simple info - something OK but not great,
				// something we can report as not termed great or bad,
				// or additional things to look into from this check.
				
					logger.info("testing for info message: " + checkID + " on " + currentHostnameList);
					// The info message is sent for every applicable check whatever the outcome,
					// but not for a not-applicable check or a crash.
					String infoMessage = check.getInfoMessage();
					if (infoMessage != null && !infoMessage.equals(""))
						{
						logger.info("check has info message: " + checkID + ": >>" + infoMessage + "<<");
						engineListener.infoMessage(checkID, infoMessage, currentHostnameList);
						}
			    }
			else    { // not applicable
					check.setStatus(5);	// not applicable
					engineListener.checkNA(checkID, currentHostnameList);
					}
			// Reached only when nothing was thrown. A crash adds the check through
			// handleCrashedCheck instead, so each evaluation is added once.
			results.addCheck(check);
		    }
		catch (CheckExecutionException cex)
		    {
			logger.warning("CheckExecutionException " + cex.getMessage() + " in: " + checkID
			 + " on " + currentHostnameList);
			handleCrashedCheck(
			  check,
			  "CheckExecutionException",
			  cex,
			  checkID,
			  currentHostnameList
			  );
		    }
		catch (Exception e1)
		    {
			logger.warning("Exception " + e1.getMessage() + " in: " + checkID
			 + " on " + currentHostnameList);
			handleCrashedCheck(
			  check,
			  "Exception",
			  e1,
			  checkID,
			  currentHostnameList
			  );
		    }
		catch (ClassFormatError cfe)
		    {
			// ClassFormatError is an Error, so this catch must stay before the Error catch or the
			// compiler rejects it as unreachable.
			logger.warning("ClassFormatError " + cfe.getMessage() + " in: " + checkID
			 + " on " + currentHostnameList);
			handleCrashedCheck(
			  check,
			  "ClassFormatError",
			  cfe,
			  checkID,
			  currentHostnameList
			  );
		    }
		catch (Error err1)
		    {
			// Any other Error is recorded as a crash rather than ending the run thread.
			logger.warning("Error " + err1.getMessage() + " in: " + checkID
			 + " on " + currentHostnameList);
			handleCrashedCheck(
			  check,
			  "Error",
			  err1,
			  checkID,
			  currentHostnameList
			  );
		    }
		long tFinal = new Date().getTime();
		deltaTime = tFinal - t0;
		logger.info("elapsed time for " + checkID + ": " + deltaTime + " on " + currentHostnameList);
		logger.info("Engine.evaluateCheck() -- END --.");
	    }



	private void logSkippedCheck(String checkID, String currentHostnameList, String message) {
		logger.info("skipping: " + checkID + " " + message);
		engineListener.checkSkipped( checkID, currentHostnameList, message);
	}
	
	
	// simple getters
	
	public ClusterDataSrc getSingleDataSrc()
		{
		// Always the first data source, fixed in the constructor.
		return this.singleDataSrc;
		} 


	public ClusterDataSrc getDataSrc(int index)
		{
		logger.finest("numInputs: " + numInputs);
		logger.finest("dataSrcs.length: " + dataSrcs.length);
		logger.info("dataSrcs["+index+"] -- ENTER -- ");
		// index must be 0 to numInputs-1, otherwise ArrayIndexOutOfBoundsException is thrown here.
		logger.info("dataSrcs["+index+"]: " + dataSrcs[index].getDataSrcName());
		return this.dataSrcs[index];
		} 


	public ClusterDataSrc[] getDataSrcs()
		{
		// Returns the Engine's own array, not a copy, so changes made by callers are seen by the
		// Engine.
		return this.dataSrcs;
		} 

	public int getNumInputs()
		{
		// Same value as getNumDataSrcs, which also logs it.
		return this.numInputs;
		} 
		
	public String toString()
		{
		return this.engineName;
		} 

	public String getEngineName()
		{
		logger.info("name: " + this.engineName);
		return this.engineName;
		} 

	// ===============================================
	public int getNumDataSrcs()
		{
		logger.info("numInputs: " + numInputs);
		return this.numInputs;
		} 
	
	public Properties getAuxData()
		{
		return this.auxData;
		}
	
	
	public void sendProgressMsg(String msg)
		{
			// Lets checks, which receive this Engine in init, send progress text to the listener.
			engineListener.progressMsg(msg);
		}
	}
