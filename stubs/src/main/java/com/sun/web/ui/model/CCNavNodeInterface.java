/*
 * Stand-in for the UI component library's navigation node interface
 * (com.sun.web.ui.model.CCNavNodeInterface): a node of a tab set or a tree.
 */
package com.sun.web.ui.model;

import java.util.List;

public interface CCNavNodeInterface {

    int getId();

    void setId(int id);

    String getLabel();

    /** The child nodes (CCNavNodeInterface), never null. */
    List getChildren();
}
