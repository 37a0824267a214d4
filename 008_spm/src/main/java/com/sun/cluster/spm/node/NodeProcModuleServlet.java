package com.sun.cluster.spm.node;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

/**
 * The Servlet class supporting the node process module.
 * It extends SunPlexManagerServletBase.
 */
public class NodeProcModuleServlet extends SunPlexManagerServletBase {

    /**
     * Package name
     */
    public static String PACKAGE_NAME =
	ApplicationServletBase.getPackageName(
	NodeProcModuleServlet.class.getName());

    /**
     * Module URL
     */
    public static final String DEFAULT_MODULE_URL = "../node";

    /**
     * The base setup must run first. The ViewBeanManager set afterwards resolves view beans in
     * this servlet's package, and the cast requires a RequestContextImpl.
     */
    protected void initializeRequestContext(RequestContext context) {

	super.initializeRequestContext(context);

	// Initialize ViewBeanManager using the package name
	ViewBeanManager viewBeanManager =
		new ViewBeanManager(context, PACKAGE_NAME);

	((RequestContextImpl)context).setViewBeanManager(viewBeanManager);
    }

    /**
     * Get the module url
     *
     * @return 	The node process module URL
     */
    public String getModuleURL() {
	// Get the Module URL from the base class
	String moduleURL = super.getModuleURL();

	// A null URL from the base class falls back to ../node, the same default the node module uses.
	if (moduleURL != null) {
	    return moduleURL;
	} else {
	    return DEFAULT_MODULE_URL;
	}
    }
}
