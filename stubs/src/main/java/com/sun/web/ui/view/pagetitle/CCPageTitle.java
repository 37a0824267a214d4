/*
 * Stand-in for the UI component library's page title (com.sun.web.ui.view.pagetitle.CCPageTitle):
 * shows the title, the help text and the buttons of its model (children of the parent).
 */
package com.sun.web.ui.view.pagetitle;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCComponentModel;
import com.sun.web.ui.model.CCDescriptor;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.model.CCPageTitleModelInterface;

import java.util.List;

public class CCPageTitle extends ContainerViewBase implements PlainHtml {

    private final CCPageTitleModel model;

    public CCPageTitle(View parent, CCPageTitleModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    public CCPageTitleModelInterface getModel() {
        return model;
    }

    public void writePlainHtml(PlainRenderer r) throws ModelControlException {
        r.write("<div class=\"pagetitle\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">");
        // A container view of the page may set the title after this is written.
        r.later(() -> {
            String title = model.getPageTitleText();
            String help = model.getPageTitleHelpMessage();
            return (title == null ? "" : "<h1>" + PlainRenderer.escape(CCI18N.localize(title)) + "</h1>")
                + (help == null ? "" : "<p>" + PlainRenderer.escape(CCI18N.localize(help)) + "</p>");
        });
        List buttons = model.getDescriptor().getLooseComponents();
        CCComponentModel.beginRendering();
        try {
            for (int i = 0; i < buttons.size(); i++) {
                r.renderChild((ContainerViewBase) getParent(), ((CCDescriptor.Item) buttons.get(i)).name);
            }
        } finally {
            CCComponentModel.endRendering();
        }
        r.write("</div>\n");
    }
}
