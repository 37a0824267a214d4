/*
 * Stand-in for the UI component library's secondary masthead
 * (com.sun.web.ui.view.masthead.CCSecondaryMasthead): the product image of a pop-up page.
 */
package com.sun.web.ui.view.masthead;

import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;

public class CCSecondaryMasthead extends ContainerViewBase implements PlainHtml {

    private String src = null;

    public CCSecondaryMasthead(View parent, String name) {
        super(parent, name);
    }

    /** The image's path. */
    public void setSrc(String src) {
        this.src = src;
    }

    public void writePlainHtml(PlainRenderer r) {
        if (src != null) {
            r.write("<div class=\"masthead\"><img src=\"" + PlainRenderer.escape(src) + "\" alt=\"\"></div>\n");
        }
    }
}
