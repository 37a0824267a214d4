/*
 * Serves the index module. Each request context receives a view bean manager scoped to this
 * servlet's package, and the module URL comes from the base class unless that is null, in which
 * case the relative default is returned.
 */
package com.sun.cluster.spm.index;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

/**
 * Module servlet for the index pages.
 */
public class IndexModuleServlet extends SunPlexManagerServletBase {

    protected void initializeRequestContext(RequestContext rq) {
        super.initializeRequestContext(rq);
        ViewBeanManager vbm = new ViewBeanManager(rq, PACKAGE_NAME);
        // The cast assumes the context is a RequestContextImpl, the type that exposes the manager
        // setter used next.
        RequestContextImpl rqi = (RequestContextImpl) rq;

        rqi.setViewBeanManager(vbm);
    }

    public String getModuleURL() {
        String urlFromSuper = super.getModuleURL();

        if (urlFromSuper != null) {
            return urlFromSuper;
        } else {
            return DEFAULT_MODULE_URL;
        }
    }

    public static final String DEFAULT_MODULE_URL = "../index";
    public static String PACKAGE_NAME =
        ApplicationServletBase.getPackageName(IndexModuleServlet.class.getName());

}
