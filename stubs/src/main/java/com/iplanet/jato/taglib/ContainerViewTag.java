/*
 * Stand-in for the web application framework's container view tag (com.iplanet.jato.taglib,
 * jato:containerView): writes the named child view of the page, with its display callbacks, as the
 * plain renderer writes it. With a body, the child's beginDisplay runs and the body writes it: the
 * tags inside name the child's own children and content blocks.
 */
package com.iplanet.jato.taglib;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.event.DisplayEvent;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

public class ContainerViewTag extends TagBase implements BodyTag {

    private String name = null;

    private BodyContent bodyContent = null;

    private ContainerViewBase view = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setBodyContent(BodyContent bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void doInitBody() throws JspException {
        view = (ContainerViewBase) getParentContainerView().getChild(name);
        try {
            view.beginDisplay(new DisplayEvent(view));
        } catch (ModelControlException e) {
            throw new JspException(e);
        }
    }

    public int doStartTag() throws JspException {
        bodyContent = null;
        view = null;
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        try {
            writeOutput(bodyContent != null ? bodyContent.getString()
                : getRenderer().child(getParentContainerView(), name));
        } catch (ModelControlException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }

    /**
     * The child whose body is being written.
     */
    ContainerViewBase getContainerView() {
        return view;
    }
}
