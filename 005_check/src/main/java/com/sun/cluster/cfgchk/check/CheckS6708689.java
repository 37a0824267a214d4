/*
 * Runs the validate method of every resource in each resource group whose nodelist includes this
 * node. The check fails when a validation exits non-zero or prints any output. doCheck first
 * builds a table from resource-type name to validate command with loadValidateTab. Then, for each
 * qualifying group, it calls testRG, which calls testRS for each resource. testRS invokes the
 * command through ClusterUtils.invokeValidate and stores a ValidationResult in validationResults.
 * Each level folds its result into a severity with maxSeverity, and getAnalysis afterwards lists
 * every stored result whose severity is not the success value 8.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.Check;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.utils.ClusterUtils;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sun Cluster resources that fail their validate method on this node.
 */
public class CheckS6708689 extends BasicCheck {

	/**
	 * One entry per resource whose validate command ran, successful ones included. getAnalysis
	 * filters the entries by their severity field.
	 */
	private ArrayList validationResults = null;
          
        public CheckS6708689() {
                super();  // NOTE: child class constructors should always call super() 
             
                checkID = "S6708689"; 
                // Initial severity. doCheck treats any final value other than this 7 as a failure.
                severity = 7;
               
                version = "1.3";
                revisionDate = "10/24/08";
        
                keywords.add("SunCluster3");
                keywords.add("single");
                keywords.add("rgm");
                keywords.add("resources");
                keywords.add("live_only");
        
                problemStatement = "One or more Sun Cluster resources cannot be validated";
                
                // init data structures
                validationResults = new ArrayList();
        
            }
             
            protected String assignApplicabilityLogic() {
                    return "This check is applicable only when running live on a Solaris node booted in cluster mode. "
                           + "This check is not applicable if the data source is an explorer archive.";
            }
            
            protected  String assignCheckLogic() {
                    return "For each Resource Group with current node in nodelist, execute each resource's validate method, "
                           + "saving all output. A non-zero return value is a CRITICAL violation. "
                           + "A zero return value accompanied by warning output is a WARNING violation.";
            }
             
            // Set analysis in a paragraph or maybe several paragraphs.
            public String getAnalysis()  {
                
                // SEVERITY_NAMES is indexed by the current severity, so the field must hold a
                // valid index when getAnalysis runs.
                logger.info("getAnalysis() severity: " + Check.SEVERITY_NAMES[severity]);
                logger.info("getAnalysis() number results: " + validationResults.size());
                
                StringBuffer sb = new StringBuffer("");
        
                sb.append("The following resources could not be validated on node ");
                // The node name heads the report, since all listed results come from validations
                // invoked for this node.
                sb.append(getNodename());
                sb.append(":\n\n");
        
                ValidationResult vr = null;
                for (int i = 0; i < validationResults.size(); i++) {
                    logger.info("1 getAnalysis() vr[" + i + "]");
                    vr = (ValidationResult) validationResults.get(i);
                    logger.info("2 getAnalysis() vr[" + i + "]" + vr);
        
                    // only consider RS's that reported non-SUCCESS (severity 8)
                    
                    if ( vr.severity == 8) {
                        // don't report on success
                        logger.info("resource " + vr.rsName + " passes validation.");
                        
                    } else {
                    
                        // handle when RS has more than one message
                        
                        sb.append("\t\t* resource \"");
                        sb.append(vr.rsName);
                        sb.append("\" of type \"");
                        sb.append(vr.rtName);
                        sb.append("\" in resource group \"");
                        sb.append(vr.rgName);
                        sb.append("\":");
                        sb.append("\n");
                               
                        logger.info("getAnalysis() number messages: " + vr.messages.size());
                        // Each message is one whole stdout or stderr capture, so a resource shows
                        // zero, one or two message lines. A non-zero exit with no output shows
                        // only the header line.
                        for (int j = 0; j < vr.messages.size(); j++) {
                            logger.info("3 getAnalysis() messages[" + j + "]");
                            sb.append("\t\t\t> " + (String)vr.messages.get(j) + "\n");
                        }
                    }
                }
                
                // This closing paragraph is appended even when no resource is listed.
                sb.append("\t\tResources which cannot pass validation might not be able to perform as intended or might not be able to be brought online, "
                          + "possibly leading to loss of availability.");
                
                return sb.toString();
            }
        
            // Set recommendations in a paragraph or maybe several paragraphs.
            public String getRecommendations()  {
                
                return "Make adjustments as indicated in validation messages.";
        
            }
        
