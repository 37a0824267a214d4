package com.sun.cluster.spm.wizard;

import com.sun.web.ui.common.CCDebug;
import com.sun.web.ui.servlet.wizard.WizardWindowServlet;

public class WizardModuleServlet extends WizardWindowServlet {
  /**
   * Constructor for WizardModuleServlet.
   */
  public WizardModuleServlet() {
    super();
    CCDebug.trace3("\n WizardModuleServlet() is called.");
  }

  /**
   * Gets the wizard module URL.
   */
  public String getModuleURL() {
    // Falls back to the relative DEFAULT_MODULE_URL when the superclass supplies none.
    String superModuleURL = super.getModuleURL();
    if (superModuleURL != null) {
      return superModuleURL;
    } else {
      return DEFAULT_MODULE_URL;
    }
  }

  // Default Wizard Module application URL (relative to webapp context)
  public static final String DEFAULT_MODULE_URL = "../wizard";
}
