/*
 * Carries one log entry whose fields are fixed at construction; the severity is kept as a plain
 * Object, so readers cast it to whatever type the producer stored, and other fields are looked up
 * by name in the attribute map.
 */
package com.sun.cluster.agent.logquery;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One record of a log.
 */
public class LogRecord implements Serializable {

    private Date date;
    private String source;
    private Object severity;
    private String messageText;
    private Map attributes;

    /**
     * @param attributes the other fields by name (String), for example "facility"
     */
    public LogRecord(Date date, String source, Object severity, String messageText,
        Map attributes) {
        this.date = date;
        this.source = source;
        this.severity = severity;
        this.messageText = messageText;
        this.attributes = attributes;
    }

    public Date getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public Object getSeverity() {
        return severity;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Casts the map's value to String, so a value of another type throws ClassCastException; a
     * null attribute map throws NullPointerException.
     */
    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }
}
