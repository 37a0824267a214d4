/*
 * Stand-in for the UI component library's hidden field (com.sun.web.ui.view.html.CCHiddenField).
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainRenderer;

/**
 * Writes a hidden input carrying the escaped value, empty when null.
 */
public class CCHiddenField extends CCInputField {

    public CCHiddenField(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCHiddenField(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    protected String toHtml() {
        return "<input type=\"hidden\"" + nameAttributes() + " value=\""
            + PlainRenderer.escape(stringValue()) + "\">\n";
    }
}
