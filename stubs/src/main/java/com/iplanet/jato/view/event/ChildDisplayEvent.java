/*
 * Stand-in for the web application framework (com.iplanet.jato): passed to the display callbacks of
 * one child (or content block) of a container; the source is the container.
 */
package com.iplanet.jato.view.event;

public class ChildDisplayEvent extends DisplayEvent {

    private final String childName;

    public ChildDisplayEvent(Object source, String childName) {
        super(source);
        this.childName = childName;
    }

    /**
     * The unqualified name of the child being displayed.
     */
    public String getChildName() {
        return childName;
    }
}
