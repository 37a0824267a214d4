/*
 * Stand-in for the UI component library's page title model interface
 * (com.sun.web.ui.model.CCPageTitleModelInterface).
 */
package com.sun.web.ui.model;

public interface CCPageTitleModelInterface {

    /** The title: a message key or localized text. */
    void setPageTitleText(String text);

    String getPageTitleText();

    /** The help text under the title: a message key or localized text. */
    void setPageTitleHelpMessage(String text);

    String getPageTitleHelpMessage();
}
