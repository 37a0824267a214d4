/*
 * Loads this node's vfstab from the data source and lists its entries in the report, always ending
 * as a violation so that the listing appears. Any informational message produced while parsing is
 * shown in the report. A non-empty message is also passed on to the check's own informational
 * message. Errors become a CheckExecutionException.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.dataObject.VfstabEntry;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

public class CheckSTestXXX extends BasicCheck {

    /**
     * Listing returned by getAnalysis. It is appended to on each run and never cleared.
     */
    private StringBuffer reportOutput;

  /**
   *  Constructor sets basic check metadata
   */
    public CheckSTestXXX() {
        super();
            
	reportOutput = new StringBuffer("Data gethering exercise:\n");
	
	checkID = "STestXXX"; 
	severity = 6;

        version = "1.1";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3.x");
        keywords.add("whitebox test");
        keywords.add("test");
        
        problemStatement =
	    "Test check: development tool for data processing. " +
	    "Violated in order to get output into report. " +
	    "Severity INFORMATION."; 

    }// ()

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }
    
    protected String assignCheckLogic() {
        return "Development aid.";
    }
    
    public String getAnalysis() {
        return reportOutput.toString();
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

	boolean passes = false;

	try {
	    
	    reportOutput.append ("\n\n\t STestXXX output  START \n");

	    Vfstab 		 vfstab = null;
	    VfstabEntry[]        vfstabArray = null;
	    String		 nodename = null;
	    
	    nodename = getNodename();
	    logger.info("loading Vfstab for "+ nodename);
	    // The vfstab is fetched for the node this check is running against, taken from
	    // getNodename.
	    vfstab = getDataSrc().getVfstab(nodename);
	    
	    vfstabArray = vfstab.getEntries();
	    
	    // Is there an infoMessage from processing?
	    String infoMsg = vfstab.getInfoMessage();
	    // The message is bracketed so the report shows the difference between an empty message
	    // (">><<") and a null one (">>null<<").
	    reportOutput.append("\t infoMsg: >>"+ infoMsg +"<<\n");
	    // Only a non-null, non-empty message is forwarded, so an empty parse message adds nothing
	    // to the check's informational output.
	    if (infoMsg != null && !infoMsg.equals("")) {
		appendInfoMsg(infoMsg); 
		logger.info("infoMessage from load vfstab: "+ infoMsg);
	    }
	    
	    VfstabEntry curEntry = null;
	    
	    for (int i = 0; i < vfstabArray.length; i++) {
		curEntry = vfstabArray[i];
		// Null slots in the entry array are skipped; each remaining entry is written on its own
		// line using its toString form.
		if (curEntry != null) 	    reportOutput.append("\t"+ curEntry.toString() + "\n");
	    }
	    logger.info("\n STestXXX output  END ======================\n");
	    reportOutput.append ("\t STestXXX output  END ");
	} catch (DataException de) {
	    logger.severe("DataException: " + de);
	    LoggerUtils.exception("DataException", de, logger);
	    throw new CheckExecutionException(de);
	} catch (Exception ex) {
	    logger.severe("Exception: " + ex);
	    LoggerUtils.exception("Exception", ex, logger);
	    throw new CheckExecutionException(ex);
	}// catch

	logger.info("passes: "+ passes);
	logger.info("-- EXIT --");
	// passes stays false on every completed run, so the vfstab listing is always reported.
	return passes;
    }// doCheck() 
    
}// end class
