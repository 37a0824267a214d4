/*
 * Stand-in for the UI component library's table model (com.sun.web.ui.model.CCActionTableModel):
 * rows of named values with a current row and a selection per row, the column header keys, the
 * title and the table's settings, and the children its XML file declares (row fields, and
 * table-level filters and actions, whose values are kept apart from the rows).
 */
package com.sun.web.ui.model;

import com.iplanet.jato.model.DatasetModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class CCActionTableModel extends CCComponentModel implements DatasetModel {

    private final List rows = new ArrayList();
    private final List selected = new ArrayList();
    private int rowIndex = 0;
    private final Map tableValues = new HashMap();
    private final Map actionValues = new HashMap();
    private String title = null;
    private String empty = null;
    private String selectionType;
    private String productNameAlt = null;
    private String advancedFilterChild = null;
    private boolean advancedFilterActive = false;
    private boolean basicFilterActive = false;
    private String basicFilterLabel = null;
    private String primarySortName = null;
    private String primarySortOrder = null;

    public CCActionTableModel(ServletContext ctx, String xmlPath) {
        super(CCDescriptor.load(ctx, xmlPath, "table"));
        String s = descriptor.root.get("selection");
        selectionType = (s == null) ? "none" : s;
    }

    private boolean isTableLevel(String name) {
        return descriptor.getLooseComponents().contains(descriptor.components.get(name));
    }

    /** Adds a row after the last one and makes it current. */
    public void appendRow() {
        rows.add(new HashMap());
        selected.add(Boolean.FALSE);
        rowIndex = rows.size() - 1;
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRowIndex(int index) {
        rowIndex = index;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** The value in the current row (a table-level child's own value for those). */
    public Object getValue(String name) {
        if (isTableLevel(name)) {
            return tableValues.get(name);
        }
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        return ((Map) rows.get(rowIndex)).get(name);
    }

    /** Sets the value in the current row; on an empty table this makes row 0. */
    public void setValue(String name, Object value) {
        if (isTableLevel(name)) {
            tableValues.put(name, value);
            return;
        }
        if (rows.isEmpty()) {
            appendRow();
        }
        if (rowIndex >= 0 && rowIndex < rows.size()) {
            ((Map) rows.get(rowIndex)).put(name, value);
        }
    }

    /** Selects or deselects the current row. */
    public void setRowSelected(boolean select) {
        setRowSelected(rowIndex, select);
    }

    public void setRowSelected(int index, boolean select) {
        if (index >= 0 && index < selected.size()) {
            selected.set(index, Boolean.valueOf(select));
        }
    }

    public boolean isRowSelected(int index) {
        return index >= 0 && index < selected.size() && ((Boolean) selected.get(index)).booleanValue();
    }

    /** Sets the header key of a column, or the label key of a table action. */
    public void setActionValue(String name, String key) {
        actionValues.put(name, key);
    }

    public String getActionValue(String name) {
        return (String) actionValues.get(name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The message shown when the table has no rows. */
    public void setEmpty(String key) {
        empty = key;
    }

    public String getEmpty() {
        return empty;
    }

    /** "none", "single" or "multiple". */
    public void setSelectionType(String type) {
        selectionType = type;
    }

    public String getSelectionType() {
        return selectionType;
    }

    public void setProductNameAlt(String key) {
        productNameAlt = key;
    }

    public String getProductNameAlt() {
        return productNameAlt;
    }

    /** The child of the table's container shown as the advanced filter. */
    public void setAdvancedFilterChild(String name) {
        advancedFilterChild = name;
    }

    public String getAdvancedFilterChild() {
        return advancedFilterChild;
    }

    public void setAdvancedFilterActive(boolean active) {
        advancedFilterActive = active;
    }

    public boolean isAdvancedFilterActive() {
        return advancedFilterActive;
    }

    public void setBasicFilterActive(boolean active) {
        basicFilterActive = active;
    }

    public boolean isBasicFilterActive() {
        return basicFilterActive;
    }

    public void setBasicFilterLabel(String label) {
        basicFilterLabel = label;
    }

    public String getBasicFilterLabel() {
        return basicFilterLabel;
    }

    public void setPrimarySortName(String name) {
        primarySortName = name;
    }

    public String getPrimarySortName() {
        return primarySortName;
    }

    /** "ascending" or "descending". */
    public void setPrimarySortOrder(String order) {
        primarySortOrder = order;
    }

    public String getPrimarySortOrder() {
        return primarySortOrder;
    }
}
