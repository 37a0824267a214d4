package com.sun.cluster.agent.logquery.syslogquery;

/**
 * The syslog severities, from 0 (emergency) to 7 (debug).
 */
public enum SysLogSeverityEnum {

    EMERG, ALERT, CRIT, ERR, WARNING, NOTICE, INFO, DEBUG;

    /**
     * @param enumClass the enumeration, SysLogSeverityEnum.class
     * @param value the severity value
     * @return the severity of that value, null if none
     */
    public static SysLogSeverityEnum getEnum(Class enumClass, int value) {
        SysLogSeverityEnum[] all = (SysLogSeverityEnum[]) enumClass.getEnumConstants();
        return (value < 0 || value >= all.length) ? null : all[value];
    }
}
