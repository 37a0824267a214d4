/*
 * Part of the stand-in for the UI component library (com.sun.web.ui): the page of the wizard
 * pop-up served by WizardWindowServlet at <wizard module>/WizardWindow. Its child "Wizard" shows
 * the wizard named by the request (wizName; wizClassName starts it) or by the page session.
 */
package com.sun.web.ui.view.wizard;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBeanBase;
import com.sun.web.ui.model.wizard.WizardCache;

public class WizardWindowViewBean extends ViewBeanBase {

    public static final String PAGE_NAME = "WizardWindow";
    public static final String CHILD_WIZARD = "Wizard";

    public WizardWindowViewBean() {
        super(PAGE_NAME);
        registerChild(CHILD_WIZARD, CCWizard.class);
    }

    protected View createChild(String name) {
        if (!name.equals(CHILD_WIZARD)) {
            return super.createChild(name);
        }
        RequestContext rc = getRequestContext();
        String wizName = rc.getRequest().getParameter(CCWizardWindow.WIZARD_NAME);
        if (wizName == null) {
            wizName = (String) getPageSessionAttribute(CCWizardWindow.WIZARD_NAME);
        }
        setPageSessionAttribute(CCWizardWindow.WIZARD_NAME, wizName);
        CCWizard.State state = (CCWizard.State) WizardCache.get(wizName);
        if (state == null) {
            String className = rc.getRequest().getParameter(CCWizardWindow.WIZARD_CLASS_NAME);
            if (className == null) {
                throw new IllegalStateException("No wizard " + wizName + " in this session");
            }
            try {
                state = CCWizard.start(rc, className, rc.getRequest().getParameter(CCWizardWindow.REFRESH_URL));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start wizard " + className, e);
            }
            WizardCache.put(wizName, state);
        }
        return new CCWizard(this, name, wizName, state);
    }
}
