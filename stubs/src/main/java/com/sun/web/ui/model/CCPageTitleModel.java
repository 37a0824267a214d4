/*
 * Stand-in for the UI component library's page title model (com.sun.web.ui.model.CCPageTitleModel):
 * the title and help texts, and the buttons its XML file declares (their labels are the values
 * set under the buttons' names).
 */
package com.sun.web.ui.model;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class CCPageTitleModel extends CCComponentModel implements CCPageTitleModelInterface {

    private final Map values = new HashMap();
    private String pageTitleText = null;
    private String pageTitleHelpMessage = null;

    /** A title without buttons. */
    public CCPageTitleModel() {
        super(CCDescriptor.empty("pagetitle"));
    }

    public CCPageTitleModel(ServletContext ctx, String xmlPath) {
        super(CCDescriptor.load(ctx, xmlPath, "pagetitle"));
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public void setPageTitleText(String text) {
        pageTitleText = text;
    }

    public String getPageTitleText() {
        return pageTitleText;
    }

    public void setPageTitleHelpMessage(String text) {
        pageTitleHelpMessage = text;
    }

    public String getPageTitleHelpMessage() {
        return pageTitleHelpMessage;
    }
}
