/*
 * Stand-in for the UI component library's tree model
 * (com.sun.web.ui.model.CCTreeModel): root nodes (CCNavNode), the selected
 * node and the expanded ones.
 */
package com.sun.web.ui.model;

import java.util.HashSet;
import java.util.Set;

public class CCTreeModel extends CCTabsModel {

    private final Set expanded = new HashSet();

    public boolean isExpanded(CCNavNode node) {
        return node.isRoot() || expanded.contains(Integer.valueOf(node.getId()));
    }

    public void setExpanded(CCNavNode node, boolean open) {
        if (open) {
            expanded.add(Integer.valueOf(node.getId()));
        } else {
            expanded.remove(Integer.valueOf(node.getId()));
        }
    }

    /** The ids of the expanded nodes. */
    public Set getExpandedIds() {
        return expanded;
    }
}
