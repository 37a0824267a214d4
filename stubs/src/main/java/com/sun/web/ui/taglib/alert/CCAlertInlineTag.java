/*
 * Stand-in for the UI component library's inline alert tag
 * (com.sun.web.ui.taglib.alert.CCAlertInlineTag): writes the alert child (attribute name) of the
 * page being displayed; nothing for an alert with no summary.
 */
package com.sun.web.ui.taglib.alert;

import com.iplanet.jato.taglib.TagBase;
import com.iplanet.jato.view.View;
import com.sun.web.ui.view.alert.CCAlertInline;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class CCAlertInlineTag extends TagBase {

    private String name = null;

    /** The name of the alert child of the page. */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The HTML of the alert view, "" when it shows nothing.
     */
    protected String getHTMLStringInternal(Tag parent, PageContext pc, View view) throws JspException {
        if (!(view instanceof CCAlertInline)) {
            throw new JspException("Not an inline alert: " + (view == null ? null : view.getQualifiedName()));
        }
        return ((CCAlertInline) view).toHtml();
    }

    public int doStartTag() throws JspException {
        writeOutput(getHTMLStringInternal(getParent(), pageContext, getParentViewBean().getChild(name)));
        return SKIP_BODY;
    }

    public void reset() {
        super.reset();
        name = null;
    }
}
