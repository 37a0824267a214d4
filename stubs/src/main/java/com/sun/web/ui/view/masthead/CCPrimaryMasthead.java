/*
 * Stand-in for the UI component library's masthead (com.sun.web.ui.view.masthead.CCPrimaryMasthead):
 * the banner with the links of its model, each drawn with the page's command child of that name.
 */
package com.sun.web.ui.view.masthead;

import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCMastheadModel;

import java.util.List;

public class CCPrimaryMasthead extends ContainerViewBase implements PlainHtml {

    private final CCMastheadModel model;

    public CCPrimaryMasthead(View parent, CCMastheadModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    public void writePlainHtml(PlainRenderer r) {
        r.write("<div class=\"masthead\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">");
        if (model != null) {
            List links = model.getLinks();
            for (int i = 0; i < links.size(); i++) {
                String[] link = (String[]) links.get(i);
                View command = ((ContainerViewBase) getParent()).getChild(link[0]);
                r.link(command, CCI18N.localize(link[1]));
            }
        }
        r.write("</div>\n");
    }
}
