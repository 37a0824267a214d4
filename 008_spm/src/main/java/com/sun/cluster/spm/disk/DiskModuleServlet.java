package com.sun.cluster.spm.disk;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

/**
 * This is the Disk Servlet Class
 */
public class DiskModuleServlet extends SunPlexManagerServletBase {

    /** Default constructor does nothing for now... */
    public DiskModuleServlet() {

    }

    /**
     * Initialize request context for all ViewBeans in this package.
     */
    protected void initializeRequestContext(RequestContext context) {

	// Attaching this package's manager after the base initialization means it is the one left on
	// the context for every view bean lookup.
	super.initializeRequestContext(context);

        /*
         * Use the module-specific ViewBeanManager to get the ViewBean's
         */

        // ViewBeanManager
        ViewBeanManager viewBeanManager =
            new ViewBeanManager(context, PACKAGE_NAME);

        // Attach the module-specific ViewBeanManager
        ((RequestContextImpl)context).setViewBeanManager(viewBeanManager);
    }

    /**
     * The default module URL.
     */
    public static final String DEFAULT_MODULE_URL = "../disk";

    public String getModuleURL() {
        String url = super.getModuleURL();
        // A non-null URL from the base class always wins; only null falls back to "../disk".
        if (url != null)
            return url;
        return DEFAULT_MODULE_URL;
    }

    /** package name for this module servlet */
    public static String PACKAGE_NAME =
        ApplicationServletBase.getPackageName(DiskModuleServlet.class.getName());

}
