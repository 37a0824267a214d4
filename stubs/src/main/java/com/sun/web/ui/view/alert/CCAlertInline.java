/*
 * Stand-in for the UI component library's inline alert (com.sun.web.ui.view.alert.CCAlertInline):
 * its value is the alert type; it shows a summary and a detail (message keys or text, formatted
 * with their arguments; the detail may hold HTML), and nothing while no summary is set.
 */
package com.sun.web.ui.view.alert;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;

public class CCAlertInline extends BasicDisplayField implements PlainHtml {

    public static final String TYPE_ERROR = "error";
    public static final String TYPE_WARNING = "warning";
    public static final String TYPE_INFO = "info";

    private String summary = null;
    private Object[] summaryArgs = null;
    private String detail = null;
    private Object[] detailArgs = null;

    public CCAlertInline(View parent, String name, Object value) {
        super(parent, name, value);
    }

    public CCAlertInline(View parent, Model model, String name, Object value) {
        super(parent, model, name, value);
    }

    public void setSummary(String summary) {
        setSummary(summary, null);
    }

    public void setSummary(String summary, Object[] args) {
        this.summary = summary;
        this.summaryArgs = args;
    }

    public void setDetail(String detail) {
        setDetail(detail, null);
    }

    public void setDetail(String detail, Object[] args) {
        this.detail = detail;
        this.detailArgs = args;
    }

    /** The alert's HTML, "" while no summary is set. */
    public String toHtml() {
        if (summary == null) {
            return "";
        }
        Object type = getValue();
        String t = (type == null) ? TYPE_INFO : type.toString();
        return "<div class=\"alert " + PlainRenderer.escape(t) + "\" id=\""
            + PlainRenderer.escape(getQualifiedName()) + "\"><b>" + PlainRenderer.escape(t)
            + ": " + PlainRenderer.escape(CCI18N.localize(summary, summaryArgs)) + "</b>"
            + (detail == null ? "" : "<div class=\"detail\">"
                + CCI18N.localize(detail, detailArgs) + "</div>")
            + "</div>\n";
    }

    public void writePlainHtml(PlainRenderer r) {
        r.write(toHtml());
    }
}
