/*
 * Stand-in for the UI component library's text field (com.sun.web.ui.view.html.CCTextField): a
 * one-line input, a password input, or a text area of some rows.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainRenderer;

public class CCTextField extends CCInputField {

    private int rows = 0;
    private boolean password = false;

    public CCTextField(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCTextField(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    /** More than 0: a text area of that many rows. */
    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    protected String toHtml() {
        String v = PlainRenderer.escape(stringValue());
        if (rows > 0) {
            return "<textarea rows=\"" + rows + "\"" + nameAttributes() + ">" + v + "</textarea>\n";
        }
        return "<input type=\"" + (password ? "password" : "text") + "\"" + nameAttributes()
            + " value=\"" + v + "\">\n";
    }
}
