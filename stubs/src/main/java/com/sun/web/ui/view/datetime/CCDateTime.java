/*
 * Stand-in for the UI component library's date picker (com.sun.web.ui.view.datetime.CCDateTime):
 * an input holding the start date of its model (MM/dd/yyyy; with the time, HH:mm, unless the
 * model's type is CCDateTimeModel.DATE).
 */
package com.sun.web.ui.view.datetime;

import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCDateTimeModel;

import java.text.SimpleDateFormat;

public class CCDateTime extends ContainerViewBase implements PlainHtml {

    private final CCDateTimeModel model;

    public CCDateTime(View parent, CCDateTimeModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    public CCDateTimeModel getModel() {
        return model;
    }

    public void writePlainHtml(PlainRenderer r) {
        String pattern = model.getType() == CCDateTimeModel.DATE ? "MM/dd/yyyy" : "MM/dd/yyyy HH:mm";
        String value = (model.getStartDateTime() == null) ? ""
            : new SimpleDateFormat(pattern).format(model.getStartDateTime());
        String label = model.getStartDateLabel();
        r.write("<label>" + PlainRenderer.escape(label == null ? "" : CCI18N.localize(label))
            + " <input type=\"text\" name=\"" + PlainRenderer.escape(getQualifiedName())
            + "\" value=\"" + PlainRenderer.escape(value) + "\"></label>\n");
    }
}
