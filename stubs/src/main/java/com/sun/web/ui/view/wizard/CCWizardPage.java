/*
 * Stand-in for the UI component library's wizard page interface
 * (com.sun.web.ui.view.wizard.CCWizardPage): a page of a wizard, shown by CCWizard. The wizard also
 * calls the page's public beginComponentDisplay(DisplayEvent) before showing it, and
 * validate(WizardEvent) through the application's wizard.
 */
package com.sun.web.ui.view.wizard;

import com.sun.web.ui.common.CCPagelet;

public interface CCWizardPage extends CCPagelet {
}
