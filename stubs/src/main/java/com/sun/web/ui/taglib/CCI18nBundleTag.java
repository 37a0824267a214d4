/*
 * Stand-in for the UI component library's bundle tag (com.sun.web.ui.taglib, cc:i18nbundle): names
 * the application's message bundle (baseName) the components of the page localize their texts with.
 */
package com.sun.web.ui.taglib;

import com.iplanet.jato.RequestManager;
import com.sun.web.ui.common.CCI18N;

import javax.servlet.jsp.tagext.TagSupport;

public class CCI18nBundleTag extends TagSupport {

    private String baseName = null;

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public int doStartTag() {
        new CCI18N(RequestManager.getRequestContext(), baseName);
        return SKIP_BODY;
    }
}
