/*
 * Stand-in for the UI component library's date-time model
 * (com.sun.web.ui.model.CCDateTimeModel): the kind of picker, the start
 * date-time and its label.
 */
package com.sun.web.ui.model;

import java.util.Date;

public class CCDateTimeModel {

    /** Date and time. */
    public static final int DATE_TIME = 1;
    /** Date only. */
    public static final int DATE = 2;
    /** Time only. */
    public static final int TIME = 3;

    private int type = DATE_TIME;
    private Date startDateTime = null;
    private String startDateLabel = null;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStartDateTime(Date date) {
        startDateTime = date;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateLabel(String label) {
        startDateLabel = label;
    }

    public String getStartDateLabel() {
        return startDateLabel;
    }
}
