/*
 * Stand-in for the UI component library's wizard window model
 * (com.sun.web.ui.model.CCWizardWindowModel): the settings of a wizard pop-up
 * (wizWin*, wizClassName, wizName, wizRefreshCmdChild) and the application's
 * own keys, which the pop-up receives as request parameters.
 */
package com.sun.web.ui.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CCWizardWindowModel {

    public static final String MASTHEAD_SRC = "wizWinMsthdSrc";
    public static final String MASTHEAD_ALT = "wizWinMsthdAlt";
    public static final String BASENAME = "wizWinBaseName";
    public static final String BUNDLEID = "wizWinBundleId";
    public static final String TITLE = "wizWinTitle";
    public static final String WINDOW_WIDTH = "wizWinWidth";
    public static final String WINDOW_HEIGHT = "wizWinHeight";
    public static final String WIZARD_REFRESH_CMDCHILD = "wizRefreshCmdChild";
    public static final String WIZARD_CLASS_NAME = "wizClassName";
    public static final String WIZARD_NAME = "wizName";

    private final Map values = new LinkedHashMap();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** All keys and values, in the order set. */
    public Map getValues() {
        return values;
    }
}
