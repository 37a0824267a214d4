/*
 * Stand-in for the web application framework's form tag (com.iplanet.jato.taglib, jato:form): the
 * page's form, posted to the page, with the hidden field jato.pageSession.
 */
package com.iplanet.jato.taglib;

import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.html.PlainRenderer;

import javax.servlet.jsp.JspException;

public class FormTag extends TagBase {

    private String name = null;

    private String method = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int doStartTag() throws JspException {
        ViewBean vb = getParentViewBean();
        writeOutput("<form name=\"" + PlainRenderer.escape(name) + "\" method=\""
            + PlainRenderer.escape(method == null ? "post" : method) + "\" action=\""
            + PlainRenderer.escape(vb.getModuleURL() + "/" + vb.getRequestInvocationName()) + "\">\n"
            + "<input type=\"hidden\" name=\"" + ViewBeanBase.PAGE_SESSION + "\" value=\""
            + PlainRenderer.PAGE_SESSION_MARK + "\">\n");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        writeOutput("</form>\n");
        return EVAL_PAGE;
    }
}
