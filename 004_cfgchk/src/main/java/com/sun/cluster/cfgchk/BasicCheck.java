package com.sun.cluster.cfgchk;

import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.engine.Engine;
import com.sun.cluster.cfgchk.utils.CheckUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This is the base class to be extended by each consistency check. This class
 * provides most of the implementation of the Check interface.
 */
public abstract class BasicCheck implements Check {

    /*
     * CHECK DESCRIPTION OUTPUT FIELDS
     */
    protected String checkID = "unassigned";
    protected String problemStatement = "unassigned";
    /**
     * Used as an index into Check.SEVERITY_NAMES by getSeverityName(), so any value assigned here
     * must stay within that array's bounds.
     */
    protected int severity = 8;
    /**
     * Used as an index into Check.STATUS_NAMES by getStatusName(), so it must stay within that
     * array's bounds.
     */
    protected int status = 3;
    protected ArrayList keywords = null;
    protected String version = "unassigned";
    protected String revisionDate = "unassigned";
    protected String checkLogic = "unassigned";
    protected String applicabilityLogic = "unassigned";
    /**
     * Stays null until appendInfoMsg() is first called, and getInfoMessage() then returns null.
     */
    protected StringBuffer infoMsg = null;
    protected String extraMessage = null;
    protected String insufficientDataMsg = null;

    protected Logger logger = null;

    /*
     * FIELDS USED INTERNALLY
     */
    protected Engine engine = null;
    protected boolean usingCacao = true; // default
    protected Properties auxData;

    /**
     * Set only by init(). Before init() it is null, and toString() prints "null" for it.
     */
    private String nodename = null;
    private ClusterDataSrc dataSrc = null;

    protected int numInputs = 1;

    /**
     * Construct a basic check. Real initialization is done in the init(...)
     * method.
     */
    public BasicCheck() {
	// The keywords list is created before the abstract calls below, so a subclass's assign methods
	// can add keywords.
	keywords = new ArrayList();
	// These abstract calls run before the subclass's field initializers. Overrides must not depend
	// on subclass instance fields.
	checkLogic = assignCheckLogic();
	applicabilityLogic = assignApplicabilityLogic();
    }

    /**
     * Specify the details of the check logic. These details supplement the
     * formal check logic for higher-level documentation.
     * 
     * The first element of the output is a brief description of the logic. The
     * logic that follows specifies each step in detail in a pseudocode
     * notation.
     */
    protected abstract String assignCheckLogic();

    /**
     * Specify the applicability logic of the check.
     */
    protected abstract String assignApplicabilityLogic();

    /**
     * Return true if the check is designed to run at the same time on
     * multiple nodes. Defaults to false, so no action is required for
     * single-node checks.
     * 
     * @return Whether the check runs on multiple nodes at the same time.
     */
    public boolean isMultiNodeCheck() {
	return false;
    }

    /**
     * Return the identifier
     * 
     * @return The string identifier
     */
    public String getID() {
	return checkID;
    }

    /**
     * Return the problem statement
     * 
     * @return The problem statement
     */
    public String getProblemStatement() {
	return problemStatement;
    }

    /**
     * Return a synopsis of the check
     * 
     * @return The problem statement
     */
    public String getSynopsis() {
	// The synopsis is the problem statement itself.
	return problemStatement;
    }

    /**
     * Return the severity of the check
     * 
     * @return The severity
     */
    public int getSeverity() {
	return this.severity;
    }

    /**
     * Return the status of the check Note that this method is also used to
     * store the status of the last run of doCheck()
     * 
     * @return The status result of the last run of doCheck, otherwise NOT RUN
     */

    public int getStatus() {
	return status;
    }

    /**
     * Set the status
     * 
     * @param status
     */
    public void setStatus(int status) {
	this.status = status;
    }

    /**
     * Return the cause and effect logic
     * 
     * @return The cause and effect as a multi-line string
     */
    public abstract String getAnalysis();

    /**
     * Return the recommendations for handling the problem
     * 
     * @return The resolution as a multi-line string
     */

    public abstract String getRecommendations();

    /**
     * Return the keywords
     * 
     * @return The keywords as a List
     */
    public List getKeywordsList() {
	return keywords;
    }

    /**
     * Return the keywords
     * 
     * @return The keywords as a String
     */
    public String getKeywords() {
	// separate keywords with commas
	StringBuffer kworks = new StringBuffer("");

	// Each element is cast to String, so a non-String keyword throws ClassCastException. For
	// example, ["a", "b"] gives "a, b", and an empty list gives "".
	Iterator i = keywords.iterator();

	while (i.hasNext()) {
	    if (kworks.length() > 0) {
		kworks.append(", ");
	    }
	    kworks.append((String) i.next());
	}

	return kworks.toString();

    }

    /**
     * Return the check's version number
     * 
     * @return The version number
     */
    public String getVersion() {
	return version;
    }

    /**
     * Return the check's revision date
     * 
     * @return The revision date
     */
    public String getRevisionDate() {
	return revisionDate;
    }