            public boolean isApplicable() throws CheckExecutionException {
        
                logger.info("isApplicable() -- ENTER --");
                
                boolean applicable = true;        
        
		try {
            
			ClusterDataSrc dataSrc = getDataSrc();

			if (!dataSrc.isLiveDataSource())  {
				applicable = false;
				logger.info("Check is not applicable if not running on live system.");
			}
    			// This test runs even when the first one has already made the check inapplicable.
    			// Either condition alone yields false.
    			if (!dataSrc.isClusterMode(usingCacao)) { 
				applicable = false;
				logger.info("Check is not applicable in non-cluster mode.");
			}

		} catch(DataException de) {
			logger.info("DataException: " + de);
			// Both exception kinds are rethrown as CheckExecutionException; only the general one
			// also gets a stack trace through LoggerUtils.
			throw new CheckExecutionException(de);
		} catch(Exception e) {
			logger.warning("Exception: " + e);
			LoggerUtils.exception("Exception", e, logger);
			throw new CheckExecutionException(e);
		}

		logger.info("isApplicable(): " + applicable);
		return applicable;
	}
        
        public boolean doCheck() throws CheckExecutionException {
            logger.info("-- ENTER --");
        
            boolean passes = true;
            Hashtable validatesHash = null;
        
            try {
                
                // Built once, before the group loop, and shared by every testRG call.
                validatesHash = loadValidateTab();
                
                String[] rgs = getDataSrc().getRGNames();
                
                String rgName = null;
                
                logger.info("rgs: ");
                
                boolean currNodeInRGList = false;
        
                for (int n = 0; n < rgs.length; n++) {
                    
                    rgName = rgs[n];
                    // Reset for each group, and set only when this node's name exactly equals a
                    // nodelist entry.
                    currNodeInRGList = false;
                    
                    logger.info("rgs[" + n + "]: " + rgName);
                    
                    String[] nodelist = getDataSrc().getRGNodelist(rgName);
                    
                    for (int i = 0; i < nodelist.length; i++) {
                        
                        logger.info("rgNodelist[" + i + "]: "+ nodelist[i] + "  top of rg nodelist loop");
                        
                        // find RGs and RSs on which current node is in nodelist
                        
                        if ( ( getNodename() ).equals(nodelist[i]) ) {
                            currNodeInRGList = true;
                        }
                        
                        if ( currNodeInRGList  ) {
                            logger.info("in nodelist: check rs's");
                            
                            // testRG runs at most once per group because of the break below, even
                            // if the node name appears twice in the nodelist.
                            severity = maxSeverity(testRG(rgName, validatesHash), severity);
                            
                            logger.info("exiting rgNodelist loop after self match");
                            
                            //  RG found: no need to look further in its nodelist
                            
                            break;
                            
                        } else {
                            logger.info("! in nodelist: skip");
                        }
        
                    }    
                }
                
                
            } catch(DataException de) {
                logger.warning("DataException: " + de.getMessage());
                LoggerUtils.exception("DataException", de, logger);
                throw new CheckExecutionException(de);
            
            } catch(Exception e) {
                logger.warning("Exception: " + e);
                LoggerUtils.exception("Exception", e, logger);
                throw new CheckExecutionException(e);
            } 
        
            // Pass or fail is decided from the accumulated severity alone. The check passes only
            // if the field is still 7 after every group's result has been folded in.
            if (severity != 7) passes = false;
        
            logger.info("passes: " + passes);
            logger.info("computed severity: " + getSeverityName());
            
            logger.info("-- EXIT --");
            return passes;
        }
        
        private int testRG(String rgName, Hashtable validatesHash) throws DataException, CheckExecutionException {
            
            logger.info(" -- ENTER --");
            
            // 8 is the success value; each resource's result can keep it or move it lower.
            int sev = 8;
            
            // A group with no resources returns 8 untouched.
            String[] rss = getDataSrc().getRSNames(rgName);
        
        
            String rtName = null;
            String validateCmd = null;
            int resultInt;
            
            // iterate over current RGs RS list
            // ArrayList vr store is done in called method, test logic done here
            // print of vr done in getAnalysis()
            
            for (int i = 0; i < rss.length; i++) {
                logger.info("rg: "+ rgName + "; rss[" + i + "]: " + rss[i]);
            
                rtName = getDataSrc().getRTName(rss[i], rgName);
                logger.info("rtName: " + rtName);
                
                // A type absent from the table yields a null command, which is passed to testRS as
                // is.
                validateCmd = (String)validatesHash.get(rtName);
                logger.info("validate: " + validateCmd);
                
                resultInt = testRS(rss[i], rgName, rtName, validateCmd);
                
                logger.info("result: " + resultInt);
                
                
                sev = maxSeverity(resultInt, sev);
            
                // After maxSeverity, this comparison also keeps the smaller of resultInt and sev.
                // The returned value is therefore never above the lowest resource result; for
                // example, results 8, 5 and 1 give at most 1.
                if (resultInt < sev) {
                    sev = resultInt;
                }
                
            }
               
                
            logger.info("sev: " + sev);
            logger.info(" -- EXIT --");
            
            return sev; 
        
        
        }
        
