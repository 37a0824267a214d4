/*
 * Stand-in for the web application framework (com.iplanet.jato): base of the JSP tags, giving them
 * the view bean whose page is being displayed.
 */
package com.iplanet.jato.taglib;

import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.html.PlainRenderer;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TagBase extends TagSupport {

    public TagBase() {
        super();
    }

    /**
     * Clears the state a tag keeps between uses.
     */
    public void reset() {
    }

    public void writeOutput(String output) throws JspException {
        try {
            pageContext.getOut().print(output);
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

    /**
     * The view bean whose display forwarded to this JSP.
     */
    public ViewBean getParentViewBean() throws JspException {
        Object vb = pageContext.getRequest().getAttribute(ViewBeanBase.DISPLAYED_VIEW_BEAN);
        if (!(vb instanceof ViewBean)) {
            throw new JspException("No view bean is being displayed");
        }
        return (ViewBean) vb;
    }

    /**
     * The container whose children the tag names: the child an enclosing containerView tag writes
     * with its body, else the page.
     */
    protected ContainerViewBase getParentContainerView() throws JspException {
        ContainerViewTag tag = (ContainerViewTag) findAncestorWithClass(this, ContainerViewTag.class);
        return (tag != null) ? tag.getContainerView() : (ContainerViewBase) getParentViewBean();
    }

    /**
     * The renderer of the display running this JSP (writes the children the tags name).
     */
    protected PlainRenderer getRenderer() throws JspException {
        getParentViewBean();
        return (PlainRenderer) pageContext.getRequest().getAttribute(PlainRenderer.class.getName());
    }
}
