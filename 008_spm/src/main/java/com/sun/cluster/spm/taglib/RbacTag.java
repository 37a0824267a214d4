/*
 * Shows its body only to users holding the listed authorizations. doStartTag asks
 * SpmUtil.isRbacAuthorized and, on success, has the container buffer the body; doEndTag then
 * writes that buffer once.
 */
package com.sun.cluster.spm.taglib;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.taglib.TagBase;
import com.sun.cluster.spm.common.SpmUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

public class RbacTag
    extends TagBase
    implements BodyTag {

    private String auths;
    private String any;
    private BodyContent bodyContent = null;
    private boolean displayed = false;


    public RbacTag() {
        super();
    }

    /**
     * Clears per-use state, since a container may reuse one tag instance for several tags.
     */
    public void reset() {
        super.reset();
        bodyContent = null;
        displayed = false;
    }

    public int doStartTag() throws JspException {
        int ret = SKIP_BODY;
        reset();

        boolean anyBoolean = false;
        
        try {
            // Only the text true, in any case, sets anyBoolean; null, empty or other text leaves
            // it false.
            anyBoolean = (new Boolean(getAny())).booleanValue();
        } catch (Exception e) {
            System.out.println("RbacTag: Unable to parse boolean : " + getAny());
            anyBoolean = false;
        }    
        
        displayed = SpmUtil.isRbacAuthorized(
            RequestManager.getRequestContext(),
            getAuths(), anyBoolean);
        
        // EVAL_BODY_BUFFERED makes the container call setBodyContent, so the body is captured
        // rather than written directly.
        if (displayed)
            ret = EVAL_BODY_BUFFERED;
        return ret;
    }

    public void doInitBody()
        throws JspException {
    }

    public int doAfterBody()
        throws JspException {
        // Returning SKIP_BODY evaluates the body only once.
        return SKIP_BODY;
    }

    public int doEndTag()
        throws JspException {
        int ret = EVAL_PAGE;
        String str = null;
        // Unauthorized users get nothing written, and the rest of the page is still evaluated.
        if (displayed) {
            BodyContent bc = getBodyContent();
            if (bc != null) {
                str = bc.getString();
            }
            if (str != null) {
                writeOutput(str);
            }
        }
        return ret;
    }

    public BodyContent getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(BodyContent bodyContent) {
        this.bodyContent = bodyContent;
    }


    public String getAuths() {
        return auths;
    }

    public void setAuths(String s) {
        auths = s;
    }

    public String getAny() {
        return any;
    }

    public void setAny(String s) {
        any = s;
    }



}
