/*
 * Stand-in for the UI component library's tab set model
 * (com.sun.web.ui.model.CCTabsModel): top-level tabs (CCNavNode) and the
 * selected one.
 */
package com.sun.web.ui.model;

import java.util.ArrayList;
import java.util.List;

public class CCTabsModel {

    private final List nodes = new ArrayList();
    private CCNavNode selected = null;

    public void addNode(CCNavNode node) {
        nodes.add(node);
    }

    public List getNodes() {
        return nodes;
    }

    /** Selects a tab; null selects none. */
    public void setSelectedNode(CCNavNode node) {
        selected = node;
    }

    public CCNavNode getSelectedNode() {
        return selected;
    }

    /** The tab of that id at any level, or null. */
    public CCNavNode getNode(int id) {
        for (int i = 0; i < nodes.size(); i++) {
            CCNavNode n = ((CCNavNode) nodes.get(i)).findNode(id);
            if (n != null) {
                return n;
            }
        }
        return null;
    }
}
