/*
 * Stand-in for the UI component library's page header tag
 * (com.sun.web.ui.taglib.header.CCHtmlHeaderTag): opens the HTML page (head with the title, body
 * with the onLoad and onUnload handlers) and closes it at the end tag.
 */
package com.sun.web.ui.taglib.header;

import com.iplanet.jato.taglib.TagBase;
import com.sun.web.ui.common.CCI18N;

import javax.servlet.jsp.JspException;

public class CCHtmlHeaderTag extends TagBase {

    private String title = null;
    private String onLoad = null;
    private String onUnload = null;

    /** The page title: a message key or text. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOnLoad(String script) {
        onLoad = script;
    }

    public String getOnLoad() {
        return onLoad;
    }

    public void setOnUnload(String script) {
        onUnload = script;
    }

    public String getOnUnload() {
        return onUnload;
    }

    private static String attribute(String name, String script) {
        return (script == null) ? "" : " " + name + "=\"" + script.replace("\"", "&quot;") + "\"";
    }

    public int doStartTag() throws JspException {
        writeOutput("<html><head><title>"
            + (title == null ? "" : CCI18N.localize(title)) + "</title></head>\n<body"
            + attribute("onload", getOnLoad()) + attribute("onunload", getOnUnload()) + ">\n");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        writeOutput("</body></html>\n");
        return EVAL_PAGE;
    }

    public void reset() {
        super.reset();
        title = null;
        onLoad = null;
        onUnload = null;
    }
}
