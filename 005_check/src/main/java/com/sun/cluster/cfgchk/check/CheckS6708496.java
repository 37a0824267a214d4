/*
 * Verifies on SPARC nodes that the OBP variable local-mac-address? is true, by running eeprom on
 * the node and reading its output. isApplicable asks the data source for the architecture. doCheck
 * parses the command output and passes only when the value is "true".
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.Utils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.util.StringTokenizer;

public class CheckS6708496 extends BasicCheck {

	public CheckS6708496() {
		super();
		checkID = "S6708496";
		severity = 3;
		version = "1.3";
		revisionDate = "09/12/08";

		keywords.add("SunCluster3");
		keywords.add("single");
		keywords.add("eeprom");
		keywords.add("installtime");

		problemStatement = "Cluster node (3.1 or later) OpenBoot Prom (OBP) has local-mac-address? variable set to 'false'.";
	}


	protected String assignApplicabilityLogic() {
		return "Applicable to SPARC architecture only.";
	}

	/*
	 * this check's logic runs the 'eeprom' system command and reads its output.
	*/
	protected String assignCheckLogic() {
		return "Exec \'eeprom\' command and test output for "
			+"\'local-mac-address?=[word]\'. If [word] is not equal to \'false,\' the check fails.";
	}

	public String getAnalysis() {
		return "Starting with version 3.1 of Sun Cluster local-mac-address? must be"
			+ " set to \'true.\' Proper operation of the public networks"
			+ " depends on each interface having a different MAC address.";
	}

	public String getRecommendations() {
		return "Change the local-mac-address? variable to true:\n" +
			"\t1) From the OBP (ok> prompt):\n" +
			"\t\tok> setenv local-mac-address? true\n" +
			"\t\tok> reset\n" +
			"\t2) Or as root:\n" +
			"\t\t# /usr/sbin/eeprom local-mac-address?=true\n" +
			"\t\t# init 0\n" +
			"\t\tok> reset";
	}

	/**
	 * Applicability depends only on the architecture string, compared without regard to case. A
	 * failure to fetch it, including a null result, ends as CheckExecutionException.
	 */
	public boolean isApplicable() throws CheckExecutionException {
        int ii = 0;
		logger.info("-- ENTER --");
		boolean applies = false;
 		String arch = null;

		try {
			arch = getDataSrc().getArchitecture();
			logger.info("arch: " + arch);
			applies = arch.equalsIgnoreCase("sparc");
			logger.info("applicable: " + applies);
		} catch (Exception ex) {
    		logger.warning("Exception: " + ex);
    		throw new CheckExecutionException(ex);
		}
		return applies;
	}

	public boolean doCheck() throws CheckExecutionException {
		logger.info("-- ENTER --");
		boolean passes = false;
		String[] argvals = new String[1];
		argvals[0] = "/usr/sbin/eeprom";	// no args required
		String[] stdout = null;

		try {
			try {
				// The command runs on the node named by getNodename, and its output comes back one
				// line per array element.
				stdout = Utils.runCommandStrArray(getNodename(), argvals, false);
				boolean foundTarget = false;
				String value = null;
				for (int i=0; i < stdout.length; i++) {
					if (stdout[i].startsWith("local-mac-address?")) {
						foundTarget = true;
						value = stdout[i];
						logger.info("matched target key: " + value);
						StringTokenizer st = new StringTokenizer(value, "=");
						// A line must split on '=' into exactly two parts; otherwise foundTarget
						// is cleared below and the scan goes on to later lines.
						if (st.countTokens() == 2) {
							st.nextToken();
							value = st.nextToken();
							logger.info("value: " + value);
							break; // out of for loop
						} else {
							logger.info("Incorrect token count: " + value);
						}
						foundTarget = false;
					}
				}
				// Having no well-formed local-mac-address? line is fatal. This exception, like the
				// DataException below, is caught by the outer handler and wrapped again.
				if (!foundTarget) {
					String str = "Fatal: failed to find local-mac-address? value in eeprom output.";
					logger.info(str);
					throw new CheckExecutionException(str);
				}
				// The comparison ignores case, so "TRUE" passes, while "false" or any other word
				// leaves passes false.
				if (value.equalsIgnoreCase("true")) {
					passes = true;
				}
			} catch (DataException dux) {
				logger.info("DataException: " + dux);
				throw new CheckExecutionException(dux);
			}
		} catch (Exception ex) {
   			logger.warning("Exception: " + ex.getMessage());
   			LoggerUtils.exception("Exception", ex, logger);
			throw new CheckExecutionException(ex);
		}

		logger.info("-- EXIT passes: " + passes);
		return passes;
	}
}
