/*
 * Stand-in for the UI component library's property sheet
 * (com.sun.web.ui.view.propertysheet.CCPropertySheet): shows the properties its model's XML file
 * declares, each with its label and the fields the model made on the parent; hidden properties
 * are left out and properties in error are marked.
 */
package com.sun.web.ui.view.propertysheet;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCComponentModel;
import com.sun.web.ui.model.CCDescriptor;
import com.sun.web.ui.model.CCPropertySheetModel;

import java.util.List;

/**
 * Writes one table row per visible property from the descriptor's groups, rendering a leading
 * label child in the header cell and the remaining children in the data cell. Rendering is
 * bracketed by beginRendering and endRendering, even on failure.
 */
public class CCPropertySheet extends ContainerViewBase implements PlainHtml {

    private final CCPropertySheetModel model;

    public CCPropertySheet(View parent, CCPropertySheetModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    public CCPropertySheetModel getModel() {
        return model;
    }

    public void writePlainHtml(PlainRenderer r) throws ModelControlException {
        ContainerViewBase parent = (ContainerViewBase) getParent();
        List properties = model.getDescriptor().getGroups();
        CCComponentModel.beginRendering();
        try {
            r.write("<table class=\"propertysheet\" id=\"" + PlainRenderer.escape(getQualifiedName())
                + "\">\n");
            for (int i = 0; i < properties.size(); i++) {
                CCDescriptor.Item p = (CCDescriptor.Item) properties.get(i);
                if (!model.isVisible(p.name)) {
                    continue;
                }
                boolean error = model.isErrorProperty(p.name);
                r.write("<tr class=\"" + (error ? "error" : "property") + "\"><th>"
                    + (error ? "! " : "")
                    + PlainRenderer.escape(p.get("label") == null ? "" : CCI18N.localize(p.get("label"))));
                List items = p.children;
                int k = 0;
                if (!items.isEmpty() && "label".equals(((CCDescriptor.Item) items.get(0)).kind)) {
                    r.renderChild(parent, ((CCDescriptor.Item) items.get(0)).name);
                    k = 1;
                }
                r.write("</th><td>");
                for (; k < items.size(); k++) {
                    r.renderChild(parent, ((CCDescriptor.Item) items.get(k)).name);
                }
                r.write("</td></tr>\n");
            }
            r.write("</table>\n");
        } finally {
            CCComponentModel.endRendering();
        }
    }
}
