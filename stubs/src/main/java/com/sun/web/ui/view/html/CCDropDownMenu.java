/*
 * Stand-in for the UI component library's drop-down menu (com.sun.web.ui.view.html.CCDropDownMenu):
 * a choice among options; its value is the value of the chosen option.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.Option;
import com.iplanet.jato.view.html.OptionList;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;

/**
 * Keeps an option list that is never null and writes it as a select element or, when optionsHtml
 * gets a name, as radio inputs; an option is chosen when its value equals the field's value as
 * text.
 */
public class CCDropDownMenu extends CCInputField {

    private OptionList options = new OptionList();

    public CCDropDownMenu(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCDropDownMenu(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public void setOptions(OptionList options) {
        this.options = (options == null) ? new OptionList() : options;
    }

    public OptionList getOptions() {
        return options;
    }

    /** The options as HTML: element "option" or a radio input named name. */
    String optionsHtml(String radioName) {
        StringBuilder b = new StringBuilder();
        String current = stringValue();
        for (int i = 0; i < options.size(); i++) {
            Option o = options.get(i);
            boolean chosen = current.equals(o.getValue());
            boolean off = (o instanceof CCOption) && ((CCOption) o).isDisabled();
            String label = PlainRenderer.escape(CCI18N.localize(o.getLabel()));
            String value = PlainRenderer.escape(o.getValue());
            if (radioName == null) {
                b.append("<option value=\"").append(value).append('"').append(chosen ? " selected" : "")
                    .append(off ? " disabled" : "").append('>').append(label).append("</option>");
            } else {
                b.append("<label><input type=\"radio\" name=\"").append(PlainRenderer.escape(radioName))
                    .append("\" value=\"").append(value).append('"').append(chosen ? " checked" : "")
                    .append(off || isDisabled() ? " disabled" : "").append('>').append(label)
                    .append("</label> ");
            }
        }
        return b.toString();
    }

    protected String toHtml() {
        return "<select" + nameAttributes() + ">" + optionsHtml(null) + "</select>\n";
    }
}
