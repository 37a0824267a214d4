/*
 * Decides whether /etc/system sets rpcmod:svc_default_stksize to at least 0x6000. doCheck clears
 * two flags, finds the first non-comment line naming the parameter and parses its value. It sets
 * missing or misconfigured to describe any failure, and getAnalysis reads those flags afterwards
 * to pick its wording. A file that cannot be obtained is reported as insufficient data with a
 * false result rather than as an error.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

public class CheckS6708479 extends BasicCheck {

    /**
     * Set when no non-comment line names the parameter; read by getAnalysis.
     */
    private boolean missing = false;
    /**
     * Set when the line exists but its format or value is rejected.
     */
    private boolean misconfigured = false;

	public CheckS6708479() {
		super();
		checkID = "S6708479";
		severity = 1;
		version = "1.2";
		revisionDate = "09/12/08";

		keywords.add("SunCluster3");
		keywords.add("single");
		keywords.add("/etc/system");
		keywords.add("svc_default_stksize");

		problemStatement = "The /etc/system rpcmod:svc_default_stksize parameter is missing or has an incorrect value for Sun Cluster.";
	}


	protected String assignApplicabilityLogic() {
		return "Always applies to Sun Cluster nodes.";
	}

	protected String assignCheckLogic() {
		return "Search /etc/system for the \"rpcmod:svc_default_stksize\" entry."
			+ " If the entry is missing or the value is less than 0x6000,"
			+ " this check is violated.";
	}

	/**
	 * Starts from a general wording, which is used when neither flag is set, for example after the
	 * file could not be read. misconfigured is tested last, so its wording wins.
	 */
	public String getAnalysis() {
		String state = "missing or misconfigured for Sun Cluster";

		if (missing) {
			state = "is missing";
		}
		if (misconfigured) {
			state = "has an incorrect value for Sun Cluster";
		}
		return "The /etc/system rpcmod:svc_default_stksize parameter " + state
			+ ". This affects the stack size used by many Sun Cluster kernel"
			+ " threads. If the kernel stack size is too small, stack overflows"
			+ " might occur which could result in system panics or drops to the"
			+ " OBP prompt.";
	}

	public String getRecommendations() {
		return "Set the rpcmod:svc_default_stksize parameter in /etc/system to 0x6000"
			+ " (\'set rpcmod:svc_default_stksize=0x6000\').";
	}

	public boolean isApplicable() throws CheckExecutionException {
		logger.info("isApplicable() -- ENTER --");
		return true; // always applies to Sun Cluster nodes
	}

	public boolean doCheck() throws CheckExecutionException {
        logger.info("-- ENTER --");
        // Starts false and is set true only on the path where a value is decoded and found to be
        // in range.
        boolean passes = false;
        // Flags are cleared on each run so that results from an earlier run do not carry into
        // getAnalysis.
        missing = false;
        misconfigured = false;

		try {
            String fileName = "/etc/system";
            logger.info("-- ENTER 1 --");
			TextFile tf = getDataSrc().getTextFile(fileName);
            logger.info("-- ENTER 2 --");
            // A null file is turned into FileNotFoundException so that it takes the
            // insufficient-data path at the end of the method.
            if (tf == null) {
                logger.info("Got null tf: throwing FNFEx");
                throw new FileNotFoundException("Null TextFile for " + fileName);
            }
            logger.info("Got non-null tf for " + fileName);
            String key = "rpcmod:svc_default_stksize";
            // The first line with the key that is not a comment ('*') is the entry.
            String line = null;
            String[] lines = tf.getLines();
            // The loop stops at the first hit. The key is matched anywhere in the line, and a line
            // counts as a comment only if its trimmed text starts with '*'.
            for (int i = 0; line == null && i < lines.length; i++) {
                if (lines[i].indexOf(key) != -1 && !lines[i].trim().startsWith("*")) {
                    line = lines[i];
                }
            }
            if (line != null) { // match found
                logger.info("line found: " + line);
                // check the two-token format: 'set key=num', and that num >= 0x6000
                StringTokenizer st = new StringTokenizer(line);

                // Whitespace tokens are expected to be "set" and "key=value", so a line with a
                // single word is rejected.
                if (st.countTokens() < 2) {
                    logger.info("< 2 tokens in line: " + line);
                    misconfigured = true;
                    passes = false;
                } else {
                    // The first word is skipped without being checked.
                    st.nextToken();
                    String word2 = st.nextToken();
                    logger.info("Considering word: " + word2);
                    // Example: "set rpcmod:svc_default_stksize=0x6000" gives the word
                    // "rpcmod:svc_default_stksize=0x6000", whose second '='-token is "0x6000". A
                    // spaced form such as "set rpcmod:svc_default_stksize = 0x6000" leaves only
                    // the key in this word, so it is rejected as misconfigured.
                    st = new StringTokenizer(word2, "=");
                    if (st.countTokens() < 2) {
                        logger.info("< 2 tokens in word: " + word2);
                        misconfigured = true;
                        passes = false;
                    } else {
                        st.nextToken();
                        word2 = st.nextToken();
                        logger.info("Considering word 2: " + word2);
                        // convert num to int and test range
                        try {
                            // Integer.decode accepts decimal, 0x or # hex and leading-zero octal.
                            // Since 0x6000 is 24576, a value of 0x4000 (16384) fails and 0x8000
                            // passes.
                            int i = Integer.decode(word2).intValue();
                            if ( i < 0x6000) {
                                logger.info("Value too small: " + word2);
                                misconfigured = true;
                                passes = false;
                            } else {
                                logger.info("Value good: " + word2);
                                passes = true;
                            }
                        } catch (NumberFormatException nfe) {
                            logger.info("Invalid value: " + word2);
                            misconfigured = true;
                            passes = false;
                        }
                    }
                }

            } else {
                logger.info("line not found; check fails");
                missing = true;
                passes = false;
            }

		} catch (FileNotFoundException fnfe) {
 			logger.warning("FileNotFoundException: " + fnfe.getMessage());
            setInsufficientDataMsg(fnfe.getMessage());
            passes = false;
		} catch (IOException iox) {
            logger.warning("IOException: " + iox.getMessage());
            LoggerUtils.exception("IOException", iox, logger);
			throw new CheckExecutionException(iox);
		} catch (Exception ex) {
            logger.warning("Exception: " + ex.getMessage());
            LoggerUtils.exception("Exception", ex, logger);
			throw new CheckExecutionException(ex);
		}

		logger.info("-- EXIT passes: " + passes);
		return passes;
	}
}
