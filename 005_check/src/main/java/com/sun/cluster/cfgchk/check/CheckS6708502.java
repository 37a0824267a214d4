/*
 * Fails when a process in the real-time scheduling class runs on the node without being listed as
 * allowed. doCheck reads the allowed names from auxiliary data keyed "S6708502.rtproc", runs ps
 * -acefl through the data source and reads fields from fixed column positions of each line.
 * Processes owned by oracle or crs are let through without a lookup. Any other real-time process
 * not found in the list is recorded as "pid name" for getAnalysis, which therefore reports
 * findings only after doCheck has run.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.util.ArrayList;

public class CheckS6708502 extends BasicCheck {

    /**
     * Filled by doCheck with "pid process" strings and listed by getAnalysis.
     */
    private ArrayList illegalRTProcesses = null;

    public CheckS6708502() {
        super();
        this.checkID = "S6708502";

        severity = 1;
        version = "1.4";
        revisionDate = "10/24/08";

        keywords.add("SunCluster3");
        keywords.add("single");
        keywords.add("processes");

        problemStatement = "Unsupported Real Time processes are running on a Sun"
            + " Cluster node.";

        illegalRTProcesses = new ArrayList();
    }

    protected String assignApplicabilityLogic() {
        return "Always applies to Sun Cluster nodes.";
    }

    protected String assignCheckLogic() {
        return "Examine process list for process running in real-time mode."
            + " Compare process names against list of allowable processes obtained"
            + " from the auxillary data file: /usr/cluster/lib/cfgchk/cfgchk_aux.dat,"
            + " keyed to this check ID. If a running real-time process is not found"
            + " in the list, this check is violated.";
    }

    public String getAnalysis() {
        StringBuffer sb = new StringBuffer("");

        sb.append("A Real Time (RT) process other than a Sun Cluster daemon or an")
            .append(" application daemon qualified to run RT with Sun Cluster was")
            .append(" found running on this Sun Cluster node:\n\n")
            ;

        for (int i=0; i < illegalRTProcesses.size(); i++) {
            sb.append("\t" + (String)illegalRTProcesses.get(i) + "\n");
        }
        sb.append("\n\tA Real Time process that has not been qualified to run")
            .append(" with Sun Cluster might interfere with the proper operation")
            .append(" of the cluster and result in unexpected cluster behavior.");

        return sb.toString();
    }

    public String getRecommendations() {
        return "Determine the use and/or cause of each non-Sun Cluster supported"
            + " Real Time (RT) process running on this node.  Some third-party"
            + " applications have RT processes that are qualified for use with Sun"
            + " Cluster by the vendor of that application.  In those cases, check"
            + " with the third-party vendor to verify that the process in question"
            + " is supported to run RT with Sun Cluster.  If possible, remove or"
            + " relocate any application that has an unsupported/unqualified RT"
            + " process running on this Sun Cluster node.";
    }

    public boolean isApplicable() throws CheckExecutionException {
        logger.info("isApplicable() -- ENTER --");
        return true; // always applies to Sun Cluster nodes
    }

    public boolean doCheck() throws CheckExecutionException {
        boolean passes = true;

        try {
            String auxDataName = "rtproc";
            // The key is the check ID joined to the data name, here "S6708502.rtproc".
            String auxDataKey = checkID + "." + auxDataName;
            String auxDataVal = getAuxDataValue(auxDataKey);
            logger.info("legal Rt processes: " + auxDataVal);
            String[] legalRTProcesses =
                StringUtils.stringArrayFromEncodedString(auxDataVal);
            // When no list can be decoded, a single blank name keeps the array non-null, so the
            // lookup below still receives an array.
            if (legalRTProcesses == null) {
                legalRTProcesses = new String[1];
                legalRTProcesses[0] = " "; // nonnull elt simplifies later code
            }
            String[] argvals = new String[2];
            argvals[0] = "/usr/bin/ps";
            argvals[1] = "-acefl";
            String[] stdout = getDataSrc().runCommandStrArray(argvals);
            String line;
            String schedClass;
            String proc;
            String uid = null;
            String pid = null;
            final String uid1 = "oracle";
            final String uid2 = "crs";
            int baseProcTokenIndex = -2;

            logger.info("ps stdout: ");

            for (int i=0; i < stdout.length; i++) {
                line = stdout[i];
                logger.fine("stdout[" + i + "]: " + stdout[i]);

                // is this RT?
                schedClass = line.substring(28,30);
                logger.fine("stdout schedClass: >>" + schedClass + "<<");
                uid = line.substring(4,13);
                uid = uid.trim();
                logger.fine("stdout uid: >>" + uid + "<<");

                if (schedClass.equals("RT")) {
                    logger.info("Got a Real Time Process!");
                    logger.info("stdout[" + i + "]: >>" + stdout[i] + "<<");

                    proc = line.substring(86);
                    logger.info("process: >>" + proc + "<<");
                    pid = line.substring(14, 19);
                    logger.info("pid: >>" + pid + "<<");

                    // special case: if this process belongs to oracle or crs, don't worry about details here
                    if (uid.equals(uid1) || uid.equals(uid2)){
                        logger.info("uid IS approved: " + uid);
                        continue;
                    }

                    boolean procIsOK = false;

                    // the process is legal only if it appears in the aux data list
                    if (StringUtils.indexOfStringInStringArray(proc, legalRTProcesses, false) >= 0) {
                        procIsOK = true;
                    }

                    if (!procIsOK) {
                        logger.warning("process NOT legal: " + proc);
                        // Each offending process is recorded with its pid, and the scan continues
                        // so that all of them are listed.
                        illegalRTProcesses.add(pid + " " + proc);
                        passes = false;
                    } else {
                        logger.info("process IS legal: " + proc);
                    }
                }
            }
        } catch (DataException dux) {
            logger.warning("DataException: " + dux.getMessage());
            LoggerUtils.exception("DataException", dux, logger);
            throw new CheckExecutionException(dux);
        } catch (Exception ex) {
            logger.warning("Exception: " + ex.getMessage());
            LoggerUtils.exception("Exception", ex, logger);
            throw new CheckExecutionException(ex);
        }
        logger.info("passes: " + passes);
        logger.info("-- EXIT --");
        return passes;
    }
}
