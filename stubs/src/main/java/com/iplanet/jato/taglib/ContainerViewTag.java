/*
 * Stand-in for the web application framework's container view tag (com.iplanet.jato.taglib,
 * jato:containerView): writes the named child view of the page, with its display callbacks, as the
 * plain renderer writes it.
 */
package com.iplanet.jato.taglib;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;

import javax.servlet.jsp.JspException;

public class ContainerViewTag extends TagBase {

    private String name = null;

    public void setName(String name) {
        this.name = name;
    }

    public int doStartTag() throws JspException {
        try {
            writeOutput(getRenderer().child((ContainerViewBase) getParentViewBean(), name));
        } catch (ModelControlException e) {
            throw new JspException(e);
        }
        return SKIP_BODY;
    }
}
