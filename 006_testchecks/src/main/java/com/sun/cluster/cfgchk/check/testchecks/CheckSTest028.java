/*
 * Exercises the data source's fetch methods and writes each result into the report, so that
 * caching can be checked in the logs. doCheck first reads the data source's own metadata. It then
 * fetches file, directory, package, OS, cluster and resource group data, calling each fetch twice,
 * and it walks every resource group down to its resources and their resource types. Each value is
 * logged and appended to reportOutput, which getAnalysis returns. The result is always a
 * violation, and every exception becomes a CheckExecutionException.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.fileObject.DirectoryListing;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test check: development tool for data gathering framework; always violated
 */

public class CheckSTest028 extends BasicCheck {

    /**
     * Report text built up by doCheck and returned by getAnalysis. Each step adds one tab-indented
     * line.
     */
    private StringBuffer reportOutput;

  /**
   *  Constructor sets basic check metadata
   */
    public CheckSTest028() {
	super();

	// Set only here and never reset in doCheck, so running the same instance again appends a
	// second set of results after the first.
	reportOutput = new StringBuffer("Data gethering exercise:\n");

	checkID = "STest028"; 
	severity = 6;

        version = "1.2";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3.x");
        keywords.add("whitebox test");
        keywords.add("test");
        
        problemStatement =
	    "Test check: Test data fetching methods that use the data cache. " +
	    "Violated in order to get output into report. " +
	    "See logs for caching evidence. " +
	    "Severity INFORMATION."; 

	// No auxData overrides

    }// ()

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster 3.x node.";
    }
    
    protected String assignCheckLogic() {
        return "Exercise all the DataSrc methods and internal cache";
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
	    logger.info(" STest028 output  START ========================");

	    // ============ DataSrc methods ===================================
	    String dataSrcName = getDataSrc().getDataSrcName();
	    // Each value is written both to the log and to the report, so the two can be compared
	    // against the cache evidence in the logs.
	    logger.info("getDataSrcName: " + dataSrcName);
	    reportOutput.append("\t getDataSrcName: "+ dataSrcName+ "\n");

	    String dataSrcVersion = getDataSrc().getDataSrcVersion();
	    logger.info("getDataSrcVersion: " + dataSrcVersion);
	    reportOutput.append("\t getDataSrcVersion: "+ dataSrcVersion+ "\n");

	    boolean dataSrcIsLive = getDataSrc().isLiveDataSource();
	    logger.info("isLiveDataSource:" + dataSrcIsLive);
	    reportOutput.append("\t isLiveDataSource: "+ dataSrcIsLive+ "\n");

	    String dataSrcSystemName = getDataSrc().getSystemName();
	    logger.info("getSystemName: " + dataSrcSystemName);
	    reportOutput.append("\t getSystemName: "+ dataSrcSystemName+ "\n");

	    // Each data fetch below is made twice: the first call fills the
	    // cache, the second one is expected to be served from it.

	    // filesystem
	    String fileName = "/etc/system";
	    getDataSrc().getTextFile(fileName);
	    TextFile tf  = getDataSrc().getTextFile(fileName);
	    logger.info("TextFile: " + tf.toString());
	    reportOutput.append("\t getTextFile: "+ fileName+ "\n");

	    fileName = "/etc/system";
	    getDataSrc().getFile(fileName);
	    // getFile returns a java.io.File. Only its existence is logged; the report records just
	    // the path that was requested.
	    File f = getDataSrc().getFile(fileName);
	    logger.info(fileName + ": f.exists: " + f.exists());
	    reportOutput.append("\t getFile: "+ fileName+ "\n");

	    // dirLister
	    String dirName = "/kernel";
	    String dirOpts = "-l";
	    // The directory and the option string are passed together to form the request, and the
	    // repeat call uses exactly the same pair.
	    getDataSrc().getDirectoryListing(dirName, dirOpts);
	    DirectoryListing dl = getDataSrc().getDirectoryListing(dirName, dirOpts);
	    logger.info("DirectoryListing: " + dl.toString());
	    reportOutput.append("\t getDirectoryListing: "+ dirName+ "\n");

	    // packages
	    String pkgName = "SUNWcacaort";
	    // Three package lookups are made, each called twice. The last name is expected not to be
	    // installed, so both the true and the false results get exercised.
	    getDataSrc().isPackageInstalled(pkgName);
	    boolean isInstalled = getDataSrc().isPackageInstalled(pkgName);
	    logger.info(pkgName + " is installed: " + isInstalled);
	    reportOutput.append("\t isPackageInstalled "+ pkgName+": " + isInstalled+ "\n");

	    pkgName = "VRTSvxvm";
	    getDataSrc().isPackageInstalled(pkgName);
	    isInstalled = getDataSrc().isPackageInstalled(pkgName);
	    logger.info(pkgName + " is installed: " + isInstalled);
	    reportOutput.append("\t isPackageInstalled "+ pkgName+": " + isInstalled+ "\n");
	    //one not installed
	    pkgName = "SUNWnoSuchPackage";
	    // Its result goes into the report too, so a false answer is visible there.
	    getDataSrc().isPackageInstalled(pkgName);
	    isInstalled = getDataSrc().isPackageInstalled(pkgName);
	    logger.info(pkgName + " is installed: " + isInstalled);
	    reportOutput.append("\t isPackageInstalled "+ pkgName+": " + isInstalled+ "\n");

	    // ============ OS information ========================
	    getDataSrc().getArchitecture();
	    // OS data is fetched the same way: a warm-up call whose result is discarded, then a call
	    // whose result is recorded.
	    String arch = getDataSrc().getArchitecture();
	    logger.info("arch: " + arch);
	    reportOutput.append("\t getArchitecture: "+ arch+ "\n");

	    getDataSrc().getOSVersionMajor();
	    int osMajor = getDataSrc().getOSVersionMajor();
	    logger.info("osMajor: " + osMajor);
	    reportOutput.append("\t getOSVersionMajor: "+ osMajor+ "\n");

	    // ============ cluster information ========================
	    getDataSrc().getNodeID();
	    String nodeid = getDataSrc().getNodeID();
	    logger.info("nodeid: " + nodeid);
	    reportOutput.append("\t getNodeID: "+ nodeid+ "\n");

	    getDataSrc().getClustername();
	    String clName = getDataSrc().getClustername();
	    logger.info("clName: " + clName);
	    reportOutput.append("\t getClustername: "+ clName+ "\n");

	    getDataSrc().getClusterVersion();
	    String clVersion = getDataSrc().getClusterVersion();
	    logger.info("clVersion: " + clVersion);
	    reportOutput.append("\t getClusterVersion: "+ clVersion+ "\n");

	    getDataSrc().isClusterMode(false);
	    // The same argument is passed both times, so the second call can be served from whatever
	    // the first one stored.
	    boolean mode = getDataSrc().isClusterMode(false);
	    logger.info("mode: " + mode);
	    reportOutput.append("\t isClusterMode: "+ mode+ "\n");

	    // ============ RGM ========================
            reportOutput.append ("\n\t ========== RGM =========\n");

	    // Array results are joined with ";" for the log and with a newline plus tabs for the
	    // report, so each name sits on its own indented line.
	    getDataSrc().getRegisteredRTNames();
	    String[] rtNames = getDataSrc().getRegisteredRTNames();
	    logger.info("rtNames: " + StringUtils.stringArrayToString(rtNames, ";"));
	    reportOutput.append("\t getRegisteredRTNames:\n\t\t"+
				StringUtils.stringArrayToString(rtNames, "\n\t\t")+ "\n");

	    getDataSrc().getRGNames();
	    String[] rgNames = getDataSrc().getRGNames();
	    logger.info("rgNames: " + StringUtils.stringArrayToString(rgNames, ";"));
	    reportOutput.append("\t getRGNames:\n\t\t"+
				StringUtils.stringArrayToString(rgNames, "\n\t\t")+ "\n");

	    // Walks each resource group. It fetches the group's nodelist (twice) and its resource
	    // names, then the resource type of each resource. An empty group list skips the loop
	    // entirely and leaves only the summary lines.
	    for (int i = 0; i < rgNames.length; i++) 	{
		// getNodelist
		reportOutput.append("\n\t\t =====  details for RG: "+rgNames[i] + "\n");
		getDataSrc().getRGNodelist(rgNames[i]);
		String[] nodelist = getDataSrc().getRGNodelist(rgNames[i]);
		logger.info("nodelist: " + StringUtils.stringArrayToString(nodelist, ";"));
		reportOutput.append("\t\t nodelist for: "+ rgNames[i] +": " +
		    StringUtils.stringArrayToString(nodelist, ";")+ "\n");
		// getRSNames
		String[] rsNames = getDataSrc().getRSNames(rgNames[i]);
		// Unlike the other fetches, the resource names are requested only once per group.
		logger.info("rsNames for: " + rgNames[i] + ": " +
			    StringUtils.stringArrayToString(rsNames, ";"));
		reportOutput.append("\t\t rsNames for: "+ rgNames[i] +":\n\t\t\t" +
				    StringUtils.stringArrayToString(rsNames, "\n\t\t\t")+ "\n");
		// getRTName
		for (int j = 0; j < rsNames.length; j++) {
		    // The resource type is looked up by the resource and group pair, because a resource
		    // name is resolved within its group.
		    getDataSrc().getRTName(rsNames[j], rgNames[i]);
		    String rtName = getDataSrc().getRTName(rsNames[j], rgNames[i]);
		    logger.info("rtName for: " + rgNames[i] + "/" + rsNames[j] + ": " +  rtName);
		    reportOutput.append("\t\t\t rtName for: "+ rgNames[i] + "/" + rsNames[j] + ": " + rtName + "\n");
		}
	    }
	    	
	    logger.info(" STest028 output  END ==========================");
	    // The end marker shows in the report that the walk finished, as opposed to stopping at an
	    // exception.
	    reportOutput.append ("\t STest028 output  END ");

        } catch (DataException de) {
	    // Each failure is logged with its stack trace and rethrown as CheckExecutionException, so
	    // a partial report never stands as a result.
	    logger.severe("DataException: " + de);
	    LoggerUtils.exception("CheckSTest028.doCheck() DataException", de, logger);
	    throw new CheckExecutionException(de);
        } catch (FileNotFoundException fe) {
	    // This clause has to come before the IOException one, because FileNotFoundException is its
	    // subclass and Java would reject the later clause as unreachable.
	    logger.severe("FileNotFoundException: " + fe);
	    LoggerUtils.exception("CheckSTest028.doCheck() FileNotFoundException", fe, logger);
	    throw new CheckExecutionException(fe);
        } catch (IOException ioe) {
	    logger.severe("IOException: " + ioe);
	    LoggerUtils.exception("CheckSTest028.doCheck() IOException", ioe, logger);
	    throw new CheckExecutionException(ioe);
	} catch (Exception ex) {
	    // Anything else, such as a runtime failure in one of the fetches, is wrapped the same way.
	    logger.severe("Exception: " + ex);
	    LoggerUtils.exception("CheckSTest028.doCheck() Exception", ex, logger);
	    throw new CheckExecutionException(ex);
	}// catch

	// passes is never set to true, so every run that completes is reported as violated.
	logger.info("passes: "+ passes);
	logger.info("-- EXIT --");
	return passes;
    }// doCheck() 


}// end class
