/*
 * Stand-in for the UI component library's navigation node
 * (com.sun.web.ui.model.CCNavNode): a tab or tree node with a label, tooltip,
 * status text, link value, image, alarm severity, named values and children.
 * A node made with a parent attaches itself to it.
 */
package com.sun.web.ui.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCNavNode implements CCNavNodeInterface {

    private int id;
    private CCNavNode parent = null;
    private String label;
    private String tooltip;
    private String status;
    private Object value = null;
    private String image = null;
    private int alarmSeverity = -1;
    private boolean root = false;
    private boolean expandable;
    private final List children = new ArrayList();
    private final Map values = new HashMap();

    /** A top-level tab: label, tooltip and status are message keys. */
    public CCNavNode(int id, String label, String tooltip, String status) {
        this.id = id;
        this.label = label;
        this.tooltip = tooltip;
        this.status = status;
    }

    /** A tab under parent; it attaches itself to parent. */
    public CCNavNode(int id, CCNavNode parent, String label, String tooltip,
        String status) {
        this(id, label, tooltip, status);
        parent.addChild(this);
    }

    /**
     * A tree node with no parent yet.
     *
     * @param value the link of the node
     * @param expandable whether the node is shown with an expand turner
     */
    public CCNavNode(int id, String label, String tooltip, String value,
        boolean expandable) {
        this(id, label, tooltip, (String) null);
        this.value = value;
        this.expandable = expandable;
    }

    /** A tree node under parent; it attaches itself to parent. */
    public CCNavNode(int id, CCNavNode parent, String label, String tooltip,
        String value, boolean expandable) {
        this(id, label, tooltip, value, expandable);
        parent.addChild(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getStatus() {
        return status;
    }

    public CCNavNode getParent() {
        return parent;
    }

    /** The link of the node. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The alarm severity shown on the node, -1 for none. */
    public int getAlarmSeverity() {
        return alarmSeverity;
    }

    public void setAlarmSeverity(int severity) {
        this.alarmSeverity = severity;
    }

    public void setAsRoot() {
        root = true;
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isExpandable() {
        return expandable || !children.isEmpty();
    }

    public void addChild(CCNavNode child) {
        child.parent = this;
        children.add(child);
    }

    public List getChildren() {
        return children;
    }

    /** This node or the descendant of that id, or null. */
    public CCNavNode findNode(int nodeId) {
        if (id == nodeId) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            CCNavNode found = ((CCNavNode) children.get(i)).findNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
