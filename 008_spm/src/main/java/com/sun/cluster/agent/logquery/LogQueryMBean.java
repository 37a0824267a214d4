package com.sun.cluster.agent.logquery;

import com.sun.cluster.agent.logquery.syslogquery.SysLogSeverityEnum;

import java.util.Date;

/**
 * Queries a log file. Instance name: the log file path.
 */
public interface LogQueryMBean {

    /**
     * @param maxRecords the most records returned
     * @param start the first date, null for no bound
     * @param end the last date, null for no bound
     * @param severity keep only this severity, null for all
     * @param descending newest record first
     * @param unused not used
     * @param regexp keep only messages matching it, null for all
     */
    LogRecord[] queryLog(int maxRecords, Date start, Date end, SysLogSeverityEnum severity,
        boolean descending, boolean unused, String regexp);
}
