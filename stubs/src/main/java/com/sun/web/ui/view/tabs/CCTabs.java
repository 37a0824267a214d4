/*
 * Stand-in for the UI component library's tab set (com.sun.web.ui.view.tabs.CCTabs): a link per tab
 * of its model (the selected tab's sub-tabs on a second line); a click calls the parent's
 * nodeClicked with the tab's id.
 */
package com.sun.web.ui.view.tabs;

import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;
import com.sun.web.ui.model.CCTabsModel;
import com.sun.web.ui.view.html.CCHref;

import java.util.List;

public class CCTabs extends ContainerViewBase implements PlainHtml {

    /** The link of a tab; its value is the tab's id. */
    public static final String CHILD_TAB_HREF = "TabHref";

    private final CCTabsModel model;

    public CCTabs(View parent, CCTabsModel model, String name) {
        super(parent, name);
        this.model = model;
        registerChild(CHILD_TAB_HREF, CCHref.class);
    }

    public CCTabsModel getModel() {
        return model;
    }

    protected View createChild(String name) {
        if (name.equals(CHILD_TAB_HREF)) {
            return new CCHref(this, name, null);
        }
        return super.createChild(name);
    }

    /** A tab was clicked: tells the parent. */
    public void handleTabHrefRequest(RequestInvocationEvent event) {
        int id = Integer.parseInt(String.valueOf(((CCHref) getChild(CHILD_TAB_HREF)).getValue()));
        CCNavNode node = model.getNode(id);
        if (node != null) {
            model.setSelectedNode(node);
        }
        ((CCNodeEventHandlerInterface) getParent()).nodeClicked(event, id);
    }

    public void writePlainHtml(PlainRenderer r) {
        CCNavNode selected = model.getSelectedNode();
        CCNavNode top = selected;
        while (top != null && top.getParent() != null) {
            top = top.getParent();
        }
        r.write("<div class=\"tabs\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">");
        line(r, model.getNodes(), selected, top);
        if (top != null && !top.getChildren().isEmpty()) {
            r.write("<br>");
            line(r, top.getChildren(), selected, null);
        }
        r.write("</div>\n");
    }

    private void line(PlainRenderer r, List nodes, CCNavNode selected, CCNavNode top) {
        CCHref href = (CCHref) getChild(CHILD_TAB_HREF);
        for (int i = 0; i < nodes.size(); i++) {
            CCNavNode n = (CCNavNode) nodes.get(i);
            String label = CCI18N.localize(n.getLabel());
            if (n == selected || n == top) {
                r.write("<b>[" + PlainRenderer.escape(label) + "]</b>\n");
            } else {
                href.setValue(String.valueOf(n.getId()));
                r.link(href, label);
            }
        }
    }
}
