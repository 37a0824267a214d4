/*
 * Stand-in for the UI component library's radio buttons (com.sun.web.ui.view.html.CCRadioButton):
 * a choice among options shown as radio buttons.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.sun.web.ui.model.CCComponentModel;

public class CCRadioButton extends CCDropDownMenu {

    public CCRadioButton(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCRadioButton(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    /**
     * Takes the choice submitted with the request, if any, as the value.
     */
    public void restoreStateData() {
        RequestContext rc = RequestManager.getRequestContext();
        String v = (rc == null) ? null : rc.getRequest().getParameter(getQualifiedName());
        if (v != null) {
            setValue(v);
        }
    }

    protected String toHtml() {
        return "<span class=\"radio\">" + optionsHtml(CCComponentModel.inputName(this)) + "</span>\n";
    }
}
