/*
 * Stand-in for the UI component library's button (com.sun.web.ui.view.html.CCButton): a submit
 * button sending its qualified name, which invokes handle<Name>Request on its parent.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;

public class CCButton extends CCInputField {

    private String displayLabel = null;

    public CCButton(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCButton(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    /** The label: a message key or text; without one the value is shown. */
    public void setDisplayLabel(String label) {
        displayLabel = label;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    protected String toHtml() {
        String label = (displayLabel != null) ? displayLabel : stringValue();
        if (label.isEmpty()) {
            label = PlainRenderer.label(getName());
        }
        return "<input type=\"submit\"" + nameAttributes() + " value=\""
            + PlainRenderer.escape(CCI18N.localize(label)) + "\">\n";
    }
}
