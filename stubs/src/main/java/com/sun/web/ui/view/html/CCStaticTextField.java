/*
 * Stand-in for the UI component library's static text (com.sun.web.ui.view.html.CCStaticTextField):
 * shows its value, localized when it is a message key.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCComponentModel;

/**
 * Outside a rendering pass this stub prints the field's qualified name before its value, which the
 * library's static text does not show.
 */
public class CCStaticTextField extends BasicDisplayField implements PlainHtml {

    public CCStaticTextField(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCStaticTextField(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    /** The value as shown: localized text, "" for none. */
    public String getText() {
        Object v = getValue();
        return (v == null) ? "" : CCI18N.localize(v.toString());
    }

    public void writePlainHtml(PlainRenderer r) {
        if (CCComponentModel.isHidden(this)) {
            return;
        }
        String span = "<span class=\"value\" id=\"" + PlainRenderer.escape(getQualifiedName())
            + "\">" + PlainRenderer.escape(getText()) + "</span>";
        if (CCComponentModel.isRendering()) {
            r.write(span);
        } else {
            r.write("<div class=\"field\"><span class=\"name\">"
                + PlainRenderer.escape(getQualifiedName()) + "</span> " + span + "</div>\n");
        }
    }
}
