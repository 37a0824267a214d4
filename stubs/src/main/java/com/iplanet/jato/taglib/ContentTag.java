/*
 * Stand-in for the web application framework's content tag (com.iplanet.jato.taglib, jato:content):
 * a block of the page (or of the child an enclosing containerView tag writes) shown when its
 * begin<Name>Display allows it, its markup replaced by what end<Name>Display returns.
 */
package com.iplanet.jato.taglib;

import com.iplanet.jato.model.ModelControlException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

public class ContentTag extends TagBase implements BodyTag {

    private String name = null;

    private BodyContent bodyContent = null;

    private boolean shown = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setBodyContent(BodyContent bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void doInitBody() {
    }

    public int doStartTag() throws JspException {
        bodyContent = null;
        try {
            shown = getRenderer().beginContent(getParentContainerView(), name);
            return shown ? EVAL_BODY_BUFFERED : SKIP_BODY;
        } catch (ModelControlException e) {
            throw new JspException(e);
        }
    }

    public int doEndTag() throws JspException {
        if (!shown) {
            return EVAL_PAGE;
        }
        String content = (bodyContent == null) ? "" : bodyContent.getString();
        try {
            writeOutput(getRenderer().endContent(getParentContainerView(), name, content));
        } catch (ModelControlException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }
}
