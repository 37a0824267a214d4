/*
 * Stand-in for the UI component library's wizard event
 * (com.sun.web.ui.model.wizard.WizardEvent): the page a wizard button was
 * pressed on, and the wizard's name.
 */
package com.sun.web.ui.model.wizard;

import com.iplanet.jato.view.View;

public class WizardEvent {

    private final String wizardName;
    private final String pageId;
    private final View view;
    private final String gotoPageId;

    /**
     * @param wizardName name the wizard is cached under
     * @param pageId id of the page the button was pressed on
     * @param view that page
     * @param gotoPageId page asked for by a goto, or null
     */
    public WizardEvent(String wizardName, String pageId, View view,
        String gotoPageId) {
        this.wizardName = wizardName;
        this.pageId = pageId;
        this.view = view;
        this.gotoPageId = gotoPageId;
    }

    public String getwizardName() {
        return wizardName;
    }

    public String getPageId() {
        return pageId;
    }

    public View getView() {
        return view;
    }

    public String getGotoPageId() {
        return gotoPageId;
    }
}
