/*
 * Defines a multi-node test check that walks every data source the base class supplies and calls
 * its data-gathering accessors. Each result is recorded both in the log and in a shared text
 * buffer. doCheck fills that buffer and getAnalysis later returns it, so the analysis holds
 * gathered data only after doCheck has run. A completed run always reports a violation so that the
 * gathered text reaches the report; any failure while gathering is logged and rethrown as a
 * CheckExecutionException.
 */
package com.sun.cluster.cfgchk.check.testchecks;

import com.sun.cluster.cfgchk.BasicCheckMultiNode;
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
 * This class tests the behaviour of a BasicCheckMultiNode. 
 * It exercises the various DataSrc interfaces.
 * Returns Always false so that report is generated.
 *
 */
public class CheckMTest051 extends BasicCheckMultiNode {

	/**
	 * Accumulates the report text for all data sources. It is created once in the constructor and
	 * only ever appended to, so a second doCheck on the same instance adds a second copy after the
	 * first.
	 */
	private StringBuffer reportOutput;

	public CheckMTest051() {
		super();
		reportOutput = new StringBuffer("Data gethering exercise:\n");
		checkID = "MTest051";
		severity = 6;
		version = "1.2";
		revisionDate = "09/12/08";
		keywords.add("SunCluster3.x");
		keywords.add("whitebox test");
		keywords.add("test");
		problemStatement = "Test check: Multi-node test data fetching methods " +
		"that use the cache." +
				" Violation to get results into report." +
				" Severity INFORMATION.";
	}

	protected String assignApplicabilityLogic() {
		return "Always applies to Sun Cluster 3.x node.";
	}

	@Override
	protected String assignCheckLogic() {
		return "on each data src: exercise all the DataSrc methods";
	}

	@Override
	public String getAnalysis() {
		// Returns everything doCheck has appended so far; before doCheck it holds only the opening
		// header line.
		return reportOutput.toString();
	}

	@Override
	public String getRecommendations() {
		return checkID;
	}

	@Override
	public boolean isApplicable() throws CheckExecutionException {
		logger.info("isApplicable() -- ENTER --");
		return super.isApplicable();
	}

