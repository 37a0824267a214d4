/*
 * Part of the stand-in for the UI component library (com.sun.web.ui.view.html): the common part of
 * the form inputs, which may be disabled and write their own HTML.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.model.CCComponentModel;

public abstract class CCInputField extends BasicDisplayField implements PlainHtml {

    private boolean disabled = false;

    protected CCInputField(View parent, String name, Object value) {
        super(parent, name, value);
    }

    protected CCInputField(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** The value as a String, "" for none. */
    protected String stringValue() {
        Object v = getValue();
        return (v == null) ? "" : v.toString();
    }

    /** The name and, when disabled, the disabled attribute. */
    protected String nameAttributes() {
        return " name=\"" + PlainRenderer.escape(CCComponentModel.inputName(this)) + "\""
            + (disabled ? " disabled" : "");
    }

    public void writePlainHtml(PlainRenderer r) {
        if (!CCComponentModel.isHidden(this)) {
            r.write(toHtml());
        }
    }

    /** The markup of the input. */
    protected abstract String toHtml();
}
