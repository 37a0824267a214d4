/*
 * Stand-in for the UI component library's check box (com.sun.web.ui.view.html.CCCheckBox): its
 * value is "true" when checked.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;

public class CCCheckBox extends CCInputField {

    public CCCheckBox(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCCheckBox(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public boolean isChecked() {
        return "true".equals(stringValue());
    }

    protected String toHtml() {
        return "<input type=\"checkbox\"" + nameAttributes() + " value=\"true\""
            + (isChecked() ? " checked" : "") + ">\n";
    }
}
