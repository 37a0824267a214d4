/*
 * Stand-in for the UI component library's breadcrumbs (com.sun.web.ui.view.breadcrumb.CCBreadCrumbs):
 * a link per row of its model, drawn with the command child the row names (a child of the parent,
 * or a path from the page such as "/ContainerView/BackToCluster"), then the current page's label.
 */
package com.sun.web.ui.view.breadcrumb;

import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCBreadCrumbsModel;

public class CCBreadCrumbs extends ContainerViewBase implements PlainHtml {

    private final CCBreadCrumbsModel model;

    public CCBreadCrumbs(View parent, CCBreadCrumbsModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    private View command(String path) {
        View v = path.startsWith("/") ? getParentViewBean() : getParent();
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length && v != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            v = (v instanceof ContainerView) ? ((ContainerView) v).getChild(parts[i]) : null;
        }
        return v;
    }

    public void writePlainHtml(PlainRenderer r) {
        r.write("<div class=\"breadcrumbs\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">");
        for (int i = 0; i < model.getNumRows(); i++) {
            model.setRowIndex(i);
            Object field = model.getValue("commandField");
            Object label = model.getValue("label");
            String text = (label == null) ? "" : CCI18N.localize(label.toString());
            View v = (field == null) ? null : command(field.toString());
            if (v != null) {
                r.link(v, text);
            } else {
                r.write(PlainRenderer.escape(text));
            }
            r.write(" &gt; ");
        }
        String current = model.getCurrentPageLabel();
        r.write(PlainRenderer.escape(current == null ? "" : CCI18N.localize(current)) + "</div>\n");
    }
}
