/*
 * Stand-in for the UI component library's alarm (com.sun.web.ui.view.alarm.CCAlarm): shows the
 * severity of its value, a CCAlarmObject.
 */
package com.sun.web.ui.view.alarm;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.model.CCComponentModel;

/**
 * Writes the value's text in brackets, such as [critical], where the library's alarm draws a
 * severity icon.
 */
public class CCAlarm extends BasicDisplayField implements PlainHtml {

    public CCAlarm(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCAlarm(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public void writePlainHtml(PlainRenderer r) {
        Object v = getValue();
        if (v == null || CCComponentModel.isHidden(this)) {
            return;
        }
        r.write("<span class=\"alarm\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">["
            + PlainRenderer.escape(v.toString()) + "]</span> ");
    }
}
