/*
 * Stand-in for the web application framework (com.iplanet.jato): passed to end<Child>Display,
 * holding the markup rendered for that child (empty for a content block).
 */
package com.iplanet.jato.view.event;

public class ChildContentDisplayEvent extends ChildDisplayEvent {

    private final String content;

    public ChildContentDisplayEvent(Object source, String childName, String content) {
        super(source, childName);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