        private int testRS(String rsName, String rgName, String rtName, String validateCmd) 
                        throws DataException, CheckExecutionException {
        
            // Starts at the success value and is changed only by folding in the stored result's
            // severity.
            int result = 8;
     
                InvocationStatus status = ClusterUtils.invokeValidate(getNodename(), rsName, rgName, rtName,
                                                                      validateCmd, usingCacao, logger);
                logger.info("VALIDATE status: " + status + " back from : " + getNodename());
                
                // if validate command fails to run, test result will be unreliable
                // so abort the check in this case
                
                if ( status == null  ||  status.getExitValue() == null ) { 
        
                    logger.info ("failed to execute validation command: " + validateCmd);
                    throw new CheckExecutionException("Unable to execute " + validateCmd);
        
                } else {
                    // The null test above must come first, because the ValidationResult
                    // constructor unboxes getExitValue() into an int.
                    ValidationResult vr = new ValidationResult(rsName, rtName, rgName, status);
                    // Stored before the severity is folded, so getAnalysis sees every executed
                    // validation, including ones that returned 8.
                    validationResults.add(vr); 
                    logger.info("vr.severity: " + vr.severity);
                    result = maxSeverity(vr.severity, result);
                    logger.info("sev: " + result);
                }
                    
            return result;
        }
        
        
        private Hashtable loadValidateTab() throws DataException {
            
            Hashtable tab = new Hashtable();
                
            String validate = null;
                
            String[] rts = getDataSrc().getRegisteredRTNames();
            logger.fine("rts: ");
            for (int i = 0; i < rts.length; i++) {
                logger.fine("rts[" + i + "]: " + rts[i]);
                
                validate = ClusterUtils.getValidate(rts[i], logger);
                logger.fine("validate: " + validate);
                
                // Hashtable rejects null values, so a null command from getValidate would throw
                // NullPointerException. doCheck turns that into CheckExecutionException.
                tab.put(rts[i], validate);
            }
                
            return tab;
        } 
        
        // class to hold result data
        private class ValidationResult {
        
            private String rsName = null;
            private String rtName = null;
            private String rgName = null;
            private ArrayList messages = null;
            private int returnCode = 0;
            /**
             * 8 means success. populateMessages sets 5 when validation printed anything, and the
             * constructor sets 1 when it exited non-zero.
             */
            private int severity = 8;
            
            // constructor
            public ValidationResult(String rs, String rt, String rg, InvocationStatus status) {
        
                rsName = rs;
                rtName = rt;
                rgName = rg; 
               
                returnCode = status.getExitValue();
        
                messages = new ArrayList();
                // This call runs before the exit-code test, so a non-zero exit always ends at 1
                // even when output set 5. For example, exit 0 with stderr text gives 5, and exit 2
                // with no output gives 1.
                populateMessages(status, messages);  
                                    
                if (returnCode != 0 ) { 
                    severity = 1;
                    logger.info("setCheck.CRITICAL");
                }
            }
        
            // fill messages array
            // increase severity
            private void populateMessages(InvocationStatus status, ArrayList messages) {
        
                // some output goes to stdOut, some to stdErr; may be none, one or both
                // if null, don't create message
                
                String output = status.getStdout();
                logger.info("stdOut: " + output);
                // A null or empty stream adds no message and leaves severity unchanged. Stdout is
                // added before stderr when both are present.
                if ( (output != null) && (output.length() > 0) ) { 
                    severity = 5;
                    messages.add(output);
                    logger.info("setCheck.WARNING");
                }
                output = status.getStderr();
                logger.info("stdErr: " + output);
                if ( (output != null) && (output.length() > 0) ) { 
                    severity = 5;
                    messages.add(output);
                    logger.info("setCheck.WARNING");
                }
            }
        
            // diag only
            public String toString() {
                
                // Used only in log lines; it shows the three names and the number of messages.
                return (this.rsName + " " + this.rtName + " " + this.rgName + " " + this.messages.size() );
            }
        
        }
}
