/*
 * Stand-in for the UI component library's label (com.sun.web.ui.view.html.CCLabel): a text naming
 * a field, marked when the field is required.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.model.CCComponentModel;

/**
 * Writes its escaped text as a label whose id is the qualified name, with an asterisk if required.
 */
public class CCLabel extends CCStaticTextField {

    private boolean showRequired = false;

    public CCLabel(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCLabel(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public void setShowRequired(boolean required) {
        showRequired = required;
    }

    public Boolean getShowRequired() {
        return Boolean.valueOf(showRequired);
    }

    public void writePlainHtml(PlainRenderer r) {
        if (CCComponentModel.isHidden(this)) {
            return;
        }
        r.write("<label id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">"
            + PlainRenderer.escape(getText()) + (showRequired ? " *" : "") + "</label>\n");
    }
}
