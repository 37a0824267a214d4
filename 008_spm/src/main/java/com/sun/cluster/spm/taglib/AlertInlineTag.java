/*
 * Renders the inherited inline alert and, when it produced any markup, wraps it in a container div
 * with a 10-pixel-high spacer image above it.
 */
package com.sun.cluster.spm.taglib;

import com.iplanet.jato.util.NonSyncStringBuffer;
import com.iplanet.jato.view.View;
import com.sun.web.ui.taglib.alert.CCAlertInlineTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class AlertInlineTag
    extends CCAlertInlineTag {

    protected String getHTMLStringInternal(Tag parentTag, PageContext pc,
        View view) throws JspException {

        String s = super.getHTMLStringInternal(parentTag, pc, view);
        // An empty result means there is no alert to show, so no wrapper or spacer is written
        // either.
        if (s.length() == 0) {
            return s;
        }

        NonSyncStringBuffer s2 = new NonSyncStringBuffer(1024);
        s2.append("<div class=\"ConMgn\">\n")
            .append("<div>")
            .append("<img src=\"/com_sun_web_ui/images/other/dot.gif\"")
            .append(" width=\"1\" height=\"10\" alt=\"\"></div>\n")
            .append(s)
            .append("\n</div>\n");
        return s2.toString();
    }
}
