/*
 * Stand-in for the UI component library's wizard servlet
 * (com.sun.web.ui.servlet.wizard.WizardWindowServlet): serves the wizard pop-up, the page
 * <module>/WizardWindow (com.sun.web.ui.view.wizard.WizardWindowViewBean), whose CCWizard runs the
 * application wizard named by the request.
 */
package com.sun.web.ui.servlet.wizard;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.web.ui.view.wizard.WizardWindowViewBean;

public class WizardWindowServlet extends ApplicationServletBase {

    public WizardWindowServlet() {
        super();
    }

    /** The pages of this servlet are the library's wizard pages. */
    protected void initializeRequestContext(RequestContext rc) {
        super.initializeRequestContext(rc);
        ((RequestContextImpl) rc).setViewBeanManager(new ViewBeanManager(rc,
            getPackageName(WizardWindowViewBean.class.getName())));
    }
}
