/*
 * Stand-in for the UI component library's masthead model
 * (com.sun.web.ui.model.CCMastheadModel): the links shown in the masthead,
 * each rendered with a command child of the page.
 */
package com.sun.web.ui.model;

import java.util.ArrayList;
import java.util.List;

public class CCMastheadModel {

    private final List links = new ArrayList();

    /**
     * Adds a link rendered by the page's child of that name.
     */
    public void addLink(String childName, String label, String tooltip,
        String status) {
        links.add(new String[] {childName, label, tooltip, status});
    }

    /** The links, each {childName, label, tooltip, status}. */
    public List getLinks() {
        return links;
    }
}
