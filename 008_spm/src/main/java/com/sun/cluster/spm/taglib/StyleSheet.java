/*
 * Writes a stylesheet link element into the page; the stylesheet chosen is the same for every
 * request.
 */
package com.sun.cluster.spm.taglib;

import com.iplanet.jato.taglib.DisplayFieldTagBase;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class StyleSheet
    extends DisplayFieldTagBase {

    private static String STYLESHEET_PATH = "/SunPlexManager/css/";
    private static String STYLESHEET_IE5_WIN = "css_ie5+win.css";
    private static String STYLESHEET_NS4_WIN = "css_ns4win.css";
    private static String STYLESHEET_NS4_SOL = "css_ns4sol.css";	
    private static String STYLESHEET_GENERIC = "css_generic.css";		
	

    public int doStartTag() {
        
        // For every request this resolves to /SunPlexManager/css/css_generic.css.
        String styleSheet = getStyleSheet();

        JspWriter out;
        try {
            out = pageContext.getOut();
            out.print("<link rel='stylesheet' " + 
			              "href='" + styleSheet + "'>");
        } catch (IOException e) {
            // An I/O failure is printed to standard output and the tag body is still skipped.
            System.out.println("Error in StyleSheet: " + e);
        }
        return SKIP_BODY;
    }
	
    private String getStyleSheet() {

 		HttpServletRequest request = null;
        String stylesheetName;
		
		// The generic stylesheet is used for every browser
        stylesheetName = STYLESHEET_GENERIC;
        

        // The file name is joined to the directory path, which already ends in a slash.
        return STYLESHEET_PATH + stylesheetName;
    }
	
}
