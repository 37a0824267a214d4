/*
 * Stand-in for the UI component library's wizard cache
 * (com.sun.web.ui.model.wizard.WizardCache): the wizards running in the
 * session, by wizard name.
 */
package com.sun.web.ui.model.wizard;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;

import javax.servlet.http.HttpSession;

public class WizardCache {

    private static final String PREFIX = "com.sun.web.ui.wizard.";

    private WizardCache() {
    }

    private static HttpSession session() {
        RequestContext rc = RequestManager.getRequestContext();
        return rc == null ? null : rc.getRequest().getSession();
    }

    /** The wizard of that name in this session, or null. */
    public static Object get(String wizardName) {
        HttpSession s = session();
        return s == null ? null : s.getAttribute(PREFIX + wizardName);
    }

    public static void put(String wizardName, Object state) {
        HttpSession s = session();
        if (s != null) {
            s.setAttribute(PREFIX + wizardName, state);
        }
    }

    /** Forgets the wizard of that name. */
    public static void remove(String wizardName) {
        HttpSession s = session();
        if (s != null) {
            s.removeAttribute(PREFIX + wizardName);
        }
    }
}
