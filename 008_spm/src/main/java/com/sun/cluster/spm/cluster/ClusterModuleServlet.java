/*
 * Servlet for the cluster module. For each request it installs a ViewBeanManager bound to this
 * class's package, so page names resolve to view beans in the cluster package. getModuleURL uses
 * the configured module URL when one exists and otherwise falls back to DEFAULT_MODULE_URL.
 */
package com.sun.cluster.spm.cluster;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

/**
 * The left hand side module class for clusters.
 */
public class ClusterModuleServlet extends SunPlexManagerServletBase {

    public static final String DEFAULT_MODULE_URL = "../cluster";
    /* package name for viewbeans */
    public static String PACKAGE_NAME = ApplicationServletBase.getPackageName((
			ClusterModuleServlet.clusterModuleServletClass == null ? 
		(ClusterModuleServlet.clusterModuleServletClass=loadClass("com.sun.cluster.spm.cluster.ClusterModuleServlet")) : ClusterModuleServlet.clusterModuleServletClass).getName());

    /**
     * super runs first so the base context setup is in place before the manager is replaced. The
     * cast requires the context to be a RequestContextImpl.
     */
    protected void initializeRequestContext(RequestContext context) {
        super.initializeRequestContext(context);

        ViewBeanManager vbm = new ViewBeanManager(context, PACKAGE_NAME);
        ((RequestContextImpl) context).setViewBeanManager(vbm);
    }

    /**
     * For example, when the superclass returns null, the result is "../cluster".
     */
    public String getModuleURL() {
	String moduleURL = super.getModuleURL();
	if (moduleURL != null) {
	    return moduleURL;	
	}
	return DEFAULT_MODULE_URL;
    }


    //----------------------------------------------------------------------
    // Auto-generated class loading methods - disregard
    //----------------------------------------------------------------------
    static Class clusterModuleServletClass;
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
