/*
 * Stand-in for the UI component library's link (com.sun.web.ui.view.html.CCHref): a click sends its
 * qualified name with its value (in a table, the value of the clicked row) as a command.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.HREF;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCComponentModel;

public class CCHref extends HREF implements PlainHtml {

    private final Model boundModel;

    public CCHref(View parent, String name, Object value) {
        super(parent, name, value);
        boundModel = null;
    }

    /** A link whose value is the model's value of its name. */
    public CCHref(View parent, Model model, String name, Object value) {
        super(parent, name, null);
        boundModel = model;
        if (value != null && model.getValue(name) == null) {
            model.setValue(name, value);
        }
    }

    public Model getModel() {
        return (boundModel != null) ? boundModel : super.getModel();
    }

    public Object getValue() {
        return (boundModel != null) ? boundModel.getValue(getName()) : super.getValue();
    }

    public void setValue(Object value) {
        if (boundModel != null) {
            boundModel.setValue(getName(), value);
        } else {
            super.setValue(value);
        }
    }

    public void writePlainHtml(PlainRenderer r) {
        if (CCComponentModel.isHidden(this)) {
            return;
        }
        Object v = getValue();
        r.link(this, (v == null || v.toString().isEmpty()) ? PlainRenderer.label(getName())
            : CCI18N.localize(v.toString()), true);
    }
}
