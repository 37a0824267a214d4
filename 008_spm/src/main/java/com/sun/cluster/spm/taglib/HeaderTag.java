/*
 * Extends the HTML header tag to write a script block of JavaScript helpers after the parent's
 * start logic. registerCode always emits reloadPage and getPageUrl. It adds reloadTree when the
 * onLoad handler asks for it, and adds applet register and unregister functions only when event is
 * set; getOnLoad and getOnUnload add the matching calls to the body handlers.
 */
package com.sun.cluster.spm.taglib;

import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.sun.web.ui.taglib.header.CCHtmlHeaderTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class HeaderTag extends CCHtmlHeaderTag {

    private String event;
    private String frame;
    private String link;

	public static final String RELOAD_PAGE_COMMAND = "ReloadPage";
	
	/**
	 * Only the if-condition, so callers append the braces and body; it guards every call on the
	 * banner frame's status applet so pages without that frame or without Java do nothing.
	 */
	private static final String CHECK_APPLET = 
		"if (navigator.javaEnabled() && parent && parent.banner && " + 
		"parent.banner.document && parent.banner.document.statusapplet)";

	private static final String RELOAD_PAGE = 
		"function reloadPage() { \n" +
		"window.location=getPageUrl();\n" +
		"}\n";

    /**
     * Opens getPageUrl and reads the scForm page-session value when present, but leaves the
     * function unclosed; getPageUrlString must append the url line, the return and the closing
     * brace.
     */
    private static final String PAGE_URL = 
		"function getPageUrl() { \n" + 
		"var parameters='';\n" + 
		"if (window.document.scForm && " + 
		"window.document.scForm[\"jato.pageSession\"]) {\n" +
        "parameters = window.document.scForm[\"jato.pageSession\"].value ;\n" +
		"}";

    private String getPageUrlString(String frame, String link) {

        String frameTarget = (frame != null) ? frame : "content" ;

        // For a link of /app/Page the script yields
        // /app/Page?jato.defaultCommand=ReloadPage&jato.pageSession= followed by the form's
        // page-session value, which may be empty.
        String linkText = "var url = '" + link + "?jato.defaultCommand=" +
            RELOAD_PAGE_COMMAND + "&jato.pageSession='+parameters ;";

        StringBuffer jsCode = new StringBuffer();
        jsCode.append(PAGE_URL).append("\n");
        jsCode.append(linkText).append("\n");
        jsCode.append("return url ;\n}\n");
	    return jsCode.toString();
        
    }
    
    private String getReloadPageString() {
        return RELOAD_PAGE;
    }

    private String getRegisterEventsString(String event, String frame) {
        
		String frameTarget = (frame != null) ? frame : "content" ;
		
		StringBuffer jsCode = new StringBuffer();
		jsCode.append("function registerEvents() {\n");
		jsCode.append(CHECK_APPLET);
        jsCode.append(" {\n");
        jsCode.append("parent.banner.document.statusapplet.register(");
		jsCode.append("'");
		jsCode.append(frameTarget);
		jsCode.append("', ");
		jsCode.append("'");
		jsCode.append(event);
		jsCode.append("', ");
		jsCode.append("getPageUrl()");
		jsCode.append(") ;\n");
		jsCode.append("}\n}\n");
		return jsCode.toString();
    }

    private String getUnRegisterEventsString(String frame) {
		String frameTarget = (frame != null) ? frame : "content" ;
        StringBuffer jsCode = new StringBuffer();
        jsCode.append("function unRegisterEvents() {\n");
        jsCode.append(CHECK_APPLET);
		jsCode.append(" {\n");
        jsCode.append("parent.banner.document.statusapplet.unregister(");
		jsCode.append("'");
		jsCode.append(frameTarget);
		jsCode.append("') ;\n");
		jsCode.append("}\n}\n");
		return jsCode.toString();
    }


    /**
     * Builds reloadTree, which points the menu frame at the tree page with the hidden field's
     * value as NodeParameters, and does nothing when the menu frame, the form or a non-empty value
     * is missing.
     */
    public static String getReloadTreeString(String treeNodeHiddenFieldName) {
        StringBuffer jsCode = new StringBuffer();
        jsCode.append("function reloadTree() {\n");
        jsCode.append("if (parent && parent.menu && window.document.scForm) {\n");
        jsCode.append("var parameters = " + 
            "window.document.scForm.elements[\"" +
            treeNodeHiddenFieldName + "\"];\n");
        jsCode.append("if (parameters && parameters.value != '') {\n");
        jsCode.append("parent.menu.location=");
        jsCode.append("\"/SunPlexManager/tree/Tree?NodeParameters=\"+parameters.value ;\n");
        jsCode.append("}\n");
        jsCode.append("}\n");
        jsCode.append("}\n");
        return jsCode.toString();
    }

    public int doStartTag() throws JspException {

        // Parent start logic runs first, and its return value is passed through unchanged.
        int returnValue = super.doStartTag();

        // Without a link attribute the reload URL is the parent view bean's module URL joined to
        // its request invocation name with a slash.
        if (link == null) {
            try {
                ViewBean vb = getParentViewBean();
                link = vb.getModuleURL() + "/" + vb.getRequestInvocationName();
            } catch (JspException e) {
                // No parent view bean: leave the link unset
            }
        }

        JspWriter out;
        try {
            out = pageContext.getOut();
            out.println(wrapScript(registerCode(event, frame, link)));
        } catch (IOException e) {
            System.out.println("Error in HeaderTag: " + e);
        }
        
        return returnValue;
    }

    public int doEndTag() throws JspException {
        int returnValue = super.doEndTag();
        return returnValue;
    }

    private String registerCode(String evt, String frm, String lnk) {
        StringBuffer code = new StringBuffer();
        code.append("\n");
		code.append(getReloadPageString());
        code.append("\n");
        code.append(getPageUrlString(frm, lnk));
        code.append("\n");
		// reloadTree is only emitted when the page's own onLoad mentions it; super.getOnLoad keeps
		// the registerEvents prefix out of this check.
		if (super.getOnLoad() != null && super.getOnLoad().indexOf("reloadTree") != -1) {
			try {
                ViewBean vb = getParentViewBean();
                // Any failure to find the view bean or the TreeNodeHiddenField child just leaves
                // reloadTree out of the script.
                View field = vb.getChild("TreeNodeHiddenField");
				code.append(getReloadTreeString(field.getQualifiedName()));
            } catch (JspException e) {
                // Reload tree script is skipped
            } catch (Exception ex2) {
				// Reload tree script is skipped
			}
        }
        // Register and unregister functions are only written when an event name was given,
        // matching the calls added in getOnLoad and getOnUnload.
        if (evt != null) {
            code.append("\n");
            code.append(getRegisterEventsString(evt, frm));
            code.append("\n");
            code.append(getUnRegisterEventsString(frm));
        }

        return code.toString();
    }

    /**
     * The HTML comment and CDATA markers sit on lines JavaScript treats as comments, so the code
     * runs as written while an XHTML parser reads it as character data.
     */
    public static String wrapScript(String code) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<script language=\"JavaScript\" type=\"text/javascript\">\n")
              .append("<!-- Hide script\n")
              .append("//<![CDATA[\n")
              .append(code)
              .append("\n")
              .append("//]]> End script hiding -->\n")
              .append("</script>\n");
        return buffer.toString();
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getFrame() {
        return frame;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    /**
     * When an event is set, unregistration is placed before any existing unload handler; otherwise
     * the inherited value, possibly null, is returned.
     */
    public String getOnUnload() {
        String onUnload = super.getOnUnload();

        if (event != null) {
            if (onUnload != null) {
                onUnload = "unRegisterEvents();" + onUnload;
            } else {
                onUnload = "unRegisterEvents();";
            }
        }
        
        return onUnload;   
    }

    /**
     * Same pattern for load: registerEvents(); is prefixed to the inherited handler, so
     * registration runs before the page's own code, for example registerEvents();reloadTree().
     */
    public String getOnLoad() {
        String onLoad = super.getOnLoad();
        if (event != null) {
            if (onLoad != null) {
                 onLoad = "registerEvents();" + onLoad;
             } else {
                 onLoad = "registerEvents();";
             }
             return onLoad;
        } else {
             return onLoad;
        }
    }

}
