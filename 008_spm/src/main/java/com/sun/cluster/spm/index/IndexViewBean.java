/*
 * Defines the index page, a view bean that registers no children here and renders through a fixed
 * JSP path.
 */
package com.sun.cluster.spm.index;

import com.iplanet.jato.view.ViewBeanBase;

/**
 * Index page.
 */
public class IndexViewBean extends ViewBeanBase {

    public static final String PAGE_NAME = "Index",
        DEFAULT_DISPLAY_URL = "/jsp/index/Index.jsp";

    /**
     * Default constructor.
     */
    public IndexViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
    }
}
