/*
 * Fails when the node's installed physical memory, read from "/usr/sbin/prtconf -v" output, is
 * below a minimum. The minimum comes from auxiliary data under the key "S6708638.minMem" and falls
 * back to 512 MB. doCheck fills installedMemory and minMemory, which getAnalysis quotes, so the
 * analysis reads correctly only after doCheck.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.util.StringTokenizer;

/**
 * Low memory 
 */
public class CheckS6708638 extends BasicCheck {

    /**
     * Stays 0 until doCheck parses a valid size. If a later parse fails, it keeps whatever value
     * it last had.
     */
    private int installedMemory = 0;
    /**
     * Reported by getAnalysis; doCheck overwrites it on every run before comparing.
     */
    private int minMemory = 512;
      
    public CheckS6708638() {
        super();  // NOTE: child class constructors should always call super() 
     
        checkID = "S6708638"; 
        severity = 3;
       
        version = "1.2";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3");
        keywords.add("single");
        keywords.add("installtime");
 
        problemStatement = "Node does has insufficient physical memory.";
        
    }
 
    protected String assignApplicabilityLogic() {
            return "Always applies to Sun Cluster nodes.";
    }
     
    protected String assignCheckLogic() {
            
        return "Get installed memory from third word of second line of '/usr/bin/prtconf -v'. "
            + "If less than minimum required, the check is violated. "
            + "Miminum requirement obtained from the auxillary data file: /usr/cluster/lib/cfgchk/cfgchk_aux.dat, keyed to this check ID.";
    }
     
    // Set analysis in a paragraph or maybe several paragraphs.
    public String getAnalysis()  {

        return "" + installedMemory + " MB of memory is installed on this node. "
            + "Starting with 3.0, Sun Cluster requires a minimum of " + minMemory + " MB of physical memory in each node. "
            + "The minimum physical memory resource requirements per node include: 128 MB for the Solaris Operating Environment + 128 MB for Sun Cluster. "
            + "Additional memory required for various Data Services.";

    }

    // Set recommendations in a paragraph or maybe several paragraphs.
    public String getRecommendations()  {
    
        return "Add enough memory to this node to bring its physical memory up to the minimum required level.";
    }


    public boolean isApplicable() throws CheckExecutionException {

        logger.info("isApplicable() -- ENTER --");

        // Applies unconditionally, and nothing about the data source is tested.
        return true;

    }
    
    public boolean doCheck() throws CheckExecutionException {
        logger.info("-- ENTER --");

	// Starts false, so any path that does not reach a parsed comparison, such as an unexpected
	// token count, reports a violation.
	boolean passes = false;

        int defaultMinMemory = 512;
        String defaultMinMemoryStr = "" + defaultMinMemory;

	try {
		String minMemoryStr = getAuxDataValue(checkID + ".minMem");
		logger.info("minMemoryStr:  " + minMemoryStr);
		if (minMemoryStr == null) minMemoryStr = defaultMinMemoryStr;
		// Reset to the default before parsing, so a bad aux value leaves 512. Integer.decode
		// accepts hex and leading-zero octal: "0x200" gives 512 and "0400" gives 256.
		minMemory = defaultMinMemory;
		try {
			minMemory = Integer.decode(minMemoryStr).intValue();
		} catch (NumberFormatException nfe) {
			logger.info("Invalid value: " + minMemoryStr);
		}
		logger.info("minMemory:  " + minMemory);

		// second line of prtconf output holds the memory size
		String cmd[] = { "/usr/sbin/prtconf", "-v" };
		// Index 1 is the second output line. Output with fewer than two lines throws, and the
		// general catch below wraps that in CheckExecutionException.
		String s = getDataSrc().runCommandStrArray(cmd)[1];
		logger.info("memLine: " + s);
		StringTokenizer st = new StringTokenizer(s);
		int count = st.countTokens();
		// Only a line of exactly four tokens is parsed, and its third token is taken as megabytes.
		// For example, "Memory size: 1024 Megabytes" yields 1024, which passes against 512.
		if (count == 4) {
			st.nextToken();
			st.nextToken();
			String strValue = st.nextToken();
			logger.info("strValue: " + strValue);
			try {
				// A token that decode rejects counts as a violation, not as an execution error.
				Integer iv = Integer.decode(strValue);
				installedMemory = iv.intValue();
				if (installedMemory < minMemory) {
					logger.info("Value too small: " + iv);
					passes = false;
				} else {
					logger.info("Value good: " + iv);
					passes = true;
				}

			} catch (NumberFormatException nfe) {
				logger.info("Invalid value: " + strValue);
				passes = false;
			}
			
		} else {
			logger.info("Incorrect token count: " + s);
		}
        
	} catch(DataException de) {
		logger.warning("DataException: " + de);
		LoggerUtils.exception("DataException", de, logger);
		throw new CheckExecutionException(de);
            
	} catch(Exception e) {
		logger.warning("Exception: " + e);
		LoggerUtils.exception("Exception", e, logger);
		throw new CheckExecutionException(e);
	}
        
	return passes;
    }
}
