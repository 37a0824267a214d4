/*
 * Stand-in for the UI component library's topology node
 * (com.sun.web.ui.model.CCTopologyNode): one box of a topology picture.
 */
package com.sun.web.ui.model;

public class CCTopologyNode {

    private final String id;
    private final String label;
    private final String tooltip;
    private final boolean showLabel;
    private final int kind;
    private final int status;
    private final Object data;

    /**
     * @param id node id
     * @param label text shown on the node
     * @param tooltip message key of the tooltip
     * @param showLabel whether the label is shown
     * @param kind kind of node (the picture shown)
     * @param status status of the node (0 for normal)
     * @param data application data attached to the node
     */
    public CCTopologyNode(String id, String label, String tooltip,
        boolean showLabel, int kind, int status, Object data) {
        this.id = id;
        this.label = label;
        this.tooltip = tooltip;
        this.showLabel = showLabel;
        this.kind = kind;
        this.status = status;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isLabelShown() {
        return showLabel;
    }

    public int getKind() {
        return kind;
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
