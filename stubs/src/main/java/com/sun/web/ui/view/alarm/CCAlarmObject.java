/*
 * Stand-in for the UI component library's alarm value
 * (com.sun.web.ui.view.alarm.CCAlarmObject): an alarm severity.
 */
package com.sun.web.ui.view.alarm;

import java.io.Serializable;

public class CCAlarmObject implements Serializable {

    public static final int SEVERITY_DOWN = 1;
    public static final int SEVERITY_CRITICAL = 2;
    public static final int SEVERITY_MAJOR = 3;
    public static final int SEVERITY_MINOR = 4;
    public static final int SEVERITY_OK = 5;

    private static final String[] NAMES = {
        "", "down", "critical", "major", "minor", "ok"
    };

    private final int severity;

    public CCAlarmObject(int severity) {
        this.severity = severity;
    }

    public int getSeverity() {
        return severity;
    }

    /** The severity's name, e.g. "critical", or its number. */
    public String toString() {
        return (severity > 0 && severity < NAMES.length)
            ? NAMES[severity] : String.valueOf(severity);
    }
}
