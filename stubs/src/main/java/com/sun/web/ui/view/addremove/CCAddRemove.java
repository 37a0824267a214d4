/*
 * Stand-in for the UI component library's add/remove control
 * (com.sun.web.ui.view.addremove.CCAddRemove): a multiple choice over the available and selected
 * options of its model, the selected ones chosen.
 */
package com.sun.web.ui.view.addremove;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.OptionList;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCAddRemoveModel;
import com.sun.web.ui.model.CCComponentModel;

public class CCAddRemove extends ContainerViewBase implements PlainHtml {

    private static final String SUBMITTED = ".submitted";

    private final CCAddRemoveModel model;
    private boolean owned = false;

    public CCAddRemove(View parent, CCAddRemoveModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    /** Shown only inside the component that made it (a property sheet). */
    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    /**
     * The values chosen in the submitted form, or null when the request holds no form with
     * this control.
     */
    public String[] getSubmittedValues() {
        RequestContext rc = getRequestContext();
        if (rc == null || rc.getRequest().getParameter(getQualifiedName() + SUBMITTED) == null) {
            return null;
        }
        String[] v = rc.getRequest().getParameterValues(getQualifiedName());
        return (v == null) ? new String[0] : v;
    }

    public void writePlainHtml(PlainRenderer r) {
        if (owned && !CCComponentModel.isRendering()) {
            return;
        }
        OptionList chosen = model.getSelectedOptionList(this);
        StringBuilder b = new StringBuilder("<select multiple name=\"")
            .append(PlainRenderer.escape(getQualifiedName())).append("\">");
        OptionList[] lists = {chosen, model.getAvailableOptionList()};
        java.util.Set seen = new java.util.HashSet();
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                String value = lists[l].getValue(i);
                if (seen.add(value)) {
                    b.append("<option value=\"").append(PlainRenderer.escape(value)).append('"')
                        .append(l == 0 ? " selected" : "").append('>')
                        .append(PlainRenderer.escape(CCI18N.localize(lists[l].getLabel(i))))
                        .append("</option>");
                }
            }
        }
        b.append("</select><input type=\"hidden\" name=\"")
            .append(PlainRenderer.escape(getQualifiedName() + SUBMITTED)).append("\" value=\"1\">\n");
        r.write(b.toString());
    }
}
