/*
 * Stand-in for the UI component library's wizard interface
 * (com.sun.web.ui.model.wizard.WizardInterface): what the wizard window asks
 * of an application wizard. A wizard class also has a
 * "public static WizardInterface create(RequestContext)" the window calls.
 */
package com.sun.web.ui.model.wizard;

import com.iplanet.jato.model.Model;

public interface WizardInterface {

    String getName();

    String getTitle();

    Model getPageModel(String pageId);

    Class getPageClass(String pageId);

    String getPageName(String pageId);

    String getFirstPageId();

    String getNextPageId(String pageId);

    String getResourceBundle();

    String getStepTitle(String pageId);

    String[] getFuturePages(String pageId);

    String[] getFutureSteps(String pageId);

    String getStepInstruction(String pageId);

    String getStepText(String pageId);

    String[] getStepHelp(String pageId);

    boolean isFinishPageId(String pageId);

    boolean hasPreviousPageId(String pageId);

    String getCancelPrompt(String pageId);

    boolean warnOnRevisitStep();

    boolean done(String pageId);

    boolean nextStep(WizardEvent event);

    boolean previousStep(WizardEvent event);

    boolean gotoStep(WizardEvent event);

    boolean finishStep(WizardEvent event);

    boolean cancelStep(WizardEvent event);
}
