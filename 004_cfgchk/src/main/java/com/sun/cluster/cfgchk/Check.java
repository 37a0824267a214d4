package com.sun.cluster.cfgchk;

import java.util.List;

/**
 * The interface every consistency check presents to the engine, the check listing and the
 * report. BasicCheck implements it.
 */
public interface Check {

    /**
     * Severity names, indexed by severity number: 0 means nothing violated, 1 is the most
     * severe, 7 is a severity decided at run time (never filtered), 8 is unassigned and also
     * the "no filter" value of the SEVERITY option.
     */
    public static final String[] SEVERITY_NAMES = {
	"NONE", "CRITICAL", "HIGH", "MODERATE", "LOW", "WARNING", "INFORMATION",
	"VARIABLE", "UNASSIGNED"
    };

    /**
     * Status names, indexed by status number: 0 violated, 1 insufficient data, 2 crashed,
     * 3 not run, 4 info or warning only, 5 not applicable, 6 passed.
     */
    public static final String[] STATUS_NAMES = {
	"VIOLATED", "INSUFFICIENT DATA", "EXECUTION ERROR", "NOT RUN",
	"INFORMATION ONLY", "NOT APPLICABLE", "PASSED"
    };

    public String getID();

    public String getProblemStatement();

    public String getSynopsis();

    public int getSeverity();

    public String getSeverityName();

    public int getStatus();

    public String getStatusName();

    public void setStatus(int status);

    public List getKeywordsList();

    public String getKeywords();

    public String getVersion();

    public String getRevisionDate();

    public String getApplicabilityLogic();

    public String getCheckLogic();

    public String getAnalysis();

    public String getRecommendations();

    public boolean isApplicable() throws CheckExecutionException;

    public boolean doCheck() throws CheckExecutionException;

    public String getInfoMessage();

    public String getInsufficientDataMsg();

    public String getCheckedNodenames();

    public boolean isMultiNodeCheck();
}
