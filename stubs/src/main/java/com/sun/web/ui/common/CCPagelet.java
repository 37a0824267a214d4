/*
 * Stand-in for the UI component library's pagelet interface
 * (com.sun.web.ui.common.CCPagelet): a view whose content comes from a page
 * fragment of its own.
 */
package com.sun.web.ui.common;

public interface CCPagelet {

    /** Path of the page fragment, relative to the web application root. */
    String getPageletUrl();
}
