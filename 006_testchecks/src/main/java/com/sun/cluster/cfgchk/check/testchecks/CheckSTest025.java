/*
 * Defines a single-node test check whose outcome depends on the data source. On a live source it
 * touches no file and passes. On any other source it asks for a text file at a fixed path and
 * reports insufficient data when that read throws FileNotFoundException. Other failures are logged
 * and rethrown as CheckExecutionException, and the text getters echo the check ID.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class tests the behaviour of a Check. 
 * It will produce insufficientData on an explorer archive
 * when the requested file is not in the archive.
 * 
 * 
 */
public class CheckSTest025 extends BasicCheck {

    public CheckSTest025() {
        super();
        checkID = "STest025";
        severity = 1;
        version = "1.2";
        revisionDate = "09/12/08";
        keywords.add("SunCluster3.x");
        keywords.add("whitebox test");
	keywords.add("test");
        problemStatement = "Test check: Live data src: passes. " +
            "Explorer data src: insufficient data";
    }

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }

    protected String assignCheckLogic() {
        return "exercise file not found in explorer archive";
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
        return true;
    }

    public boolean doCheck()
	    throws CheckExecutionException {
        logger.info("-- ENTER --");
        // Starts true so that a live source, which skips the file read, passes.
        boolean passes = true;
	    
	try {
	    // Only non-live sources attempt the read; if such a source does return the file, passes
	    // stays true.
	    if (!getDataSrc().isLiveDataSource()) {
		// only trigger this condition for explorer data src
		getDataSrc().getTextFile("/file/not/found");
	    }
		    
	} catch (DataException e) {
	    logger.severe("DataException: " + e);
	    LoggerUtils.exception("CheckSTest025.doCheck() DataException", e, logger);
	    throw new CheckExecutionException(e);
	} catch (FileNotFoundException e) {
	    // This is the expected path, and the handler sits before the IOException one because
	    // FileNotFoundException is its subclass.
	    logger.severe("FileNotFoundException: " + e);
	    logger.info("as expected... " +
		    "CheckSTest025.doCheck() FileNotFoundException" + e);
	    // The exception message becomes the insufficient-data text, and clearing passes makes the
	    // check return false.
	    setInsufficientDataMsg(e.getMessage());
	    passes = false;
	} catch (IOException e) {
	    logger.severe("IOException: " + e);
	    LoggerUtils.exception("CheckSTest025.doCheck() IOException", e, logger);
	    throw new CheckExecutionException(e);
	}  catch (Exception e) {
	    // Catch-all, so any other failure, including runtime exceptions, leaves as a
	    // CheckExecutionException wrapping the cause.
	    logger.severe("Exception: " + e);
	    LoggerUtils.exception("CheckSTest025.doCheck() Exception", e, logger);
	    throw new CheckExecutionException(e);
	}
                
        logger.info("passes: " + passes);
        logger.info("-- EXIT --");
        // True for live sources or when the file was found; false only after the
        // FileNotFoundException path.
        return passes;
    }

}
