/*
 * Servlet of the rgm pages: each request gets a ViewBeanManager for this servlet's own package,
 * which is worked out once when the class loads. The module URL comes from the base class, or is
 * "../rgm" when the base class gives none.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

/**
 * Servlet for the rgm module. It gives each request a ViewBeanManager for this package and falls
 * back to a default module URL.
 */
public class RgmModuleServlet extends SunPlexManagerServletBase {
    public static final String DEFAULT_MODULE_URL = "../rgm";

    /**
     * The base setup runs first, then this replaces the view bean manager. The cast works only on
     * a RequestContextImpl and throws ClassCastException on any other context.
     */
    protected void initializeRequestContext(RequestContext requestContext) {
        super.initializeRequestContext(requestContext);
        ViewBeanManager pViewBeanManager = new ViewBeanManager(requestContext,
                PACKAGE_NAME);
        ((RequestContextImpl) requestContext).setViewBeanManager(
            pViewBeanManager);
    } // initializeRequestContext

    public String getModuleURL() {
        String result;

        result = super.getModuleURL();

        if (result != null) {
            return result;
        } else {
            return DEFAULT_MODULE_URL;
        }
    }

    /**
     * Set during class initialization: loadClass finds this class by name and caches it in
     * rgmModuleServletClass, and the package name comes from it, here com.sun.cluster.spm.rgm.
     */
    public static String PACKAGE_NAME = ApplicationServletBase.getPackageName(
            (RgmModuleServlet.rgmModuleServletClass == null
                ? (RgmModuleServlet.rgmModuleServletClass = loadClass(
                        "com.sun.cluster.spm.rgm.RgmModuleServlet"))
                : RgmModuleServlet.rgmModuleServletClass).getName());
    static Class rgmModuleServletClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