    /**
     * Return whether the check is applicable If unable to perform the test
     * because of insufficient data, return true but save a message to be
     * returned if getInsufficientDataMsg() is called.
     * 
     * @return true/false (yes/no)
     */
    public abstract boolean isApplicable() throws CheckExecutionException;

    /**
     * Return the logic of the applicability test
     * 
     * @return the applicability logic as a multi-line string
     */
    public String getApplicabilityLogic() {
	return applicabilityLogic;
    }

    /**
     * Run the consistency check
     * 
     * @return true if the system consistency check passes, otherwise false
     */
    public abstract boolean doCheck() throws CheckExecutionException;

    /**
     * Return the logic of the consistency test
     * 
     * @return the check logic as a multi-line string
     */
    public String getCheckLogic() {
	return checkLogic;
    }

    /**
     * Return an information message (may be null)
     * 
     * @return the informational message
     */
    public String getInfoMessage() {
	String infoString = null;

	// The logger is set only in init(), so this method must not be called before init().
	logger.info("infoMsg.toString(): >>" + infoMsg + "<<");

	if (infoMsg != null) {
	    infoString = infoMsg.toString();
	} else {
	    logger.info("infoMsg: null");
	}

	return infoString;
    }

    /**
     * Answer the question: why were there insufficient data for this check?
     */
    public String getInsufficientDataMsg() {
	return insufficientDataMsg;
    }

    /**
     * Set the insufficient data message; a null or empty message is replaced
     * by a placeholder.
     */
    public void setInsufficientDataMsg(String str) {
	// Requires init() to have run, because the logger is set there.
	logger.info("str: " + str);

	if (str == null || str.length() == 0) {
	    // After any call, getInsufficientDataMsg() returns a non-empty string.
	    str = " --empty string-- ";
	}

	insufficientDataMsg = str;
    }

    /**
     * Answer the question: nodenames from which the check gets data?
     */
    public String getCheckedNodenames() {
	return getNodename();
    }

    /**
     * Translate the status int into a string
     */
    public String getStatusName() {
	return Check.STATUS_NAMES[getStatus()];
    }

    /**
     * Translate the severity int into a string
     */
    public String getSeverityName() {
	return Check.SEVERITY_NAMES[getSeverity()];
    }

    /**
     * Implement maxSeverity() to return the most severe of two
     * 
     * @return most severe of the two
     */
    public int maxSeverity(int s1, int s2) {
	return CheckUtils.mostSevere(s1, s2);
    }

    /**
     * The format is "ID | problem | severity name | status name | keywords | nodename". The
     * severity and status must be valid name indexes.
     */
    public String toString() {
	String delim = " | ";

	StringBuffer rep = new StringBuffer(getID());

	rep.append(delim + getProblemStatement());
	rep.append(delim + getSeverityName());
	rep.append(delim + getStatusName());
	rep.append(delim + getKeywords());
	rep.append(delim + getCheckedNodenames());
	return rep.toString();
    }

    /**
     * Initialize Check
     * 
     * @param engine
     *            the engine providing data sources and auxiliary data
     * @param nodeid
     *            index of the data source for this check
     * @param usingCacao
     *            false means running from the command line
     * @param logger
     *            the logger for this check
     */
    public void init(Engine engine, int nodeid, boolean usingCacao, Logger logger)
	    throws DataException, FileNotFoundException, IOException {
	// This is assigned first so the other methods of this class can log once init() has run.
	this.logger = logger; // init logger
logger.info("BasicCheck.init()  -- ENTER --");

	this.engine = engine;
	this.usingCacao = usingCacao;
	
	this.dataSrc = engine.getDataSrc(nodeid);
	auxData = engine.getAuxData();
	
	// The nodename comes from the data source selected by nodeid, so getNodename() and
	// getCheckedNodenames() report that node.
	nodename = dataSrc.getSystemName();
logger.info("BasicCheck.init() got nodename: " + nodename);
    }

    /**
     * Return the nodename of the data source
     * 
     * @return the nodename
     */
    public String getNodename() {
	return nodename;
    }

    /**
     * Access the datasource for this check
     * 
     * @return data source
     */
    public ClusterDataSrc getDataSrc() {
	return dataSrc;
    }

    public int getNumInputs() {
	return numInputs;
    }

    /**
     * auxData is set in init(), so calling this earlier throws NullPointerException.
     * Properties.getProperty returns null for an absent key.
     */
    public String getAuxDataValue(String key) {
	return auxData.getProperty(key);
    }

    /**
     * Append a message to infoMsg, separated from earlier messages by a
     * new line
     * 
     * @param msg
     *            The message to append
     * 
     */
    protected void appendInfoMsg(String msg) {
	logger.info("appendInfoMsg: >>" + msg + "<<");

	// Only later messages get a leading newline. Appending "a" and then "b" gives "a\nb".
	if (infoMsg == null) {
	    infoMsg = new StringBuffer();
	} else {
	    logger.info("appendInfoMsg: appending newline");
	    infoMsg.append("\n");
	}
	infoMsg.append(msg);
    }

}
