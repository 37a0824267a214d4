/*
 * Builds a breadcrumb child for a parent view, filling its model with one row per paired command
 * field and label.
 */
package com.sun.cluster.spm.util;

import com.iplanet.jato.view.ViewBean;
import com.sun.web.ui.model.CCBreadCrumbsModel;
import com.sun.web.ui.view.breadcrumb.CCBreadCrumbs;

public class BreadCrumbUtil {
  public static CCBreadCrumbs createBreadCrumbsChild(ViewBean parent, String name,
      String modelName, String[] commandField, String[] label, String status) {
    if ((parent == null) || (name == null) || (modelName == null) || (status == null)) {
      return null;
    }

    /*
     * Create Model and Child
     */
    CCBreadCrumbsModel model = new CCBreadCrumbsModel(modelName);
    // Missing arrays or unequal lengths still yield a breadcrumb child, but its model has no rows.
    if ((commandField == null) || (label == null) || (commandField.length != label.length)) {
      return new CCBreadCrumbs(parent, model, name);
    } else {
      // Row i pairs commandField[i] with label[i], and every row gets the same status.
      for (int i = 0; i < commandField.length; i++) {
        model.appendRow();
        model.setValue("commandField", commandField[i]);
        model.setValue("label", label[i]);
        model.setValue("status", status);
      }
      return new CCBreadCrumbs(parent, model, name);
    }
  }
}
