/*
 * Stand-in for the UI component library's breadcrumbs model
 * (com.sun.web.ui.model.CCBreadCrumbsModel): rows of links back to earlier pages (fields
 * "commandField": the page's command child or a path to it, "label" and "status": message keys
 * or text) and the label of the current page.
 */
package com.sun.web.ui.model;

import com.iplanet.jato.model.DatasetModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCBreadCrumbsModel implements DatasetModel {

    private final List rows = new ArrayList();
    private int rowIndex = -1;
    private String currentPageLabel = null;

    public CCBreadCrumbsModel() {
    }

    /** @param currentPageLabel the label of the page shown */
    public CCBreadCrumbsModel(String currentPageLabel) {
        this.currentPageLabel = currentPageLabel;
    }

    public void setCurrentPageLabel(String label) {
        currentPageLabel = label;
    }

    public String getCurrentPageLabel() {
        return currentPageLabel;
    }

    /** Adds a link after the last one and makes it current. */
    public void appendRow() {
        rows.add(new HashMap());
        rowIndex = rows.size() - 1;
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRowIndex(int index) {
        rowIndex = index;
    }

    public Object getValue(String name) {
        return (rowIndex < 0 || rowIndex >= rows.size()) ? null : ((Map) rows.get(rowIndex)).get(name);
    }

    public void setValue(String name, Object value) {
        if (rows.isEmpty()) {
            appendRow();
        }
        ((Map) rows.get(rowIndex)).put(name, value);
    }
}
