/*
 * Renders an error page holding a single inline alert. Before display, the alert is set to the
 * error type and given a summary and detail read from page session attributes. Each of the two is
 * replaced by a localized unexpected-exception message when its attribute is absent. The alert
 * child is registered by name and built on demand, and any other child name is rejected.
 */
package com.sun.cluster.spm.error;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.alert.CCAlertInline;

/**
 * Page showing an error alert whose summary and detail come from the
 * page session, or from default messages when those are not set.
 */
public class ErrorViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "Error",
        DEFAULT_DISPLAY_URL = "/jsp/error/Error.jsp",
        ERROR_SUMMARY = "ErrorSummary", ERROR_DETAIL = "ErrorDetail ",
        CHILD_ALERT = "Alert";

    /**
     * Default constructor.
     */
    public ErrorViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        registerChildren();
    }

    public void beginDisplay(DisplayEvent e) throws ModelControlException {
        CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);

        alert.setValue("error");

        String summary = (String) getPageSessionAttribute(ERROR_SUMMARY);

        // A missing summary does not force the default detail; each text falls back on its own.
        if (summary == null)
            summary = getCCI18N().getMessage("error.unexpectedexception.message.summary");

        String detail = (String) getPageSessionAttribute(ERROR_DETAIL);

        if (detail == null)
            detail = getCCI18N().getMessage("error.unexpectedexception.message.detail");

        alert.setSummary(summary);
        alert.setDetail(detail);
    }

    protected void genericRegisterChildren() {
        registerChild(CHILD_ALERT, CCAlertInline.class);
    }

    protected View genericCreateChild(String name) {
        if (name.equals(CHILD_ALERT)) {
            CCAlertInline child = new CCAlertInline(this, name, null);
            return child;
        } else {
            // Only CHILD_ALERT can be created here, so any other name raises this exception.
            throw new IllegalArgumentException("Invalid child name [" + name +
                "]");
        }
    }
}
