/*
 * Stand-in for the UI component library's wizard launcher (com.sun.web.ui.view.wizard.CCWizardWindow):
 * a button that submits itself to its page (handle<Name>Request) and opens the wizard pop-up
 * (<wizard module>/WizardWindow) with the settings of its model as request parameters. When the
 * wizard closes, the pop-up links back to the page with the model's refresh command.
 */
package com.sun.web.ui.view.wizard;

import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCWizardWindowModel;
import com.sun.web.ui.view.html.CCButton;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

public class CCWizardWindow extends CCButton {

    /** URL of the wizard pop-up, relative to a page of the console. */
    public static final String WIZARD_URL = "../wizard/" + WizardWindowViewBean.PAGE_NAME;

    public static final String WIZARD_NAME = CCWizardWindowModel.WIZARD_NAME;
    public static final String WIZARD_CLASS_NAME = CCWizardWindowModel.WIZARD_CLASS_NAME;
    /** Request parameter of the pop-up: the page URL invoking the refresh command. */
    public static final String REFRESH_URL = "wizRefreshUrl";

    private final CCWizardWindowModel model;

    public CCWizardWindow(View parent, CCWizardWindowModel model, String name, String buttonLabel) {
        super(parent, name, null);
        this.model = model;
        setDisplayLabel(buttonLabel);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The pop-up's URL; session stands for the page session of the page. */
    String wizardUrl(String session) {
        StringBuilder url = new StringBuilder(WIZARD_URL).append('?');
        for (Iterator it = model.getValues().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            url.append(enc((String) e.getKey())).append('=')
                .append(enc(String.valueOf(e.getValue()))).append('&');
        }
        Object cmd = model.getValue(CCWizardWindowModel.WIZARD_REFRESH_CMDCHILD);
        ViewBean page = getParentViewBean();
        String refresh = page.getModuleURL() + "/" + page.getRequestInvocationName() + "?" + (cmd == null ? "" : cmd + "=&")
            + ViewBeanBase.PAGE_SESSION + "=";
        return url.append(REFRESH_URL).append('=').append(enc(refresh)).append(session).toString();
    }

    private ViewBean getParentViewBean() {
        View v = getParent();
        while (!(v instanceof ViewBean)) {
            v = v.getParent();
        }
        return (ViewBean) v;
    }

    public void writePlainHtml(PlainRenderer r) {
        Object w = model.getValue(CCWizardWindowModel.WINDOW_WIDTH);
        Object h = model.getValue(CCWizardWindowModel.WINDOW_HEIGHT);
        String open = isDisabled() || model.getValue(WIZARD_CLASS_NAME) == null ? ""
            : " onclick=\"window.open('" + PlainRenderer.escape(wizardUrl(r.pageSession()))
                + "','wizard','width=" + (w == null ? 800 : w) + ",height=" + (h == null ? 600 : h) + "')\"";
        r.write("<input type=\"submit\" name=\"" + PlainRenderer.escape(getQualifiedName()) + "\" value=\""
            + PlainRenderer.escape(CCI18N.localize(getDisplayLabel())) + "\"" + (isDisabled() ? " disabled" : "")
            + open + ">\n");
        if (open.length() > 0) {
            r.write("<a class=\"wizard\" href=\"" + PlainRenderer.escape(wizardUrl(r.pageSession()))
                + "\" target=\"wizard\">" + PlainRenderer.escape(CCI18N.localize(getDisplayLabel())) + "</a>\n");
        }
    }
}