	public boolean doCheck() throws CheckExecutionException {
		logger.info("-- ENTER --");
		// Stays false on every normal completion; the method's only other outcome is a thrown
		// CheckExecutionException.
		boolean passes = false;

		try {
			// Visits data sources 0 through getNumInputs()-1; with zero inputs the body never runs
			// and the report holds only the header.
			for (int inputIndex = 0; inputIndex < getNumInputs(); inputIndex++) {
				logger.info(" STest051 output " +
						" START for DataSrc: " + inputIndex +
						"  =================");

				String s;
				boolean b;
				String s2;
				int i;

				s = getDataSrc(inputIndex).getDataSrcName();
				logger.info("getDataSrcName: " + s);
				reportOutput.append("\t getDataSrcName: " +
						s + "\n");

				s = getDataSrc(inputIndex).getDataSrcVersion();
				logger.info("getDataSrcVersion: " + s);
				reportOutput.append("\t getDataSrcVersion: " +
						s + "\n");

				b = getDataSrc(inputIndex).isLiveDataSource();
				logger.info("isLiveDataSource:" + b);
				reportOutput.append("\t isLiveDataSource: " +
						b + "\n");

				s = getDataSrc(inputIndex).getSystemName();
				logger.info("getSystemName: " + s);
				reportOutput.append("\t getSystemName: " +
						s + "\n");

				// FILESYSTEM ACCESS
				String fp = "/etc/system";
				// From here on, each accessor is called twice in a row with the same arguments and
				// only the second result is kept. This exercises a repeated lookup of the same
				// data, matching the problem statement's cache wording.
				getDataSrc(inputIndex).getTextFile(fp);
				TextFile tf = getDataSrc(inputIndex).getTextFile(fp);
				logger.info("TextFile: " + tf.toString());
				reportOutput.append("\t getTextFile: " + fp + "\n");

				getDataSrc(inputIndex).getFile(fp);
				File f = getDataSrc(inputIndex).getFile(fp);
				// Only the existence flag is logged; the report line records just the path, not
				// the result.
				logger.info(fp + ": f.exists: " + f.exists());
				reportOutput.append("\t getFile: " + fp + "\n");

				String dp = "/kernel";
				String opts = "-l";
				// Requests the /kernel listing with the -l option; as with the files, the report
				// records only the directory path and the full listing goes to the log.
				getDataSrc(inputIndex).getDirectoryListing(dp, opts);
				DirectoryListing dl =
				getDataSrc(inputIndex).getDirectoryListing(dp, opts);
				logger.info("DirectoryListing: " + dl.toString());
				reportOutput.append("\t getDirectoryListing: " + dp + "\n");

				String packageName;
				packageName = "SUNWcacaort";
				// Three package queries follow, each recording its installed flag in both the log
				// and the report.
				getDataSrc(inputIndex).isPackageInstalled(packageName);
				b = getDataSrc(inputIndex).isPackageInstalled(packageName);
				logger.info(packageName + " is installed: " + b);
				reportOutput.append("\t isPackageInstalled " + packageName + ": " + b + "\n");

				packageName = "VRTSvxvm";
				getDataSrc(inputIndex).isPackageInstalled(packageName);
				b = getDataSrc(inputIndex).isPackageInstalled(packageName);
				logger.info(packageName + " is installed: " + b);
				reportOutput.append("\t isPackageInstalled " + packageName + ": " + b + "\n");

				packageName = "SUNWnoSuchPackage";
				getDataSrc(inputIndex).isPackageInstalled(packageName);
				b = getDataSrc(inputIndex).isPackageInstalled(packageName);
				logger.info(packageName + " is installed: " + b);
				reportOutput.append("\t isPackageInstalled " + packageName + ": " + b + "\n");

				getDataSrc(inputIndex).getArchitecture();
				s = getDataSrc(inputIndex).getArchitecture();
				logger.info("arch: " + s);
				reportOutput.append("\t getArchitecture: " + s + "\n");

				getDataSrc(inputIndex).getOSVersionMajor();
				i = getDataSrc(inputIndex).getOSVersionMajor();
				logger.info("osMajor: " + i);
				reportOutput.append("\t getOSVersionMajor: " + i + "\n");

				getDataSrc(inputIndex).getNodeID();
				s = getDataSrc(inputIndex).getNodeID();
				logger.info("nodeid: " + s);
				reportOutput.append("\t getNodeID: " + s + "\n");

				getDataSrc(inputIndex).getClustername();
				s = getDataSrc(inputIndex).getClustername();
				logger.info("clName: " + s);
				reportOutput.append("\t getClustername: " + s + "\n");

				getDataSrc(inputIndex).getClusterVersion();
				s = getDataSrc(inputIndex).getClusterVersion();
				logger.info("clVersion: " + s);
				reportOutput.append("\t getClusterVersion: " + s + "\n");

				getDataSrc(inputIndex).isClusterMode(false);
				b = getDataSrc(inputIndex).isClusterMode(false);
				logger.info("isClusterMode: " + b);
				reportOutput.append("\t isClusterMode: " + b + "\n");

				// Starts the resource-group section; the loop below nests resource lookups inside
				// each group.
				reportOutput.append("\n\t ======= RGM ======\n");

				getDataSrc(inputIndex).getRegisteredRTNames();
				String[] rtNames = getDataSrc(inputIndex).getRegisteredRTNames();
				logger.info("rtNames: " + StringUtils.stringArrayToString(rtNames, ";"));
				// Joins the names with a newline plus two tabs so each type lands on its own
				// indented report line, while the log copy uses semicolons. For example, names A
				// and B give A, newline, two tabs, B.
				reportOutput.append("\t getRegisteredRTNames:\n\t\t" + StringUtils.stringArrayToString(rtNames, "\n\t\t") + "\n");

				getDataSrc(inputIndex).getRGNames();
				String[] rgNames = getDataSrc(inputIndex).getRGNames();
				logger.info("rgNames: " + StringUtils.stringArrayToString(rgNames, ";"));
				reportOutput.append("\t getRGNames:\n\t\t" + StringUtils.stringArrayToString(rgNames, "\n\t\t") + "\n");

				// For each group, records its node list and resource names, then the resource type
				// of each resource; an empty name array leaves that level with no entries.
				for (int rgIndex = 0; rgIndex < rgNames.length; rgIndex++) {
					logger.info("=====  details for RG: " + rgNames[rgIndex] + "\n");
					reportOutput.append("\n\t\t =====  details for RG: " + rgNames[rgIndex] + "\n");

					getDataSrc(inputIndex).getRGNodelist(rgNames[rgIndex]);
					String[] nodelist = getDataSrc(inputIndex).getRGNodelist(rgNames[rgIndex]);
					logger.info("nodelist: " + StringUtils.stringArrayToString(nodelist, ";"));
					reportOutput.append("\t\t nodelist for: " + rgNames[rgIndex] + ": " + StringUtils.stringArrayToString(nodelist, ";") + "\n");

					// Unlike the surrounding accessors, this one is called only once per group.
					String[] rsNames = getDataSrc(inputIndex).getRSNames(rgNames[rgIndex]);
					logger.info("rsNames for: " + rgNames[rgIndex] + ": " + StringUtils.stringArrayToString(rsNames, ";"));
					reportOutput.append("\t\t rsNames for: " + rgNames[rgIndex] + ":\n\t\t\t" + StringUtils.stringArrayToString(rsNames, "\n\t\t\t") + "\n");

					for (int rsIndex = 0; rsIndex < rsNames.length; rsIndex++) {
						// The resource type lookup needs both the resource name and the name of
						// its group.
						getDataSrc(inputIndex).getRTName(rsNames[rsIndex], rgNames[rgIndex]);
						s2 = getDataSrc(inputIndex).getRTName(rsNames[rsIndex], rgNames[rgIndex]);
						logger.info("rtName for: " + rgNames[rgIndex] + "/" + rsNames[rsIndex] + ": " + s2);
						reportOutput.append("\t\t\t rtName for: " + rgNames[rgIndex] + "/" + rsNames[rsIndex] + ": " + s2 + "\n");
					}

				}
				logger.info(" STest051 output " +
						" END for DataSrc: " + inputIndex +
						"  =================");
			}

		} catch (DataException e) {
			logger.severe("DataException: " + e);
			LoggerUtils.exception("CheckSTest051.doCheck() DataException", e, logger);
			throw new CheckExecutionException(e);
		} catch (FileNotFoundException e) {
			// This handler must precede the IOException one, since FileNotFoundException is a
			// subclass and Java rejects a catch that can never be reached.
			logger.severe("FileNotFoundException: " + e);
			LoggerUtils.exception("CheckSTest051.doCheck() FileNotFoundException", e, logger);
			throw new CheckExecutionException(e);
		} catch (IOException e) {
			logger.severe("IOException: " + e);
			LoggerUtils.exception("CheckSTest051.doCheck() IOException", e, logger);
			throw new CheckExecutionException(e);
		} catch (Exception e) {
			// Catch-all for anything else, including runtime exceptions, so every failure leaves
			// doCheck as a CheckExecutionException wrapping the cause.
			logger.severe("Exception: " + e);
			LoggerUtils.exception("CheckSTest051.doCheck() Exception", e, logger);
			throw new CheckExecutionException(e);
		}

		logger.info("passes: " + passes);
		logger.info("-- EXIT --");
		// Reached only after every data source was gathered without an exception, and then always
		// returns false.
		return passes;
	}
}
