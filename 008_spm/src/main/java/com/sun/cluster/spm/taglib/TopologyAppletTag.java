/*
 * Writes an applet element for the topology view, sized from the xmax and ymax request parameters
 * and given language, country and mode parameters. The locale comes from I18NUtil for the messages
 * bundle path, and the request-supplied sizes go through escapeAttribute before being placed in
 * quoted attributes.
 */
package com.sun.cluster.spm.taglib;

import com.sun.cluster.spm.util.I18NUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the topology view applet tag
 */
public class TopologyAppletTag
    extends TagSupport {

    /**
     * Bundle path handed to I18NUtil.findResourceBundle to pick the locale the applet is told to
     * use.
     */
    private final String PATH = "/applets/MessagesBundle";
    private String mode;

    public int doStartTag() {

        try {

            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            String width = req.getParameter("xmax");
            String height = req.getParameter("ymax");

            // Missing parameters fall back to a 700 by 500 applet; values that are present are
            // used as given, even if empty.
            if (width == null)
                width = "700";
            if (height == null)
                height = "500";

            // Request values are escaped before being written as attributes
            width = escapeAttribute(width);
            height = escapeAttribute(height);

            JspWriter out = pageContext.getOut();
            Locale loc = I18NUtil.findResourceBundle(req, PATH);

            // With no locale found the applet gets lang en and an empty country, since
            // Locale.ENGLISH has no country.
            if (loc == null) {
                loc = Locale.ENGLISH;
            }
               
            out.print("<applet height=\"" + height + "\" " +
                "codebase=\"/SunPlexManager/applets\" " +
                "archive=\"SPMView.jar\" " +
                "code=\"TopologyView.class\" " +
                "width=\"" + width + "\" " +
                "name=\"viewApplet\">" +
                "<param value=\"" + loc.getLanguage() + "\" name=\"lang\" />" +
                "<param value=\"" + loc.getCountry()
                + "\" name=\"country\" />"
                + "<param value=\"" + mode + "\" name=\"mode\" />"
                + "</applet>");

        } catch (IOException e) {
            // An I/O failure is only printed to standard output; the tag body is skipped either
            // way.
            System.out.println("TopologyAppletTag exception " + e);
        }
        return SKIP_BODY;
    }

    /**
     * Replaces the five characters that are special in a quoted HTML attribute. For example, 7"0
     * becomes 7&quot;0, and an empty string stays empty.
     */
    private static String escapeAttribute(String value) {
        // Each character is copied once or replaced by its entity, so a value such as 700 passes
        // through unchanged.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * The rest of the page is always evaluated after the applet.
     */
    public int doEndTag() {
        return EVAL_PAGE;
    }

    public void setMode(String s) {
        this.mode = s;
    }

    public String getMode() {
        return mode;
    }

}
